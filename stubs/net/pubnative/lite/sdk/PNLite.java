// Stand-in for the PubNative HyBid SDK's net.pubnative.lite.sdk.PNLite (ad service, not rebuilt):
// keeps the app token; the stand-in ads fail their load while it is missing.
package net.pubnative.lite.sdk;

import android.app.Application;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class PNLite {
    private static String sAppToken;

    private PNLite() {
    }

    public static void initialize(String appToken, Application application) {
        sAppToken = appToken;
    }

    /**
     * The error a load answers with when PNLite.initialize was not called, else null.
     */
    public static Throwable initError() {
        return sAppToken == null ? new IllegalStateException("PNLite is not initialised") : null;
    }

    /**
     * Turns the view into the plain ad: the word "Ad" on a solid shape.
     */
    public static void paintAd(TextView view) {
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF1B5E20);
    }
}
