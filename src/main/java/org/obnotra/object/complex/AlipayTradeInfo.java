/*
 * Presents an Alipay payment request to ksoap2 as seven properties. Each property's name and value
 * are read by the same index from the parallel NAMES and values arrays.
 */
package org.obnotra.object.complex;

import java.math.BigDecimal;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

import com.quanonix.cbs.webservice.PaymentServiceWebservice.AlipayType;

/**
 * The trade to pay through Alipay. The amount needs MarshalDecimal and the type MarshalEnum.
 */
public class AlipayTradeInfo implements KvmSerializable {

	/**
	 * Must keep the constructor's order: property i is named NAMES[i] and holds values[i].
	 */
	private static final String[] NAMES = { "Subject", "Body", "Amount", "UserId", "CinemaLinkId",
			"PhoneUserName", "AlipayType" };
	private final Object[] values;

	public AlipayTradeInfo(String subject, String body, BigDecimal amount, String userId, String cinemaLinkId,
			String phoneUserName, AlipayType alipayType) {
		values = new Object[] { subject, body, amount, userId, cinemaLinkId, phoneUserName, alipayType };
	}

	@Override
	public Object getProperty(int index) {
		// An index outside 0 to 6 throws ArrayIndexOutOfBoundsException.
		return values[index];
	}

	@Override
	public int getPropertyCount() {
		return NAMES.length;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.setName(NAMES[index]);
		// Index 2 is the BigDecimal amount and index 6 the AlipayType; the rest are strings.
		// Reordering NAMES or values means changing these two numbers too.
		info.setType(index == 2 ? BigDecimal.class : index == 6 ? AlipayType.class : String.class);
	}
}
