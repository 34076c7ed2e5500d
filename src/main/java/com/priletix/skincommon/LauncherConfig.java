package com.priletix.skincommon;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

/**
 * Which launcher can apply this skin. Skins live under com.renrafen.launcher.skin.* and speak the
 * com.renrafen.launcher.lib protocol, so the launchers taking them are the home apps (handling
 * MAIN/HOME) whose package starts with com.renrafen.launcher.
 */
public class LauncherConfig {

    /**
     * Matched as a plain string prefix, so any package beginning with these characters counts.
     */
    private static final String LAUNCHER_PACKAGE_PREFIX = "com.renrafen.launcher";

    private static final LauncherConfig sInstance = new LauncherConfig();

    private Context mContext;

    public static LauncherConfig getInstance() {
        return sInstance;
    }

    /** Keeps the application context for app parts called without one (the store client). */
    public void init(Context context) {
        // The application context, so no activity is kept alive by this singleton.
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        // Null until init has run.
        return mContext;
    }

    /** Package of an installed launcher that can apply this skin, or "". */
    public String getInstallLauncher(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // The first match in the order the package manager returns wins when several such
        // launchers are installed.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(home, 0)) {
            String pkg = info.activityInfo.packageName;
            if (pkg.startsWith(LAUNCHER_PACKAGE_PREFIX)) {
                return pkg;
            }
        }
        // An empty string rather than null, so callers can test it with isEmpty.
        return "";
    }
}
