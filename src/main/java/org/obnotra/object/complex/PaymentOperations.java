/*
 * A Vector of PaymentOperation items that ksoap2 can serialize, with one property per element.
 */
package org.obnotra.object.complex;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * The list of operations, written as one PaymentOperation element per item, in order.
 */
public class PaymentOperations extends Vector<PaymentOperation> implements KvmSerializable {

	private static final long serialVersionUID = 4212855710254917211L;

	@Override
	public Object getProperty(int index) {
		return get(index);
	}

	@Override
	public int getPropertyCount() {
		return size();
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Every index gets the same name and type, so the SOAP output repeats a PaymentOperation
		// element once per entry, in Vector order.
		info.setName("PaymentOperation");
		info.setType(PaymentOperation.class);
	}
}
