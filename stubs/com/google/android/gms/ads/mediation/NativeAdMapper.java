// Stand-in for Google Mobile Ads' (AdMob) NativeAdMapper: the native ad a custom event hands to the
// AdMob mediation host, here its text assets and its media view.
package com.google.android.gms.ads.mediation;

import android.view.View;

public class NativeAdMapper {

    private View mMediaView;
    private String mHeadline;
    private String mBody;
    private String mCallToAction;

    public void setHeadline(String headline) {
        mHeadline = headline;
    }

    public String getHeadline() {
        return mHeadline;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public String getBody() {
        return mBody;
    }

    public void setCallToAction(String callToAction) {
        mCallToAction = callToAction;
    }

    public String getCallToAction() {
        return mCallToAction;
    }

    public void setMediaView(View mediaView) {
        mMediaView = mediaView;
    }

    public View getMediaView() {
        return mMediaView;
    }
}
