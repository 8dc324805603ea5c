/*
 * Declares a single no-argument refresh callback for implementing classes.
 */
package org.obnotra.order;

public interface CommonRefreshInterface {
	void refresh();
}
