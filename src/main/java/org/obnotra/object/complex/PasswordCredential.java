/*
 * Adds a second ksoap2 property, the password, to the identifier that UserCredential already
 * exposes.
 */
package org.obnotra.object.complex;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/**
 * An identifier with its password; written as Identifier then Password.
 */
public class PasswordCredential extends UserCredential {

	private String password;

	public PasswordCredential(String identifier, String password) {
		super(identifier);
		this.password = password;
	}

	@Override
	public Object getProperty(int index) {
		// Index 0 goes to UserCredential, which returns the identifier for any index; only index 1
		// is answered here.
		return index == 1 ? password : super.getProperty(index);
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// The parent sets the name Identifier and the type String for every index; index 1 only
		// replaces the name, so its type stays String.
		super.getPropertyInfo(index, properties, info);
		if (index == 1) {
			info.setName("Password");
		}
	}
}
