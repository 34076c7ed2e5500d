/*
 * Sets up process-wide services when the app process starts and keeps the Application in a static
 * field that get() hands to other code. It starts the ad SDK with the stored first-open time and
 * registers the Firebase and Umeng sinks with the shared StatisticalManager. It starts crash
 * reporting only if the user has not refused data collection, and then initializes LauncherConfig.
 */
package com.priletix.skincommon;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.statistical.firebase.FirebaseEvent;
import com.renrafen.lib.statistical.privacy.PrivacyManager;
import com.renrafen.lib.statistical.umeng.UmengEvent;
import com.dorroto.sdk.amberadsdk.AmberAdSdk;
import com.tencent.bugly.crashreport.CrashReport;

public class LauncherSkinApplication extends MultiDexApplication {

    /**
     * Stays null until onCreate runs, so get() returns null to any caller that runs before that.
     */
    static Context sAppContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = this;

        // 广告初始化
        AmberAdSdk.getInstance().initSDK(
                getApplicationContext(),
                getString(R.string.amber_app_id),
                SkinPreferences.readFirstOpenTime(getApplicationContext()),
                false
        );
        AmberAdSdk.getInstance().setAmberAdBlockerCanUse(false);

        // 友盟和Firebase事件初始化
        StatisticalManager mgr = StatisticalManager.getInstance();
        mgr.addEventAble(FirebaseEvent.getInstance(sAppContext));
        // Umeng is given its channel and key before mgr registers it as a sink, so events sent
        // through the manager reach an initialized instance.
        UmengEvent.getInstance().init(sAppContext, getString(R.string.umeng_channel), getString(R.string.umeng_app_key));
        mgr.addEventAble(UmengEvent.getInstance());

        if (!PrivacyManager.getInstance().isUserRefusedAuthorizeDataCollection(sAppContext)) {
            CrashReport.initCrashReport(sAppContext, "YOUR_BUGLY_APP_ID", false);
        }

        LauncherConfig.getInstance().init(this);
    }

    public static Context get() {
        return sAppContext;
    }
}
