// Stand-in for the Smaato SOMA SDK's com.smaato.soma.ReceivedBannerInterface (ad service, not
// rebuilt): the outcome of one banner load.
package com.smaato.soma;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

public interface ReceivedBannerInterface {
    BannerStatus getStatus();

    String getErrorCode();
}
