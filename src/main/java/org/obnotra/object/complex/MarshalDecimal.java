/*
 * ksoap2 marshaller that writes BigDecimal values as XML Schema decimal text once register has
 * added it to an envelope.
 */
package org.obnotra.object.complex;

import java.io.IOException;
import java.math.BigDecimal;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes BigDecimal values as xsd:decimal text.
 */
public class MarshalDecimal implements Marshal {

	@Override
	public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
		// toPlainString avoids exponent notation, e.g. new BigDecimal("1E+3") is written as 1000,
		// not 1E+3.
		writer.text(((BigDecimal) instance).toPlainString());
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping("http://www.w3.org/2001/XMLSchema", "decimal", BigDecimal.class, this);
	}
}
