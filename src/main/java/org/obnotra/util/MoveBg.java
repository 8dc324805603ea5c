/*
 * Slides a view by pixel offsets over 200 ms and leaves it drawn at the end point; its layout
 * position does not change.
 */
package org.obnotra.util;

import android.view.View;
import android.view.animation.TranslateAnimation;

/**
 * 选中背景的移动动画
 */
public final class MoveBg {
	private MoveBg() {
	}

	/**
	 * 将背景从(startX, startY)移动到(toX, toY)，并停留在终点
	 */
	public static void moveFrontBg(View v, int startX, int toX, int startY, int toY) {
		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY, toY);
		anim.setDuration(200);
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}
}
