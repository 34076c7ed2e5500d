/*
 * Tests the theme store screen against a local stub server that serves 15 themes in pages of 12.
 * open builds the activity and caches its grid and adapter. Because the store answers on a
 * background thread, tests poll with waitFor or pause with settle. StoreHandler.OFFSETS records
 * the offset of each request and is cleared before every test, so assertions about it see only
 * that test's requests. The tests cover filtering of installed themes, paging, the failed state
 * and retry, and taps.
 */
package com.priletix.skincommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renrafen.launcher.lib.store.model.entity.StoreItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StoreHandler;
import stubserver.StubServer;

/** The theme store screen against the stub store service (15 themes in its data file). */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    /**
     * These three fields are set only by open, so each test must call open before using them.
     */
    private StoreActivity activity;
    private RecyclerView grid;
    private BaseQuickAdapter adapter;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StoreHandler.OFFSETS.clear();
    }

    private void open() {
        activity = Robolectric.buildActivity(StoreActivity.class).setup().get();
        grid = activity.findViewById(R.id.rv_skin_theme_store);
        adapter = (BaseQuickAdapter) grid.getAdapter();
    }

    /** Runs main-looper work until done holds (the store answers on a background thread). */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // 500 rounds of 10 ms gives about 5 s. The final assert reports a timeout as a failure
        // instead of letting the test continue.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** Lets an answer already asked for arrive and be handled. */
    private static void settle() throws InterruptedException {
        // A fixed 200 ms wait, used where no visible change marks the end, for example after an
        // empty page.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void scrollToEnd() {
        // Scrolling to the last item is what triggers the adapter's load-more.
        grid.scrollToPosition(adapter.getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private StoreItem item(int position) {
        return (StoreItem) adapter.getItem(position);
    }

    @Test
    public void firstPageShownWithoutInstalledThemesAndLauncherRecorded() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.renrafen.launcher.skin.theme03";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Theme03 is installed, so the store should leave it out of the grid.
        packages.installPackage(installed);
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.renrafen.launcher.home";
        // Registers a home-screen resolver for the launcher package; the main_installed property
        // below depends on it.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        open();
        assertEquals("true", FirebaseAnalytics.getInstance(activity).getUserProperties().get("main_installed"));
        assertEquals("Theme Store", activity.getSupportActionBar().getTitle());
        // 11 items are the 12 served on page one minus the installed theme03. Item 1 is Theme 2
        // and item 2 is Theme 4, which confirms the gap.
        waitFor(() -> adapter.getData().size() == 11);
        assertEquals("Theme 2", item(1).name);
        assertEquals("Theme 4", item(2).name);
        assertEquals(11, grid.getAdapter().getItemCount());
        ImageView picture = grid.getChildAt(0).findViewById(R.id.img_store_theme_item_pic);
        waitFor(() -> picture.getDrawable() != null);
    }

    @Test
    public void loadMoreAppendsNextPageAndEmptyPageEndsLoading() throws Exception {
        open();
        waitFor(() -> adapter.getData().size() == 12);
        scrollToEnd();
        // The second page, at offset 12, adds the remaining 3 of the 15 themes.
        waitFor(() -> adapter.getData().size() == 15);
        assertEquals("Theme 13", item(12).name);
        scrollToEnd();
        // The third request, at offset 24, returns an empty page, which ends loading.
        waitFor(() -> StoreHandler.OFFSETS.size() == 3);
        settle();
        // No view cache, so the last item is bound again when scrolled back to.
        grid.setItemViewCacheSize(0);
        grid.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        scrollToEnd();
        settle();
        // Binding the last item again after the empty page made no fourth request.
        assertEquals(Arrays.asList(0, 12, 24), StoreHandler.OFFSETS);
        assertEquals(15, adapter.getData().size());
    }

    @Test
    public void serverErrorShowsFailedStateAndRetryReloads() throws Exception {
        StoreHandler.failNextRequest();
        open();
        // In the empty view, child 0 is the loading view and child 1 is the failed text.
        ViewGroup empty = (ViewGroup) adapter.getEmptyView();
        View failedText = empty.getChildAt(1);
        waitFor(() -> failedText.getVisibility() == View.VISIBLE);
        assertEquals("Request failed", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, empty.getChildAt(0).getVisibility());
        failedText.performClick();
        // Tapping the failed text shows the loading view again at once, before the answer arrives.
        assertEquals(View.VISIBLE, empty.getChildAt(0).getVisibility());
        waitFor(() -> adapter.getData().size() == 12);
        // Both the failed request and the retry ask for offset 0.
        assertEquals(Arrays.asList(0, 0), StoreHandler.OFFSETS);
    }

    @Test
    public void tapOpensStorePageAndSendsClickEventAndUpFinishes() throws Exception {
        open();
        waitFor(() -> adapter.getData().size() == 12);
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing installed here, position 1 is theme02.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // A Play Store details URI for the package, with a URL-encoded utm_source referrer.
        assertEquals("market://details?id=com.renrafen.launcher.skin.theme02&referrer=utm_source%3Dskin_store",
                intent.getDataString());
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(activity).getLoggedEvents();
        Pair<String, Bundle> event = events.get(events.size() - 1);
        assertEquals("click_theme_item", event.first);
        assertEquals("com.renrafen.launcher.skin.theme02", event.second.getString("pkg"));
        // The position is sent as a string, not an int.
        assertEquals("1", event.second.getString("position"));
        // The action bar's up item finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
