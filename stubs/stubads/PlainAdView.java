// Shared by the ad network stand-ins (AdMob, Facebook Audience Network), not itself an outside SDK:
// the plain ad a stand-in network answers with (one solid shape with the word "Ad") and the
// full-screen form its interstitials and rewarded videos show.
package stubads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class PlainAdView extends TextView {

    public PlainAdView(Context context, int color) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(color);
    }

    /** Shows the ad full screen; a tap runs onClick, closing it (back, dismiss) runs onClose. */
    public static Dialog showFullScreen(Context context, int color, View.OnClickListener onClick,
                                        DialogInterface.OnDismissListener onClose) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        PlainAdView view = new PlainAdView(context, color);
        view.setOnClickListener(onClick);
        dialog.setContentView(view);
        dialog.setOnDismissListener(onClose);
        dialog.show();
        return dialog;
    }
}
