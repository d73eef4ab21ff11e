/*
 * Turns the store ID returned by a subclass's getStore into a display name and yes/no feature
 * switches. Each method calls getStore again, so a subclass should return one fixed constant. IDs
 * outside the listed constants are still handled.
 */
package ch.garmevio.common.tools;

public abstract class AppStore {

	// IDs of AppStores
	public static final int STORE_GOOGLE_PLAY = 0;
	public static final int STORE_AMAZON_APPSTORE = 1;
	public static final int STORE_SAMSUNG_APPS = 2;
	public static final int STORE_TSTORE = 3;
	public static final int STORE_CHINA = 4;
	public static final int STORE_NO_LINKS_EXPERIMENTAL = 100;

	public abstract int getStore();

	/**
	 * An unknown ID, such as 5, falls through to the generic name "Appstore".
	 */
	public String getStoreName() {
		switch (getStore()) {
			case STORE_AMAZON_APPSTORE:
				return "Amazon Appstore";
			case STORE_SAMSUNG_APPS:
				return "Samsung Apps";
			case STORE_GOOGLE_PLAY:
				return "Google Play";
			case STORE_TSTORE:
				return "TStore";
			case STORE_CHINA:
				return "China";
			case STORE_NO_LINKS_EXPERIMENTAL:
				return "Experimental (no links)";
			default:
				return "Appstore";
		}
	}

	public boolean isChinaStore() {
		return getStore() == STORE_CHINA;
	}

	public boolean noMarketLinks() {
		// Both the China store and the experimental ID 100 turn off market links, and hideBuyPro
		// gives the same result for every ID.
		return getStore() == STORE_NO_LINKS_EXPERIMENTAL || getStore() == STORE_CHINA;
	}

	public boolean hideBuyPro() {
		return getStore() == STORE_NO_LINKS_EXPERIMENTAL || getStore() == STORE_CHINA;
	}

	public boolean hideAboutCreditsAndLicenses() {
		return getStore() == STORE_SAMSUNG_APPS;
	}

	public boolean allowColorPickerUnlockClickingIt() {
		// This is the inverse of the Samsung checks around it: true for every other ID, including
		// unknown ones.
		return getStore() != STORE_SAMSUNG_APPS;
	}

	public boolean forbidLedAutorunByDefault() {
		return getStore() == STORE_SAMSUNG_APPS;
	}

	public boolean removeHindi() {
		return getStore() == STORE_SAMSUNG_APPS;
	}

	public boolean allowChangeAppContentLanguage() {
		return getStore() != STORE_SAMSUNG_APPS;
	}

	public boolean removeGooglePlayLinksFromCredits() {
		// True for every ID except Google Play (0), so unknown IDs also drop the links.
		return getStore() != STORE_GOOGLE_PLAY;
	}

	public boolean isAmazonStore() {
		return getStore() == STORE_AMAZON_APPSTORE;
	}

    public boolean hideTwitter() {
        return getStore() == STORE_CHINA;
    }
}
