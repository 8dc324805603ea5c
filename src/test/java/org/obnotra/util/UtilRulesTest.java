/*
 * Checks the helpers that screens use to show distances, barcodes, times, dates, amounts and phone
 * and ID numbers, and which errors a handler accepts; each test only states inputs and expected
 * outputs.
 */
package org.obnotra.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void distanceIsGreatCircleMetres() {
		// one degree along the equator, then Beijing - Shanghai in km as CinemaOrderListAdapter shows it
		assertEquals(111319.5, MapDistance.getDistance(0, 0, 0, 1), 1);
		// Identical points must give exactly zero, with no tolerance.
		assertEquals(0, MapDistance.getDistance(31.2, 121.4, 31.2, 121.4), 0);
		// Metres are divided by 1000 to get kilometres, then cast to float before being formatted
		// to two decimals as "1068.51".
		double km = MapDistance.getDistance(39.9042, 116.4074, 31.2304, 121.4737) / 1000.00;
		assertEquals("1068.51", CommonMethod.formateFloatData((float) km));
	}

	@Test
	public void barcodesHaveRequestedSize() {
		Bitmap qr = BarcodeCreater.creatBarcode(RuntimeEnvironment.getApplication(), "CF0012345", 300, 300, false,
				BarcodeFormat.QR_CODE);
		assertEquals(300, qr.getWidth());
		assertEquals(300, qr.getHeight());
		// The corner pixel must be white background, not a dark module.
		assertEquals(Color.WHITE, qr.getPixel(0, 0));
		// longer than 100 px at one module per bar: scaled down to the thumbnail size
		Bitmap bar = BarcodeCreater.creatBarcode(RuntimeEnvironment.getApplication(), "ABCDEFGHIJKLMNOP", 100, 60,
				false, BarcodeFormat.CODE_128);
		assertEquals(100, bar.getWidth());
		assertEquals(60, bar.getHeight());
		// The one-argument QR helper must also produce a 300-pixel-wide image.
		assertEquals(300, BarcodeCreater.Create2DCode("CF0012345").getWidth());
	}

	@Test
	public void showTimesDatesAndAmounts() {
		// The four-digit form and the form with seconds must both give "HH:mm".
		assertEquals("19:30", CommonMethod.getTimeFormate("1930"));
		assertEquals("19:30", CommonMethod.getTimeFormate("19:30:00"));
		// The result depends on the clock at run time: the value built with offset 1 at midnight
		// is accepted, and the one built with offset -1 at 23:59 is refused.
		assertEquals(true, CommonMethod.checkDateTime(CommonMethod.getDateFormat(1) + " 00:00"));
		assertEquals(false, CommonMethod.checkDateTime(CommonMethod.getDateFormat(-1) + " 23:59"));
		assertEquals(true, CommonMethod.stringChangeDate("2024-01-05").before(CommonMethod.stringChangeDate("2024-01-06")));
		assertEquals(12.5f, CommonMethod.stringChangeNum("12.5").floatValue(), 0);
		// An empty string must give zero rather than throw.
		assertEquals(0, CommonMethod.stringChangeNum("").intValue());
		// 100 × 0.8 = 80, formatted with two decimals.
		assertEquals("80.00", CommonMethod.computeDiscountBalance("100", "0.8"));
		// Eleven digits are accepted and ten are refused.
		assertEquals(true, CommonMethod.validateMoblie("13800000001"));
		assertEquals(false, CommonMethod.validateMoblie("1380000000"));
		assertEquals(true, CommonMethod.validateIdCard("44030119900101123X"));
	}

	@Test
	public void exceptionHandlersTakeOnlyTheirType() {
		// The handler must refuse both an exception of another type and a null exception, even
		// with a null first argument.
		assertEquals(false, ExceptionHandler.NET_ERROR.handle(null, new IllegalStateException()));
		assertEquals(false, ExceptionHandler.NET_ERROR.handle(null, null));
	}
}
