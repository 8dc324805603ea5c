/*
 * Keeps the cinema markers in a list that the Baidu map overlay reads through size and createItem.
 * Each marker drawable is anchored by its bottom centre at its point.
 */
package org.obnotra.cinema;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The cinema markers of CinemaMapActivity: one OverlayItem (point, name, address) per cinema.
 */
public class MapItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private final List<OverlayItem> overlays = new ArrayList<OverlayItem>();

	public MapItemizedOverlay(Drawable marker, Context context) {
		super(boundCenterBottom(marker));
	}

	public void addOverlay(OverlayItem overlayItem) {
		overlays.add(overlayItem);
		// populate must run after each add so the overlay rebuilds its items from the list.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}
}
