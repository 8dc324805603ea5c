/*
 * ksoap2 marshaller for a single enum type, which is chosen at construction. The constant is
 * written as text under a type named after the enum.
 */
package org.obnotra.object.complex;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlSerializer;

import com.quanonix.cbs.webservice.KsoapWebserviceUtil;

/**
 * Writes the constants of one enum as their names, typed in the service's data namespace.
 */
public class MarshalEnum implements Marshal {

	private final Class<? extends Enum> enumClass;

	public MarshalEnum(Class<? extends Enum> enumClass) {
		this.enumClass = enumClass;
	}

	@Override
	public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
		// Uses name(), not toString(), so a constant whose toString is overridden is still written
		// as declared.
		writer.text(((Enum<?>) instance).name());
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		// The XML type name is the simple class name, e.g. a nested AlipayType registers as
		// AlipayType in PSW_NAMESPACE_DATA.
		envelope.addMapping(KsoapWebserviceUtil.PSW_NAMESPACE_DATA, enumClass.getSimpleName(), enumClass, this);
	}
}
