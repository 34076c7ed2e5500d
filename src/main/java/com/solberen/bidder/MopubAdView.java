package com.solberen.bidder;

import android.content.Context;
import android.view.View;

import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

/**
 * MoPub specific integration to @see {@link AdServerAdView}
 */
class MopubAdView implements AdServerAdView {

    MopubAdView(MoPubView view) {
        this.placeholderView = null;
        this.moPubView = view;
        this.adUnitId = view.getAdUnitId();
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Returns the ad sizes to display
     * @return a cached list holding the size of the first laid-out view from the MoPub view up its parents
     */
    @Override
    public List<AdSize> getAdSizes() {
        // The size is computed once and cached; an empty list counts as not cached and is rebuilt.
        if (adSizes == null || adSizes.size() <= 0) {
            adSizes = new ArrayList<>();

            // try to look up for the proper size to use
            View view = moPubView;
            // Climbs to the nearest ancestor with a nonzero width, stopping below the root view,
            // so a MoPub view that is not laid out yet borrows its container's size.
            while (view != null && view.getWidth() == 0 && view.getParent() != null)
                if (view.getParent() != view.getRootView())
                    view = (View) view.getParent();
                else
                    break;
            if (view == null)
                view = moPubView;
            // Can still record 0 x 0 if no ancestor below the root has been laid out.
            adSizes.add(new MopubAdSize(view.getWidth(), view.getHeight()));
        }
        return adSizes;
    }

    @Override
    public Context getContext() {
        return moPubView.getContext();
    }

    MoPubView getMoPubView() {
        return moPubView;
    }

    private String adUnitId;
    private final MoPubView moPubView;
    private final View placeholderView;
    private List<AdSize> adSizes;
}
