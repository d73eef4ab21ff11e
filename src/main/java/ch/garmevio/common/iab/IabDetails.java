package ch.garmevio.common.iab;

/**
 * The in-app billing data of an app, as GarmevioApp.getIabDetails returns it; each store has its
 * own implementation.
 */
public interface IabDetails {
}
