/*
 * Turns one AdData entry of an ad unit's configuration into the matching controller by switching
 * on its platform code. It passes along the step index, context, app id, listener and load method
 * that the manager gives. Banners are built for six codes, native ads only for 50004 and reward
 * video only for 50002. So the same entry may yield a controller of one kind and null of another:
 * 50002 builds a banner and a reward video controller but no native one. Every controller gets a
 * fresh map of the entry's unit, app and placement ids.
 */
package com.dorroto.sdk.amberadsdk.manager;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.banner.admob.AdmobBannerController;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerController;
import com.dorroto.sdk.amberadsdk.banner.facebook.FacebookBannerController;
import com.dorroto.sdk.amberadsdk.banner.ironsource.IronsourceBannerController;
import com.dorroto.sdk.amberadsdk.banner.mopub.MopubBannerController;
import com.dorroto.sdk.amberadsdk.banner.pubnative.PubNativeBannerController;
import com.dorroto.sdk.amberadsdk.banner.smaato.SmaatoBannerController;
import com.dorroto.sdk.amberadsdk.data.AdData;
import com.dorroto.sdk.amberadsdk.natived.avazu.AvazuController;
import com.dorroto.sdk.amberadsdk.natived.base.AmberController;
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeEventListener;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;
import com.dorroto.sdk.amberadsdk.reward.video.admob.AdmobRewardVideoController;
import com.dorroto.sdk.amberadsdk.reward.video.base.AmberRewardVideoControl;
import com.dorroto.sdk.amberadsdk.video.base.AmberRewardVideoAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the controller for one step of an ad unit from its platform code; null for a platform
 * that has no controller of the asked kind.
 */
public class AdFactory {

    @Nullable
    public static AmberBannerController createBannerAd(int step, AdData adData, Context context, String amberAppId,
                                                       AmberBannerAdListener listener, int loadMethod,
                                                       ViewGroup containerView, int bannerSize) {
        // Unlike the other two factories, the map is built before the switch, so it is also made
        // for codes that end in null.
        Map<String, String> adExtras = adExtras(adData);
        switch (adData.getPlatform()) {
            case 50001:
                return new FacebookBannerController(step, context, amberAppId, adExtras, listener, loadMethod, bannerSize, containerView);
            case 50002:
                return new AdmobBannerController(step, context, amberAppId, adExtras, listener, loadMethod, bannerSize, containerView);
            case 50003:
                return new MopubBannerController(step, context, amberAppId, adExtras, listener, loadMethod, bannerSize, containerView);
            case 50011:
                // This constructor takes the container view before the banner size; the other
                // banner controllers take them the other way round.
                return new PubNativeBannerController(step, context, amberAppId, adExtras, listener, loadMethod, containerView, bannerSize);
            case 50012:
                return new SmaatoBannerController(step, context, amberAppId, adExtras, listener, loadMethod, bannerSize, containerView);
            case 50013:
                return new IronsourceBannerController(step, context, amberAppId, adExtras, listener, loadMethod, bannerSize, containerView);
            // Null makes the banner manager skip this entry, and the next controller it builds
            // then takes this step number.
            default:
                return null;
        }
    }

    @Nullable
    public static AmberController createNativeAd(int step, AdData adData, Context context, String amberAppId,
                                                 AmberViewBinder viewBinder, AmberNativeEventListener listener,
                                                 int loadMethod) {
        switch (adData.getPlatform()) {
            case 50004:
                return new AvazuController(step, context, amberAppId, viewBinder, adExtras(adData), listener, loadMethod);
            // Any other code, including every banner-only code, has no native controller here.
            default:
                return null;
        }
    }

    @Nullable
    public static AmberRewardVideoControl createRewardVideoAd(int step, AdData adData, Context context, String amberAppId,
                                                              AmberRewardVideoAdListener listener) {
        switch (adData.getPlatform()) {
            case 50002:
                return new AdmobRewardVideoController(step, context, amberAppId, adExtras(adData), listener);
            default:
                return null;
        }
    }

    /**
     * Three fixed keys carry the entry's Amber unit id, the network's app id and the network's
     * placement id; each call returns a new map, so no two controllers share one.
     */
    private static Map<String, String> adExtras(AdData adData) {
        Map<String, String> adExtras = new HashMap<>();
        adExtras.put("ad_extras_key_unit_id", adData.getAmberAdUnitId());
        adExtras.put("ad_extras_key_app_id", adData.getSdkAppId());
        adExtras.put("ad_extras_key_placement_id", adData.getSdkPlacementId());
        return adExtras;
    }
}
