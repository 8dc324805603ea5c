package org.obnotra.object.complex;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * One operation the server runs once the payment is done: its name (e.g. "fixOrder") and its
 * "k=v&..." parameter string.
 */
public class PaymentOperation implements KvmSerializable {

	private static final String[] NAMES = { "OpName", "OpParams" };
	private String opName;
	private String opParams;

	public PaymentOperation(String opName, String opParams) {
		this.opName = opName;
		this.opParams = opParams;
	}

	@Override
	public Object getProperty(int index) {
		return index == 0 ? opName : opParams;
	}

	@Override
	public int getPropertyCount() {
		return NAMES.length;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.setName(NAMES[index]);
		info.setType(String.class);
	}
}
