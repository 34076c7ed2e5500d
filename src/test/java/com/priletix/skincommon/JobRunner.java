/*
 * Runs thirteen named jobs in a fixed order through run(), and each job returns one summary line
 * that gets printed. A job that throws is turned into a FAILED line, so later jobs still run.
 * recorder builds dynamic-proxy listeners that append each call's method name and first argument
 * to a list, and names and arg read those lists back. Some jobs preset network failures with
 * failNextLoad before making requests, so ad chains fall through to later networks. waitFor and
 * sixteenSecondsOn combine real sleeps with main-looper and clock advances. picture saves PNGs
 * only in native graphics mode. StubServer is started first, because the bidder job passes its
 * base URL.
 */
package com.priletix.skincommon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.dorroto.sdk.amberadsdk.AmberAdSdkImpl;
import com.dorroto.sdk.amberadsdk.banner.admob.AdmobBannerController;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerController;
import com.dorroto.sdk.amberadsdk.banner.smaato.SmaatoBannerController;
import com.dorroto.sdk.amberadsdk.data.AdUnitConfig;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAd;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialControl;
import com.dorroto.sdk.amberadsdk.interstitial.pubnative.PubNativeInterstitialControl;
import com.dorroto.sdk.amberadsdk.interstitial.smaato.SmaatoControl;
import com.dorroto.sdk.amberadsdk.manager.AdFactory;
import com.dorroto.sdk.amberadsdk.manager.AmberBannerManagerImpl;
import com.dorroto.sdk.amberadsdk.manager.AmberInterstitialManager;
import com.dorroto.sdk.amberadsdk.manager.AmberMultiNativeManagerImpl;
import com.dorroto.sdk.amberadsdk.mediation.facebook.FacebookCustomEventBanner;
import com.dorroto.sdk.amberadsdk.mediation.facebook.FacebookCustomEventInterstitial;
import com.dorroto.sdk.amberadsdk.mediation.facebook.FacebookCustomEventNative;
import com.dorroto.sdk.amberadsdk.multinative.base.AmberMultiNativeAd;
import com.dorroto.sdk.amberadsdk.multinative.base.AmberMultiNativeAdListener;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;
import com.dorroto.sdk.amberadsdk.reward.video.base.AmberRewardVideoAdImpl;
import com.dorroto.sdk.amberadsdk.utils.AppMonetUtils;
import com.dorroto.sdk.amberadsdk.video.base.AmberRewardVideoAdListener;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.mediation.NativeAdMapper;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.renrafen.launcher.lib.protocol.base.protocol.ProtocolManager;
import com.renrafen.launcher.lib.protocol.data.base.CalendarProtocol;
import com.renrafen.launcher.lib.protocol.data.base.ClockProtocol;
import com.renrafen.launcher.lib.protocol.data.cityWeather.CityWeather;
import com.renrafen.launcher.lib.protocol.data.weather.WeatherData;
import com.renrafen.launcher.skin.gold.silk.luxury.samsung.galaxy.Skin;
import com.renrafen.launcher.skin.gold.silk.luxury.samsung.galaxy.SkinWidgetDefault;
import com.renrafen.lib.statistical.StatisticalManager;
import com.smaato.soma.interstitial.Interstitial;
import com.solberen.bidder.BidderJobPart;
import com.tencent.bugly.crashreport.CrashReport;

