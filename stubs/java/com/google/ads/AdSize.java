// Stand-in for the legacy AdMob SDK (com.google.ads.AdSize): the size handed to a custom event;
// the project only passes it along.
package com.google.ads;

public final class AdSize
{
	private AdSize()
	{
	}
}
