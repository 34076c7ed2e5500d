// Stand-in for the IronSource mediation SDK's com.ironsource.mediationsdk.IronSourceBannerLayout
// (ad service, not rebuilt): a plain view that shows the word "Ad" once IronSource.loadBanner answers.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * A TextView here; the SDK's IronSourceBannerLayout is a FrameLayout.
 */
public class IronSourceBannerLayout extends TextView {
    private final ISBannerSize mSize;
    BannerListener mListener;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        mSize = size;
    }

    public void setBannerListener(BannerListener listener) {
        mListener = listener;
    }

    void showAd() {
        IronSource.paintAd(this);
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (mSize.width * density));
        setMinimumHeight((int) (mSize.height * density));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onBannerAdClicked();
            }
        });
    }
}
