// Stand-in for the Smaato SOMA SDK's ad settings object returned by BannerView.getAdSettings() and
// Interstitial.getAdSettings() (ad service, not rebuilt): publisher id, adspace id and dimension;
// a load fails while either id is unset.
package com.smaato.soma;

public class AdSettings {
    private long mPublisherId;
    private long mAdspaceId;
    private AdDimension mAdDimension = AdDimension.DEFAULT;

    public void setPublisherId(long publisherId) {
        mPublisherId = publisherId;
    }

    public void setAdspaceId(long adspaceId) {
        mAdspaceId = adspaceId;
    }

    public void setAdDimension(AdDimension adDimension) {
        mAdDimension = adDimension;
    }

    AdDimension getAdDimension() {
        return mAdDimension;
    }

    /**
     * The error code a load answers with while the ids are unset, else null.
     */
    public String loadError() {
        return mPublisherId == 0 || mAdspaceId == 0 ? "PUBLISHER_OR_ADSPACE_ID_MISSING" : null;
    }
}
