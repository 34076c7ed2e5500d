package com.solberen.bidder;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.mobileads.MoPubView;
import com.renrafen.launcher.skin.gold.silk.luxury.samsung.galaxy.R;

/**
 * The bidder SDK's single instance and its managers; initialize creates it once.
 */
public class SdkManager {
    /**
     * Null until initialize has run. It is set under the class lock, but get reads it without that
     * lock.
     */
    private static SdkManager instance;

    final Handler handler = new Handler(Looper.getMainLooper());
    // MoPub, the ad server, takes ad sizes in dp as the bids give them.
    final AdServerWrapper adServerWrapper = AdSize::new;
    final PubSubService pubSubService = new PubSubService();
    final AdViewManager adViewManager = new AdViewManager();
    final BidManager bidManager = new BidManager();
    final SdkConfigurations configuration;
    final String baseUrl;
    final String wrapperHtml;
    final WebViewManager webViewManager;

    private SdkManager(Context context, String applicationId) {
        configuration = new SdkConfigurations(applicationId);
        // The bidder's servers (auction, pixels, error reports) come from a setting.
        baseUrl = System.getProperty("bidder.base.url", context.getString(R.string.bidder_base_url));
        // The prefix must end inside an open attribute value, which the id then the closing quote
        // and ">" complete. A null id is written as the text "null".
        wrapperHtml = Constants.htmlWrapperPrefix.replace(Constants.cdnUrl, baseUrl + "auction")
                + applicationId + "\">" + Constants.htmlWrapperSuffix;
        webViewManager = new WebViewManager(context, adViewManager, wrapperHtml, baseUrl + "auction/");
    }

    static SdkManager get() {
        return instance;
    }

    /** Starts the SDK; later calls change nothing. The application id may be null. */
    public static synchronized void initialize(Context context, String applicationId) {
        if (instance == null) {
            // The application context is kept so no activity is held; the cast below requires it
            // to be an Application.
            instance = new SdkManager(context.getApplicationContext(), applicationId);
            RenderingUtils.trackActivities((Application) context.getApplicationContext());
        }
    }

    /**
     * Header bidding: adds the keywords of the best valid bid that fits the MoPub view to its
     * request, after the keywords the request already has.
     */
    public static void addBids(final MoPubView moPubView) {
        // Does nothing before initialize, or when no valid bid fits the view.
        if (instance == null) {
            return;
        }
        MopubAdView adView = new MopubAdView(moPubView);
        BidResponse bid = instance.bidManager.getBestBid(adView.getAdUnitId(), adView.getAdSizes());
        if (bid == null) {
            return;
        }
        AdServerAdRequest request = new AdServerAdRequest() {
            @Override
            String getKeywords() {
                return moPubView.getKeywords();
            }
        };
        String keywords = request.getKeywords();
        // Existing "a:1" plus bid keywords "b:2" gives "a:1,b:2"; with no existing keywords, only
        // the bid's are set.
        moPubView.setKeywords(keywords == null || keywords.isEmpty() ? bid.keywords : keywords + "," + bid.keywords);
    }
}
