/*
 * Shows a loading screen while an interstitial ad is requested, in one of two modes chosen by a
 * stored flag. A repeat launch shows a five-second progress bar and a spinning icon, and it shows
 * the ad as soon as the ad loads. The first launch plays a Lottie intro and pauses it partway to
 * ask for the phone-state permission and the privacy dialogs; it keeps any loaded ad until the
 * intro ends. Both paths end in afterAnimEnd, which sets loadTooLongTime so a late ad is dropped,
 * and then finishes the screen. mBuilder records the order of ad callbacks and finish calls, and
 * that record is sent to Umeng if the permission step is reached after finishing.
 */
package com.priletix.skincommon;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import arch.talent.permissions.PermissionCallbacks;
import arch.talent.permissions.PermissionsDog;

import com.airbnb.lottie.LottieAnimationView;
import com.renrafen.lib.statistical.StatisticalLibPreference;
import com.renrafen.lib.statistical.privacy.PrivacyManager;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAd;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.dorroto.sdk.amberadsdk.manager.AmberInterstitialManager;
import com.umeng.analytics.MobclickAgent;
import com.priletix.skincommon.ana.FirebaseTool;
import com.priletix.skincommon.ana.UmengEventTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadingActivity extends AppCompatActivity {
    private ProgressBar prLoadingProgressbar;
    /**
     * Becomes true when the progress or intro animation completes; from then on onAdLoaded ignores
     * any ad that arrives.
     */
    private boolean loadTooLongTime;
    /**
     * The stored flag as read at startup. False selects the first-launch intro path for this whole
     * run.
     */
    private boolean firstHasShown;
    private AmberInterstitialManager amberInterstitialManager;
    /**
     * Used only on the first-launch path: it holds the loaded ad until afterAnimEnd shows it.
     */
    private AmberInterstitialAd amberInterstitialAd;

    private TextView tvLoadingTheme;
    private ViewGroup normalContainer;
    private ImageView ivLoading;
    private LottieAnimationView firstLottieContainer;
    private Button getStartedBtn;

    /**
     * Stays 0 unless the first-launch intro was started, so only that path reports the
     * loading-time event.
     */
    private long firstLottieAnimStartMill;
    private ObjectAnimator loadingAnimator;

    /**
     * 记录广告回调和结束页面的先后顺序
     */
    private final StringBuilder mBuilder = new StringBuilder();

    private static final String SEPARATE = "\t|\t";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_loading);

        // The flag is read before it is saved, so this run still takes the first-launch path and
        // the next launch sees true.
        firstHasShown = SkinPreferences.readAdLoadingHasShown(this);
        if (!firstHasShown) {
            SkinPreferences.saveAdLoadingHasShow(this, true);
        }
        initView();
        // The ad request starts before the animations, so the ad can load while they run.
        loadAd();
        startLoadingAnim();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows Back so the user cannot leave during loading; every other key takes the default
        // handling.
        return keyCode != KeyEvent.KEYCODE_BACK && super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The repeat launch's spinner repeats without end; it stops with the screen.
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Each finish call adds "F", so the record shows the order of events: an ad that loads on
        // a repeat launch leaves "(AL)F", and closing that ad afterwards makes it "(AL)FACF".
        mBuilder.append("F");
        super.finish();
    }

    private void loadAd() {

        amberInterstitialManager = new AmberInterstitialManager(this, getString(R.string.amber_app_id), getString(R.string
                        .ad_unit_id),
                new AmberInterstitialAdListener() {
                    @Override
                    public void onAdRequest(AmberInterstitialAd ad) {
                    }

                    @Override
                    public void onAdLoaded(AmberInterstitialAd ad) {
                        // After the animation has ended and the screen has finished, a late ad is
                        // neither shown nor stored.
                        if (loadTooLongTime) {
                            return;
                        }

                        // On a repeat launch the bar jumps to full, the ad is shown and the screen
                        // closes at once. On the first launch the ad is held for afterAnimEnd.
                        if (firstHasShown) {
                            if (prLoadingProgressbar != null) {
                                prLoadingProgressbar.setProgress(100);
                            }
                            ad.showAd();
                            mBuilder.append("(AL)");
                            finish();
                        } else {
                            amberInterstitialAd = ad;
                        }
                    }

                    @Override
                    public void onAdClicked(AmberInterstitialAd ad) {
                        mBuilder.append("(AK)");
                        finish();
                    }

                    @Override
                    public void onError(String error) {
                    }

                    @Override
                    public void onLoggingImpression(AmberInterstitialAd ad) {
                    }

                    @Override
                    public void onAdClose(AmberInterstitialAd ad) {
                        mBuilder.append("AC");
                        finish();
                    }
                });
        amberInterstitialManager.requestAd();

    }

    private void initView() {
        normalContainer = findViewById(R.id.common_ad_loading_layout);
        ivLoading = findViewById(R.id.iv_loading);
        tvLoadingTheme = findViewById(R.id.tv_loading_theme);
        prLoadingProgressbar = findViewById(R.id.pr_loading_progressbar);
        firstLottieContainer = findViewById(R.id.lottie_first_ad_loading_anim);
        getStartedBtn = findViewById(R.id.btn_first_next);

        if (firstHasShown) {
            normalContainer.setVisibility(View.VISIBLE);
            firstLottieContainer.setVisibility(View.GONE);
            getStartedBtn.setVisibility(View.GONE);

        } else {
            normalContainer.setVisibility(View.GONE);
            firstLottieContainer.setVisibility(View.VISIBLE);
            getStartedBtn.setVisibility(View.VISIBLE);
            // The button starts fully transparent, and showGetStartedBtn(true) fades it in once
            // the intro pauses.
            getStartedBtn.setAlpha(0f);
            getStartedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap acts only while the intro is paused: the intro resumes and the button
                    // fades out. A tap while it is playing does nothing.
                    if (!firstLottieContainer.isAnimating()) {
                        firstLottieContainer.resumeAnimation();

                        showGetStartedBtn(false);
                    }
                }
            });
        }

    }

    private void startLoadingAnim() {
        if (firstHasShown) {
            // The bar goes from 0 to 100 over 5000 ms. Because the int value is truncated, 100 is
            // reached only on the final frame, which triggers afterAnimEnd.
            ValueAnimator progressAnimator = ValueAnimator.ofInt(0, 100);
            progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            progressAnimator.setDuration(5000);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int currentValue = (int) animation.getAnimatedValue();
                    prLoadingProgressbar.setProgress(currentValue);

                    if (currentValue == 100) {
                        afterAnimEnd();
                    }
                }
            });
            progressAnimator.start();

            // The icon turns through one full circle each second without end; onDestroy cancels
            // this.
            loadingAnimator = ObjectAnimator.ofFloat(ivLoading, "rotation", 0f, 360f);
            loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            loadingAnimator.setRepeatMode(ValueAnimator.RESTART);
            loadingAnimator.setInterpolator(new LinearInterpolator());
            loadingAnimator.setDuration(1000);
            loadingAnimator.start();
        } else {
            firstLottieContainer.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The end counts as complete only when the intro has reached its last frame
                    // (progress 1).
                    if (firstLottieContainer.getProgress() >= 1) {
                        afterAnimEnd();
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationPause(Animator animation) {
                    super.onAnimationPause(animation);
                }

                @Override
                public void onAnimationResume(Animator animation) {
                    super.onAnimationResume(animation);
                }
            });

            firstLottieContainer.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    float fraction = animation.getAnimatedFraction();
                    // When the played fraction reaches 0.228, the intro is paused for the prompts.
                    if (fraction >= 0.228f) {

                        // The listener removes itself first, so the pause and the prompts happen
                        // once, even though the fraction stays past 0.228 after the intro resumes.
                        firstLottieContainer.removeUpdateListener(this);
                        firstLottieContainer.pauseAnimation();
                        // The button shows while the intro waits, so a prompt that doesn't resume
                        // it (a GDPR dismissal other than 1) still leaves a way on.
                        showGetStartedBtn(true);

                        // The permission is asked at most once, because requestPermission saves
                        // the flag; after that the flow goes straight to the privacy dialog.
                        if (!SkinPreferences.isRequestedPermission(LoadingActivity.this)) {
                            requestPermission();
                        } else {
                            showPrivacyDialog(LoadingActivity.this);
                        }
                    }
                }
            });

            firstLottieContainer.playAnimation();
            // The start time is taken when the intro starts playing; afterAnimEnd measures the
            // loading time from it.
            firstLottieAnimStartMill = System.currentTimeMillis();
        }
    }

    private void requestPermission() {
        // If the screen is already finishing, no prompt is shown. Instead the ad/finish order
        // record is reported to Umeng as "ExceptForRequest".
        if (isFinishing()) {
            Map<String, String> map = new HashMap<>();
            map.put("order", mBuilder.toString());
            MobclickAgent.onEvent(this, "ExceptForRequest", map);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) {
            SkinPreferences.requestedPermission(this);
            // READ_PHONE_STATE is requested with no retries. Whether it is granted or denied, the
            // flow moves on to the privacy dialog, so the intro continues either way.
            PermissionsDog.getDefault().newChain(this)
                    .requestPermissions(Manifest.permission.READ_PHONE_STATE)
                    .maxRetryCount(0)
                    .ignoreExceptions()
                    .maxRationCount(1)
                    .showRationAutomic(false)
                    .noticeOnDeniedPermanently(true)
                    .callback(new PermissionCallbacks() {
                        @Override
                        public void onPermissionGranted(int requestCode, @NonNull List<String>
                                grantedPermissions, boolean allGranted) {
                            showPrivacyDialog(LoadingActivity.this);
                        }

                        @Override
                        public void onPermissionDenied(int requestCode, @NonNull List<String>
                                deniedPermissions, @NonNull List<String> permanentlyDeniedPermissions) {
                            showPrivacyDialog(LoadingActivity.this);
                        }
                    })
                    .build()
                    .request();
        }
    }

    /**
     * If the privacy dialog was never shown, the GDPR dialog appears. A dismissal with result 1
     * opens the privacy dialog, and dismissing that resumes the intro. If the dialog was shown
     * before, the intro resumes at once.
     */
    public void showPrivacyDialog(final Activity activity) {
        if (!StatisticalLibPreference.hasShowedPrivacyDialog(activity)) {
            final PrivacyManager.IPrivacyDialogListener listener = new PrivacyManager.IPrivacyDialogListener() {
                @Override
                public void onShow() {

                }

                @Override
                public void onDismissed(int result) {
                    if (result == 1) {
                        PrivacyManager.getInstance().showPrivacyDialogNow(activity, new PrivacyManager.IPrivacyDialogListener() {
                            @Override
                            public void onShow() {
                            }

                            @Override
                            public void onDismissed(int result) {
                                if (!firstLottieContainer.isAnimating()) {
                                    firstLottieContainer.resumeAnimation();
                                }
                            }
                        });
                    }
                }
            };
            PrivacyManager.getInstance().showGDPRDialog(activity, listener);
        } else {
            if (!firstLottieContainer.isAnimating()) {
                firstLottieContainer.resumeAnimation();
            }
        }
    }

    /**
     * With true, the button drops from 90 dp above its place with a 1300 ms bounce while it fades
     * in over 500 ms. With false, it fades out over 200 ms.
     */
    private void showGetStartedBtn(boolean firstAnim) {
        if (firstAnim) {
            int yOffset = Utilities.pxFromDp(90, getResources().getDisplayMetrics());
            ObjectAnimator translationY = ObjectAnimator.ofFloat(getStartedBtn, "translationY", -yOffset, 0);
            translationY.setDuration(1300);
            translationY.setInterpolator(new BounceInterpolator());
            ObjectAnimator alpha = ObjectAnimator.ofFloat(getStartedBtn, "alpha", 0, 1);
            alpha.setDuration(500);
            alpha.setInterpolator(new AccelerateInterpolator());
            translationY.start();
            alpha.start();
        } else {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(getStartedBtn, "alpha", 1, 0);
            alpha.setDuration(200);
            alpha.start();
        }
    }


    /**
     * Reports how long the first-launch intro took, rounded to a tenth of a second. For example,
     * 12480 ms gives 12.48, then 124.8, which rounds to 125, giving 12.5.
     */
    private void afterAnimEnd() {
        if (firstLottieAnimStartMill > 0) {
            float duration = (System.currentTimeMillis() - firstLottieAnimStartMill);
            double seconds = duration / 1000.0f;
            seconds = Math.round(seconds * 10) / 10.0;

            final String eventName = "first_init_loading_time";
            Map<String, String> map = new HashMap<>();
            map.put("seconds", String.valueOf(seconds));
            FirebaseTool.getInstance(this).sendEvent(this, eventName, map);
            UmengEventTool.sendEvent(this, eventName, map);
        }

        // Set before the ad is shown and the screen finishes, so onAdLoaded drops any ad that
        // arrives later.
        loadTooLongTime = true;
        // Only the first launch shows a held ad here; on a repeat launch an ad is shown in
        // onAdLoaded or not at all.
        if (!firstHasShown && amberInterstitialAd != null) {
            amberInterstitialAd.showAd();
        }
        mBuilder.append("E");
        finish();
    }

}
