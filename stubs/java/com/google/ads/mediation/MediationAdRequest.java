// Stand-in for the legacy AdMob SDK (com.google.ads.mediation.MediationAdRequest): the request
// details handed to a custom event; the project reads none of them.
package com.google.ads.mediation;

public final class MediationAdRequest
{
	private MediationAdRequest()
	{
	}
}
