package com.dralato.sdk;

/**
 * Told on the primary thread when the user's state or the overlay's state changes.
 */
public interface BGUserDelegate {
	/**
	 * Called after the user's state changes.
	 */
	void bgUserUpdated();

	/**
	 * Called after the overlay state changes; BG.overlayState() gives the new value.
	 */
	void bgOverlayStateChanged();
}
