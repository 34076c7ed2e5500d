// Stand-in for the Smaato SOMA SDK's com.smaato.soma.bannerutilities.constant.BannerStatus (ad
// service, not rebuilt): the outcome a received banner carries.
package com.smaato.soma.bannerutilities.constant;

public enum BannerStatus {
    SUCCESS, ERROR
}
