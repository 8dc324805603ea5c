/*
 * Gallery that slows horizontal flings so that one swipe moves fewer items.
 */
package org.obnotra.pos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 数量选择用的Gallery，降低滑动速度，一次只滑过少数几项
 */
@SuppressWarnings("deprecation")
public class CustomGallery extends Gallery {

	public CustomGallery(Context context) {
		super(context);
	}

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Only the horizontal velocity is quartered, e.g. a fling at 2000 px/s scrolls as if at
		// 500 px/s; vertical velocity passes through unchanged.
		return super.onFling(e1, e2, velocityX / 4, velocityY);
	}
}
