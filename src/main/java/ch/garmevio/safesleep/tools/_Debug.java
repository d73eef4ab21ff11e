package ch.garmevio.safesleep.tools;

/**
 * Various debug constants
 */
public class _Debug {

    /**
     * For development puropose only!
     * (When this mode is on, no questionmark and
     * app titles are displayed in order to take nice screenshots
     * for the store.
     */
    public static final boolean AUTO_SCREENSHOT_MODE = false;

    /**
     * Delay x ms upon launch of the app before starting
     * the screenshot call.
     */
    public static final int DEFACE_DELAY = 4500;
    
    /**
     * Always false here.
     */
    public static boolean hasDebugFlags() {
    	return false;
    }
}
