// Stand-in for the ksoap2 library, which no registry serves: writes values of a mapped class as text.
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public interface Marshal {
	void writeInstance(XmlSerializer writer, Object instance) throws IOException;

	void register(SoapSerializationEnvelope envelope);
}
