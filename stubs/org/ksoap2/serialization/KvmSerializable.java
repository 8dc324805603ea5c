// Stand-in for the ksoap2 library, which no registry serves: a bean written as nested elements.
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {
	Object getProperty(int index);

	int getPropertyCount();

	/** Sets at least info.name for the property at index. */
	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
