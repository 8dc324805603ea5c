// Stand-in for the ksoap2 library, which no registry serves: an element with ordered child properties.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	private final String namespace;
	private final String name;
	private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		// The property's type stays unset here, while ksoap2 sets it from the value's class, or to
		// Object when the value is null.
		PropertyInfo pi = new PropertyInfo();
		pi.setName(name);
		pi.setValue(value);
		return addProperty(pi);
	}

	public SoapObject addProperty(PropertyInfo pi) {
		properties.add(pi);
		return this;
	}

	/** The first property of that name; an unknown name throws, as in ksoap2. */
	public Object getProperty(String name) {
		for (PropertyInfo pi : properties) {
			if (name.equals(pi.getName())) {
				return pi.getValue();
			}
		}
		throw new RuntimeException("illegal property: " + name);
	}

	public Object getProperty(int index) {
		return properties.get(index).getValue();
	}

	public String getPropertyName(int index) {
		return properties.get(index).getName();
	}

	public int getPropertyCount() {
		return properties.size();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (PropertyInfo pi : properties) {
			sb.append(pi.getName()).append('=').append(pi.getValue()).append("; ");
		}
		return sb.append('}').toString();
	}
}
