// Stand-in for the Smaato SOMA SDK's com.smaato.soma.AdListenerInterface (ad service, not rebuilt):
// told of each banner load's outcome, success or error.
package com.smaato.soma;

public interface AdListenerInterface {
    void onReceiveAd(AdDownloaderInterface adDownloader, ReceivedBannerInterface receivedBanner);
}
