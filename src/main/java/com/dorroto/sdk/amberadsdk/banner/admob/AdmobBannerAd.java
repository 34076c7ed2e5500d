/*
 * Wraps one AdMob AdView as a banner ad of the SDK. The constructor builds and configures the view
 * through initAd, then loadAd starts the request. The AdListener set in initAd turns AdMob
 * callbacks into calls on mAdListener and analyticsAdapter. Only the first loaded-or-failed result
 * is forwarded, and on success the view goes to setAdView before the listener hears of it; destroy
 * releases the view.
 */
package com.dorroto.sdk.amberadsdk.banner.admob;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.renrafen.lib.statistical.privacy.PrivacyManager;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdImpl;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;

public class AdmobBannerAd extends AmberBannerAdImpl {
    private final String TAG = AdmobBannerAd.class.getSimpleName();
    private AdView adView;

    //use AdmobBannerController
    protected AdmobBannerAd(int amberAdFrom, @NonNull Context context, @NonNull String amberAppId, @NonNull String amberAdUnitId, @NonNull String sdkAppId, @NonNull String sdkPlacementId, @NonNull AmberBannerAdListener amberBannerAdListener,int loadMethod,int bannerSize, WeakReference<Context> activityContext) {
        // The superclass must store the context, banner size and placement id first, because
        // initAd on the next line reads them.
        super(amberAdFrom, context, amberAppId, amberAdUnitId, sdkAppId, sdkPlacementId, amberBannerAdListener,loadMethod,bannerSize,activityContext);
        initAd();
    }

    @Override
    public int getPlatform() {
        return 50002;
    }

    @Override
    public String getPlatformName() {
        return "admob_banner";
    }

    @Override
    protected void loadAd() {
        AmberAdLog.v(TAG+" loadAd");
        startRequestTime = System.currentTimeMillis();
        AdRequest adRequest = null;
        // When the user has refused data collection, the request carries an AdMob network extras
        // bundle with npa set to 1; otherwise a plain request is built.
        if(PrivacyManager.getInstance().isUserRefusedAuthorizeDataCollection(mContext)){
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }else{
            adRequest = new AdRequest.Builder()
                    .build();
        }

        adView.loadAd(adRequest);
        // When AdmobBannerController builds this ad, this listener is the controller's
        // AdapterEventListener, so in serial mode this call also starts that controller's
        // 15-second timeout.
        mAdListener.onAdRequest(this);
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected void initAd() {
        AmberAdLog.v(TAG+" initAd");
        // Calling initAd again drops the earlier view, so each instance keeps at most one live
        // AdView.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        AdSize adSize;
        // Size code 1003 gives AdMob's medium rectangle; 1001 and any other value fall back to the
        // standard banner.
        switch (bannerSize) {
            case 1003:
                adSize = AdSize.MEDIUM_RECTANGLE;
                break;
            case 1001:
            default:
                adSize = AdSize.BANNER;
                break;
        }
        adView = new AdView(mContext);
        adView.setAdSize(adSize);
        adView.setAdUnitId(mSdkPlacementId);
        AmberAdLog.i(TAG + " placementId = " + mSdkPlacementId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // hasCallback is shared by the load and fail paths, so whichever result arrives
                // first wins and later results for this instance are ignored.
                if(!hasCallback) {
                    hasCallback = true;
                    AmberAdLog.v(TAG + " onAdLoaded");
                    //add view
                    setAdView(adView);
                    mAdListener.onAdLoaded(AdmobBannerAd.this);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if(!hasCallback) {
                    hasCallback = true;
                    AmberAdLog.v(TAG + " onError " + errorCode);
                    // The numeric AdMob error code is passed on as text, e.g. code 3 becomes "3",
                    // both to the listener and to analytics.
                    mAdListener.onError(String.valueOf(errorCode));
                    analyticsAdapter.sendAdError(String.valueOf(errorCode));
                }
            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdOpened() {
                AmberAdLog.v(TAG+" onAdOpened");
                // Opening the ad is what gets reported upward as a click; the onAdClicked callback
                // below only logs.
                mAdListener.onAdClicked(AdmobBannerAd.this);
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                AmberAdLog.v(TAG+" onAdClosed");
                mAdListener.onAdClose(AdmobBannerAd.this);
                super.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                AmberAdLog.v(TAG+" onAdLeftApplication");
                super.onAdLeftApplication();
            }

            @Override
            public void onAdClicked() {
                AmberAdLog.v(TAG+" onAdClicked");
                super.onAdClicked();
            }
        });
    }
}