import net.pubnative.lite.sdk.interstitial.PNInterstitialAd;
import net.pubnative.lite.sdk.views.PNAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The README's start: boots the app from its manifest in Robolectric, starts the stub server and
 * runs each job of the project from its start, printing one line of what came back. It does the
 * part of the launcher host, the AdMob and MoPub hosts, the web pages and the user, and no more;
 * it asserts nothing. Not a test (the suite doesn't run it): {@code mvn -B test -Dtest=JobRunner}.
 * Pictures of the screens go to target/screens when Robolectric can draw
 * ({@code -Drobolectric.graphicsMode=NATIVE}, on machines with its native graphics).
 */
@RunWith(RobolectricTestRunner.class)
public class JobRunner {

    /**
     * Each job returns its report line and may throw. run catches whatever it throws.
     */
    private interface Job {
        String run() throws Exception;
    }

    /**
     * Every job reads the same Application instance, so state kept on it, such as Firebase's
     * logged events, builds up from job to job.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void runEveryJob() throws Exception {
        StubServer.start();
        run("J1 app start", this::appStart);
        run("J2 splash, first launch", this::firstLaunch);
        run("J3 splash, repeat launch", this::repeatLaunch);
        run("J4 theme store", this::store);
        run("J5 skin", this::skin);
        run("J6 clock/weather widget", this::widget);
        run("J7 statistics", this::statistics);
        run("J8 interstitial chain", this::interstitial);
        run("J9 banner chain", this::banner);
        run("J10 multi-native chain", this::multiNative);
        run("J11 reward video", this::reward);
        run("J12 Facebook custom event", this::facebook);
        run("J13 bidder", this::bidder);
    }

    private static void run(String name, Job job) {
        String line;
        try {
            // Catching Throwable rather than Exception also turns AssertionError and other Errors
            // into a FAILED line, so one broken job never stops the ones after it.
            line = job.run();
        } catch (Throwable t) {
            line = "FAILED " + t;
        }
        System.out.println("[JobRunner] " + name + ": " + line);
    }

    /** A listener of the given interface that records the calls it gets. */
    @SuppressWarnings("unchecked")
    private static <T> T recorder(Class<T> type, final List<Object[]> calls) {
        // The recorded interface must have only void or reference return types, because the
        // handler returns null for every call it records.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Proxy routes only equals, hashCode and toString from Object here. equals compares
            // identity, hashCode is the identity hash, and the final branch answers toString with
            // the interface's simple name. None of these calls is recorded.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode")
                        ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            // Only the first argument is kept. A call with no arguments stores null.
            calls.add(new Object[]{method.getName(), args == null ? null : args[0]});
            return null;
        });
    }

    private static String names(List<Object[]> calls) {
        List<String> names = new ArrayList<>();
        for (Object[] call : calls) {
            // A call whose argument is a String is shown with it, and any other call shows its
            // name alone. For example, the records onAdRequest(ad) and onError("no fill") print as
            // [onAdRequest, onError(no fill)].
            names.add(call[0] instanceof String && call[1] instanceof String ? call[0] + "(" + call[1] + ")" : (String) call[0]);
        }
        return names.toString();
    }

    /**
     * This returns the argument of the first call with that name. A null result means either that
     * the method was never called or that it was called without arguments.
     */
    private static Object arg(List<Object[]> calls, String method) {
        for (Object[] call : calls) {
            if (call[0].equals(method)) {
                return call[1];
            }
        }
        return null;
    }

    /**
     * The loop makes at most 500 rounds, each a 10 ms real sleep plus a 20 ms main-looper advance,
     * so it gives up after about 5 s of wall time and 10 s of looper time. It returns quietly on
     * timeout, and callers then report whatever state they find.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    private static String picture(String name, View view) {
        // Outside native graphics mode the suffix is empty, so the report line reads as if no
        // picture were attempted.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            return "";
        }
        try {
            // Bitmap.createBitmap rejects a width or height of 0, which a view that was never laid
            // out reports, so each side is at least 1 pixel.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                    Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + name + ".png");
            // mkdirs creates target/screens on the first picture. Its result is ignored, and a
            // write failure still ends in the catch below.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return "; picture " + file;
        } catch (Exception e) {
            // A drawing or file error becomes part of the report line rather than failing the job.
            return "; no picture (" + e + ")";
        }
    }

    /** The last event of that name the Firebase stand-in got, with its parameters. */
    private String event(String name) {
        List<android.util.Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(app).getLoggedEvents();
        // Walking backwards returns the latest matching event, since earlier jobs may have logged
        // the same name.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).first.equals(name)) {
                return name + " " + events.get(i).second;
            }
        }
        return "no " + name;
    }

    private String appStart() {
        // Each value is read from the already-started app, so this reports what startup left
        // behind without starting anything new.
        return app.getClass().getSimpleName() + " started: ad SDK test ids " + AmberAdSdkImpl.DEBUG
                + ", first open " + SkinPreferences.readFirstOpenTime(app) + ", sinks get events "
                + (FirebaseAnalytics.getInstance(app) != null) + ", Bugly app id " + CrashReport.getAppID()
                + ", installed launcher '" + LauncherConfig.getInstance().getInstallLauncher(app) + "'";
    }

    /**
     * The latest dialog must be an AlertDialog, or the cast throws. Idling afterwards runs
     * whatever the click posted, such as the next dialog.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String firstLaunch() throws Exception {
        final LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        final LottieAnimationView intro = activity.findViewById(R.id.lottie_first_ad_loading_anim);
        // This waits until the intro has advanced and then stopped, the state the splash is in
        // before the permission answer.
        waitFor(() -> intro.getProgress() > 0 && !intro.isAnimating());
        StringBuilder line = new StringBuilder("intro paused at " + Math.round(intro.getProgress() * 100) + "%");
        // requestedPermissions[0] assumes the splash asked for at least one permission.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        line.append("; asked ").append(request.requestedPermissions[0]).append(", user allows");
        // Calling the callback directly with PERMISSION_GRANTED plays the user's allow answer.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        line.append("; GDPR dialog, user opens privacy settings");
        // click always targets the newest dialog, so this neutral click hits the GDPR dialog and
        // the positive click below hits the privacy dialog it opened.
        click(DialogInterface.BUTTON_NEUTRAL);
        line.append("; privacy dialog, user allows");
        click(DialogInterface.BUTTON_POSITIVE);
        waitFor(activity::isFinishing);
        line.append("; intro resumed to ").append(Math.round(intro.getProgress() * 100)).append("%");
        // Once the splash finishes, the newest dialog should be the held ad. The instanceof check
        // keeps a leftover consent AlertDialog from counting as that ad.
        Dialog ad = ShadowDialog.getLatestDialog();
        line.append("; finished ").append(activity.isFinishing()).append(", held ad shown ")
                .append(ad.isShowing() && !(ad instanceof AlertDialog)).append(", ").append(event("first_init_loading_time"));
        // Dismissing it means the repeat-launch job cannot mistake this dialog for its own showing
        // ad.
        ad.dismiss();
        return line.toString();
    }

    private String repeatLaunch() {
        StringBuilder line = new StringBuilder("MoPub, PubNative, Smaato made to fail each time, so IronSource fills");
        // Two launches show whether the second launch behaves like the first with the same
        // presets.
        for (int launch = 1; launch <= 2; launch++) {
            // The three presets are set before every launch, so each launch's chain meets them.
            MoPubInterstitial.failNextLoad();
            PNInterstitialAd.failNextLoad();
            Interstitial.failNextLoad();
            ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
            LoadingActivity activity = splash.get();
            shadowOf(Looper.getMainLooper()).idle();
            android.widget.ProgressBar progress = activity.findViewById(R.id.pr_loading_progressbar);
            Dialog ad = ShadowDialog.getLatestDialog();
            // The ad counts only if it is showing and its base context is this launch's activity,
            // so a dialog left from an earlier launch or job does not count.
            boolean onThisSplash = ad != null && ad.isShowing()
                    && ((ContextWrapper) ad.getContext()).getBaseContext() == activity;
            line.append("; launch ").append(launch).append(": permission asked again ")
                    .append(shadowOf(activity).getLastRequestedPermission() != null)
                    .append(", ad shown on this splash ").append(onThisSplash).append(" at progress ")
                    .append(progress.getProgress()).append(", finished ").append(activity.isFinishing())
                    .append(picture("splash_repeat_" + launch, activity.getWindow().getDecorView()));
            if (ad != null) {
                ad.dismiss();
            }
            // Tearing the splash down completes its lifecycle before the next launch builds a new
            // one.
            splash.pause().stop().destroy();
        }
        return line.toString();
    }

    private String store() throws Exception {
        final StoreActivity activity = Robolectric.buildActivity(StoreActivity.class).setup().get();
        final RecyclerView grid = activity.findViewById(R.id.rv_skin_theme_store);
        // This waits until the grid has at least two children.
        waitFor(() -> grid.getChildCount() > 1);
        // An exact 1080x1920 measure and layout give the grid and its children real bounds, which
        // the title scan and the picture need.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<>();
        // At most three titles are collected. Children without that title view are skipped.
        for (int i = 0; i < grid.getChildCount() && titles.size() < 3; i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.text_store_theme_item_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        String line = "\"" + activity.getTitle() + "\", " + grid.getAdapter().getItemCount() + " items, first "
                + titles + picture("store", activity.getWindow().getDecorView());
        // The view holder for position 0 exists only after the layout above. Without it, this line
        // throws and run reports the job as FAILED.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // opened is null when the tap started no activity. Otherwise its data URI is reported.
        return line + "; tap opens " + (opened == null ? null : opened.getData()) + ", " + event("click_theme_item");
    }

    private String skin() {
        Skin skin = new Skin();
        return "wallpaper " + skin.getWallpaperBitmap(app).getWidth() + "px, phone icon res "
                + app.getResources().getResourceEntryName(skin.getSpecialAppIconDrawableResId(101, "com.android.dialer"))
                + ", folder bg " + (skin.getFolderExpandBgDrawable(app) != null) + ", search view "
                + skin.getGlobalSearchView(app).getClass().getSimpleName();
    }

    private String widget() {
        final List<String> taps = new ArrayList<>();
        // One provider serves all three registered types. Requests of type 2 are only counted as
        // taps, and every other request gets a current city with its weather data filled in.
        ProtocolManager.IProtocolProvider host = (type, params, result) -> {
            if (type == 2) {
                taps.add("tap");
                return;
            }
            CityWeather city = new CityWeather();
            city.isCurrent = true;
            city.weatherData = new WeatherData();
            city.weatherData.canUse = true;
            city.weatherData.currentConditions = new WeatherData.CurrentConditions();
            city.weatherData.currentConditions.temperatureC = 24f;
            city.weatherData.currentConditions.weatherWhat = 1;
            // onSuccess is called before onComplete, so the widget has the data before the request
            // ends.
            result.onSuccess(city);
            result.onComplete();
        };
        ProtocolManager manager = ProtocolManager.getInstance();
        manager.registerProvider(CityWeather.class, host);
        manager.registerProvider(ClockProtocol.class, host);
        manager.registerProvider(CalendarProtocol.class, host);
        // The widget goes through create, start and resume before its texts are read, then through
        // pause, stop and destroy after the tap.
        SkinWidgetDefault widget = new SkinWidgetDefault(app, app);
        widget.onCreate(0, 0, 4, 2);
        widget.onStart();
        widget.onResume();
        StringBuilder texts = new StringBuilder();
        collectTexts(widget, texts);
        // The click reaches the provider with type 2, which taps counts.
        widget.findViewById(com.renrafen.launcher.skin.gold.silk.luxury.samsung.galaxy.R.id.ll_weather_click).performClick();
        widget.onPause();
        widget.onStop();
        widget.onDestroy();
        return "shows" + texts + "; weather tap reached the launcher " + taps.size() + "x";
    }

    /**
     * A depth-first walk collects each TextView's text, and Buttons are included since they extend
     * TextView. Each text is appended as " 'text'".
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(" '").append(((TextView) view).getText()).append("'");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private String statistics() {
        // The difference between the two counts is what a single sendEvent call added to
        // Firebase's log.
        int before = FirebaseAnalytics.getInstance(app).getLoggedEvents().size();
        StatisticalManager.getInstance().sendEvent(app, "runner_event", "details", null);
        return "sent runner_event to every sink; Firebase got "
                + (FirebaseAnalytics.getInstance(app).getLoggedEvents().size() - before) + ": " + event("runner_event");
    }

    private String interstitial() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object[]> calls = new ArrayList<>();
        // Every network but the flow ad is made to fail, so the chain walks through all five.
        MoPubInterstitial.failNextLoad();
        PNInterstitialAd.failNextLoad();
        Interstitial.failNextLoad();
        IronSource.failNextLoad();
        // Every listener call in the chain is recorded in calls, in the order it happens.
        new AmberInterstitialManager(activity, app.getString(R.string.amber_app_id), app.getString(R.string.ad_unit_id),
                recorder(AmberInterstitialAdListener.class, calls)).requestAd();
        shadowOf(Looper.getMainLooper()).idle();
        // A null here means no link loaded, and then nothing is shown.
        AmberInterstitialAd ad = (AmberInterstitialAd) arg(calls, "onAdLoaded");
        if (ad != null) {
            ad.showAd();
            // Dismissing the shown dialog and idling lets the close callback reach the recorder.
            ShadowDialog.getLatestDialog().dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        String line = "MoPub, PubNative, Smaato, IronSource made to fail; " + names(calls)
                + (ad == null ? "" : ", delivered by " + ad.getPlatformName()) + sixteenSecondsOn(calls);
        // A Smaato link whose ids are not numbers, ahead of PubNative, as the manager links them.
        List<Object[]> smaato = new ArrayList<>();
        AmberInterstitialAdListener listener = recorder(AmberInterstitialAdListener.class, smaato);
        AmberInterstitialControl link = new SmaatoControl(0, activity, "app", smaatoExtras(), listener, 1);
        // PubNative is linked after Smaato, so a Smaato failure with these ids shows whether the
        // chain moves on.
        link.nextAdController(new PubNativeInterstitialControl(1, activity, "app", smaatoExtras(), listener, 1));
        link.loadInterstitialAd();
        shadowOf(Looper.getMainLooper()).idle();
        return line + "; Smaato with ids 'publisher'/'adspace', then PubNative: " + names(smaato);
    }

    /** Extras whose ids are no numbers. */
    private static Map<String, String> smaatoExtras() {
        Map<String, String> extras = new HashMap<>();
        extras.put("ad_extras_key_unit_id", "unit");
        extras.put("ad_extras_key_app_id", "publisher");
        extras.put("ad_extras_key_placement_id", "adspace");
        return extras;
    }

    /**
     * Moves the clock past the links' 15 s timeout: what the listener hears after, and how many
     * link timers still wait.
     */
    private static String sixteenSecondsOn(List<Object[]> calls) throws InterruptedException {
        // Calls recorded from this index on happened after the clock jump. With 3 calls before and
        // one onAdFailed after, the suffix reads "late [onAdFailed]".
        int before = calls.size();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(16));
        // A short real sleep gives other threads time to react to the moved clock before the main
        // looper is idled.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        int waiting = 0;
        // Each thread in TIMED_WAITING whose stack text mentions SerialTimeOut is counted as a
        // link timer still waiting.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey().getState() == Thread.State.TIMED_WAITING
                    && Arrays.toString(thread.getValue()).contains("SerialTimeOut")) {
                waiting++;
            }
        }
        return "; 16 s on: " + (calls.size() == before ? "no late call" : "late " + names(calls.subList(before, calls.size())))
                + ", link timers waiting " + waiting;
    }

    private String banner() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        List<Object[]> calls = new ArrayList<>();
        // Every network but the last is made to fail, so the chain walks through all six.
        MobileAds.failNextLoad(AdRequest.ERROR_CODE_NO_FILL);
        AdSettings.failNextLoad(1001);
        IronSource.failNextLoad();
        MoPubView.failNextLoad();
        PNAdView.failNextLoad();
        new AmberBannerManagerImpl(activity, app.getString(R.string.amber_app_id), app.getString(R.string.banner_ad_unit_id),
                container, 1001, recorder(AmberBannerAdListener.class, calls)).requestAd();
        // The container gets a child only when some link places its banner, and waitFor gives up
        // after its limit otherwise.
        waitFor(() -> container.getChildCount() > 0);
        String line = "AdMob, Facebook, IronSource, MoPub, PubNative made to fail; " + names(calls) + "; container holds "
                + (container.getChildCount() > 0 ? container.getChildAt(0).getClass().getName() : "nothing")
                + picture("banner", container) + sixteenSecondsOn(calls);
        // A Smaato link whose ids are not numbers, ahead of AdMob, as the manager links them.
        List<Object[]> smaato = new ArrayList<>();
        AmberBannerAdListener listener = recorder(AmberBannerAdListener.class, smaato);
        // A separate container keeps the Smaato and AdMob pair from changing what was reported for
        // the first container.
        FrameLayout other = new FrameLayout(activity);
        AmberBannerController link = new SmaatoBannerController(0, activity, "app", smaatoExtras(), listener, 1, 1001,
                other);
        link.nextAdController(new AdmobBannerController(1, activity, "app", smaatoExtras(), listener, 1, 1001, other));
        link.loadBannerAd();
        shadowOf(Looper.getMainLooper()).idle();
        // The second timeout check reads only the smaato list, so calls from the first chain
        // cannot appear in it.
        return line + "; Smaato with ids 'publisher'/'adspace', then AdMob: " + names(smaato) + sixteenSecondsOn(smaato)
                + ", container holds " + other.getChildCount();
    }

    private String multiNative() throws Exception {
        FrameLayout container = new FrameLayout(app);
        final List<Object[]> calls = new ArrayList<>();
        new AmberMultiNativeManagerImpl(app, app.getString(R.string.amber_app_id),
                app.getString(R.string.multi_native_ad_unit_id),
                new AmberViewBinder(android.R.layout.simple_list_item_2, android.R.id.text1, android.R.id.text2),
                container, 1001, recorder(AmberMultiNativeAdListener.class, calls)).requestAd();
        // The wait ends on either outcome, so a failed chain does not take the full waitFor limit.
        waitFor(() -> arg(calls, "onAdLoaded") != null || arg(calls, "onAdFailed") != null);
        AmberMultiNativeAd ad = (AmberMultiNativeAd) arg(calls, "onAdLoaded");
        String shown = "";
        // Only a native result is rendered through the binder's two-line layout. Any other kind of
        // ad just reports its calls.
        if (ad != null && ad.isNative()) {
            View view = ad.getAmberNativeAd().createAdView(container);
            shown = ", native view says '" + ((TextView) view.findViewById(android.R.id.text1)).getText() + "'";
        }
        return names(calls) + shown + sixteenSecondsOn(calls);
    }

    private String reward() {
        String appId = app.getString(R.string.amber_app_id);
        List<Object[]> calls = new ArrayList<>();
        // This uses the first step of the reward unit, as the reward video test does, but records
        // calls and shows the ad only after the idle.
        AdFactory.createRewardVideoAd(0, AdUnitConfig.load(app, appId, app.getString(R.string.reward_video_ad_unit_id))
                .getAdDatas().get(0), app, appId, recorder(AmberRewardVideoAdListener.class, calls)).loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        AmberRewardVideoAdImpl ad = (AmberRewardVideoAdImpl) arg(calls, "onAdLoaded");
        if (ad != null) {
            ad.showAd();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return names(calls);
    }

    private String facebook() {
        List<Object[]> banner = new ArrayList<>();
        List<Object[]> interstitial = new ArrayList<>();
        List<Object[]> nativeAd = new ArrayList<>();
        // The request matches the one in the custom event test: both native ad kinds are
        // requested.
        NativeMediationAdRequest request = new NativeMediationAdRequest() {
            @Override
            public int taggedForChildDirectedTreatment() {
                return -1;
            }

            @Override
            public boolean isAppInstallAdRequested() {
                return true;
            }

            @Override
            public boolean isContentAdRequested() {
                return true;
            }
        };
        // All three requests are made before a single idle, so their loads finish together.
        new FacebookCustomEventBanner().requestBannerAd(app, recorder(CustomEventBannerListener.class, banner),
                "fb-placement", AdSize.BANNER, request, null);
        FacebookCustomEventInterstitial fullScreen = new FacebookCustomEventInterstitial();
        fullScreen.requestInterstitialAd(app, recorder(CustomEventInterstitialListener.class, interstitial),
                "fb-placement", request, null);
        new FacebookCustomEventNative().requestNativeAd(app, recorder(CustomEventNativeListener.class, nativeAd),
                "fb-placement", request, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Showing works only after the idle has delivered the interstitial's load. Dismissing and
        // idling again delivers the close.
        fullScreen.showInterstitial();
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The instanceof check below also covers a null result when the banner never loaded.
        Object view = arg(banner, "onAdLoaded");
        NativeAdMapper mapper = (NativeAdMapper) arg(nativeAd, "onAdLoaded");
        return "AdMob asked for a 320x50 banner: " + names(banner)
                + (view instanceof View ? " with " + view.getClass().getSimpleName() : "")
                + "; an interstitial, shown and closed: " + names(interstitial) + "; a native ad: " + names(nativeAd)
                + (mapper == null ? "" : " with headline '" + mapper.getHeadline() + "', body '" + mapper.getBody()
                + "', call to action '" + mapper.getCallToAction() + "' and a " + mapper.getMediaView().getClass().getSimpleName());
    }

    private String bidder() throws Exception {
        // AppMonet is initialised with a null second argument before the bidder part runs against
        // the StubServer URL.
        AppMonetUtils.getInstance().initAppMonet(app, null);
        return BidderJobPart.run(app, StubServer.baseUrl());
    }
}
