/*
 * Static helpers that draw ZXing bit matrices as black-on-white Bitmaps at a requested size, with
 * optional caption text under a barcode. Each public method passes through encode, which returns
 * null when the content cannot be encoded.
 */
package org.obnotra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 生成条形码、二维码图片
 */
public final class BarcodeCreater {
	private static final Logger LOGGER = LoggerFactory.getLogger("BarcodeCreater");

	/**
	 * Only static helpers; no instances are made.
	 */
	private BarcodeCreater() {
	}

	/**
	 * 生成条码图片
	 * @param displayCode 是否在条码下方显示内容文字
	 * @return 宽高为width x height的图片，内容无法编码时为null
	 */
	public static Bitmap creatBarcode(Context context, String contents, int width, int height, boolean displayCode,
			BarcodeFormat format) {
		// A fifth of the height is kept for the caption: height 100 gives a 20-pixel band and an
		// 80-pixel-high code.
		int textHeight = displayCode ? height / 5 : 0;
		Bitmap code = encode(contents, width, height - textHeight, format);
		// A failed encode or a request without caption returns the bare code, so the bitmap is
		// height minus the band tall only when a caption is drawn.
		if (code == null || !displayCode) {
			return code;
		}
		Bitmap ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(ret);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(code, 0, 0, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		// The text size is 80% of the band, e.g. 16 px for a 20 px band.
		paint.setTextSize(textHeight * 0.8f);
		paint.setTextAlign(Paint.Align.CENTER);
		// The text is centred horizontally, with its baseline 20% of the band above the bottom,
		// e.g. y 96 for height 100.
		canvas.drawText(contents, width / 2f, height - textHeight * 0.2f, paint);
		return ret;
	}

	/** 生成一维码(CODE_128) */
	public static Bitmap creatBarcode(String contents) {
		return encode(contents, 300, 100, BarcodeFormat.CODE_128);
	}

	/** 生成二维码 */
	public static Bitmap Create2DCode(String contents) {
		return encode(contents, 300, 300, BarcodeFormat.QR_CODE);
	}

	private static Bitmap encode(String contents, int width, int height, BarcodeFormat format) {
		BitMatrix matrix;
		try {
			matrix = new MultiFormatWriter().encode(contents, format, width, height);
		} catch (WriterException e) {
			LOGGER.error("barcode encode failed", e);
			return null;
		} catch (IllegalArgumentException e) {
			LOGGER.error("barcode encode failed", e);
			return null;
		}
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Row-major fill: module (x, y) goes to index y * w + x.
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		// 内容过长时条码会比要求的宽，缩放到要求的大小
		if (w != width || h != height) {
			// Filtering is off, so scaling keeps the pixels pure black and white with sharp edges.
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
		}
		return bitmap;
	}
}
