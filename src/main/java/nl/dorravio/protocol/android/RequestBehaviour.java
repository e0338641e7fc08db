/*
 * Empty marker interface; RequestServiceFactory stores implementations per version and casts them
 * when dispatching.
 */
package nl.dorravio.protocol.android;

public interface RequestBehaviour {
}
