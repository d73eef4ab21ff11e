// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.mediation.MediationAdRequest):
// the request details handed to a custom event; the project reads none of them.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest
{
}
