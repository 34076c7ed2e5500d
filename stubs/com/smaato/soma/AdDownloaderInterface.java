// Stand-in for the Smaato SOMA SDK's com.smaato.soma.AdDownloaderInterface (ad service, not
// rebuilt): what loads banners and tells its listeners.
package com.smaato.soma;

public interface AdDownloaderInterface {
    void addAdListener(AdListenerInterface listener);

    void asyncLoadNewBanner();
}
