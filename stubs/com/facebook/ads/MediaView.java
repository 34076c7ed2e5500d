// Stand-in for Facebook Audience Network's MediaView: the native ad's media, here the plain ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

import stubads.PlainAdView;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
        addView(new PlainAdView(context, AdView.AD_COLOR));
    }
}
