// Stand-in for Google Mobile Ads' (AdMob) RewardItem: the reward a rewarded video hands over. The
// code calls none of its members.
package com.google.android.gms.ads.reward;

/**
 * Has no members, unlike the SDK's, which gives type and amount.
 */
public interface RewardItem {
}
