package org.obnotra.object.complex;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * What to verify: the phone number or mail address, and an optional message (null sends nil).
 */
public class VerifyRequestInfo implements KvmSerializable {

	private static final String[] NAMES = { "Target", "Message" };
	private String target;
	private String message;

	public VerifyRequestInfo(String target, String message) {
		this.target = target;
		this.message = message;
	}

	@Override
	public Object getProperty(int index) {
		return index == 0 ? target : message;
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
