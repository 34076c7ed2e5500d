/*
 * An eagerly created singleton that shows two AlertDialogs on an activity and reports their
 * outcome through IPrivacyDialogListener. The GDPR notice only records that it was shown. The
 * privacy dialog stores the user's allow or refuse choice in StatisticalLibPreference and tells
 * StatisticalManager to start or stop every sink. Both dialogs go through show, which passes the
 * result to the listener on dismissal, after any button handler has already run.
 */
package com.renrafen.lib.statistical.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.priletix.skincommon.R;
import com.renrafen.lib.statistical.StatisticalLibPreference;
import com.renrafen.lib.statistical.StatisticalManager;

/**
 * The GDPR notice and the privacy dialog where the user allows or refuses data collection.
 */
public class PrivacyManager {

    private static final PrivacyManager sInstance = new PrivacyManager();

    public static PrivacyManager getInstance() {
        return sInstance;
    }

    private PrivacyManager() {
    }

    public interface IPrivacyDialogListener {
        void onShow();

        /**
         * From the GDPR dialog, 1 asks for the full privacy dialog and 0 accepts. From the privacy
         * dialog, 1 allows and 0 refuses data collection.
         */
        void onDismissed(int result);
    }

    public boolean isUserRefusedAuthorizeDataCollection(Context context) {
        return StatisticalLibPreference.isUserRefusedDataCollection(context);
    }

    /**
     * Shows the GDPR notice and records that it was shown.
     */
    public void showGDPRDialog(Activity activity, final IPrivacyDialogListener listener) {
        final Context context = activity.getApplicationContext();
        // A one-element array lets the button callback change the result that the dismiss callback
        // reads. It starts at 0, so accepting, pressing back or tapping outside all report 0, and
        // only the settings button reports 1.
        final int[] result = {0};
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.privacy_gdpr_title)
                .setMessage(R.string.privacy_gdpr_message)
                .setPositiveButton(R.string.privacy_gdpr_accept, null)
                .setNeutralButton(R.string.privacy_gdpr_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result[0] = 1;
                    }
                })
                .create();
        show(dialog, result, listener);
        // This is recorded as soon as show is called, without waiting for an answer, so the notice
        // counts as shown even if it is dismissed at once.
        StatisticalLibPreference.setShowedPrivacyDialog(context);
    }

    /**
     * Shows the privacy dialog; a refusal is stored and stops the statistics, an allowance starts
     * them again.
     */
    public void showPrivacyDialogNow(Activity activity, final IPrivacyDialogListener listener) {
        final Context context = activity.getApplicationContext();
        // The result starts from the stored choice, so closing the dialog without a button reports
        // the current state: 0 if data collection was refused before, and 1 otherwise.
        final int[] result = {isUserRefusedAuthorizeDataCollection(context) ? 0 : 1};
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.privacy_dialog_title)
                .setMessage(R.string.privacy_dialog_message)
                .setPositiveButton(R.string.privacy_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result[0] = 1;
                        // Storing the choice first makes it survive a restart. The start call then
                        // resumes the sinks at once, because FirebaseEvent reads the stored flag
                        // only when it is created.
                        StatisticalLibPreference.setUserRefusedDataCollection(context, false);
                        StatisticalManager.getInstance().startStatistical(context);
                    }
                })
                .setNegativeButton(R.string.privacy_refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result[0] = 0;
                        StatisticalLibPreference.setUserRefusedDataCollection(context, true);
                        StatisticalManager.getInstance().stopStatistical(context);
                    }
                })
                .create();
        show(dialog, result, listener);
    }

    /**
     * The listener may be null, and then the dialog is shown with no callbacks reported.
     */
    private void show(AlertDialog dialog, final int[] result, final IPrivacyDialogListener listener) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (listener != null) {
                    listener.onShow();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismissed(result[0]);
                }
            }
        });
        dialog.show();
    }
}
