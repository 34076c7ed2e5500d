// Stand-in for Google Mobile Ads' (AdMob) NativeAdMapper: the native ad a custom event hands to the
// AdMob mediation host, here just its media view.
package com.google.android.gms.ads.mediation;

import android.view.View;

public class NativeAdMapper {

    private View mMediaView;

    public void setMediaView(View mediaView) {
        mMediaView = mediaView;
    }

    public View getMediaView() {
        return mMediaView;
    }
}
