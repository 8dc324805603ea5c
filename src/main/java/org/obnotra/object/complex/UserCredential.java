/*
 * ksoap2 serializable credential that holds a single property, the identifier.
 */
package org.obnotra.object.complex;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * An identifier-only credential (AUTH_ID or OAuth id), sent as the SOAP "Credential" element.
 */
public class UserCredential implements KvmSerializable {

	private String identifier;

	public UserCredential(String identifier) {
		this.identifier = identifier;
	}

	@Override
	public Object getProperty(int index) {
		// The index is ignored because the count is 1. PasswordCredential depends on this: it
		// passes only index 0 up to this method.
		return identifier;
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.setName("Identifier");
		info.setType(String.class);
	}
}
