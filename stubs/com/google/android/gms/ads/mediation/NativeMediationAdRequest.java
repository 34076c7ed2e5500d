// Stand-in for Google Mobile Ads' (AdMob) NativeMediationAdRequest: a MediationAdRequest with the
// native ad kinds the host asks for.
package com.google.android.gms.ads.mediation;

public interface NativeMediationAdRequest extends MediationAdRequest {

    boolean isAppInstallAdRequested();

    boolean isContentAdRequested();
}
