// Stand-in for Google Mobile Ads' (AdMob) MediationAdRequest: what the AdMob mediation host hands a
// custom event about the request.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {

    int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

    int taggedForChildDirectedTreatment();
}
