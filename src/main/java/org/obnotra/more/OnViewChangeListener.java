/*
 * Callback interface that receives one int identifying a changed view.
 */
package org.obnotra.more;

public interface OnViewChangeListener {
    public void OnViewChange(int view);
}
