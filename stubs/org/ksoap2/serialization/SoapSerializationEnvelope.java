// Stand-in for the ksoap2 library, which no registry serves: SOAP 1.1 envelope that writes the request
// SoapObject (beans, mapped types and nulls as nested elements) and reads the response into
// SoapObject / SoapPrimitive trees.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/**
	 * Nothing in this stub reads this flag, so it changes no output. In ksoap2 it switches how the
	 * body's namespaces are written for .NET services.
	 */
	public boolean dotNet;
	/** class -> {namespace, type name}, and its marshal if any */
	private final Map<Class<?>, String[]> types = new HashMap<Class<?>, String[]>();
	private final Map<Class<?>, Marshal> marshals = new HashMap<Class<?>, Marshal>();
	private int prefixes;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public void addMapping(String namespace, String name, Class clazz) {
		types.put(clazz, new String[] { namespace, name });
	}

	public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
		addMapping(namespace, name, clazz);
		marshals.put(clazz, marshal);
	}

	/** The first child of the Body's response element, or null. */
	public Object getResponse() {
		SoapObject body = (SoapObject) bodyIn;
		return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
	}

	@Override
	public void write(XmlSerializer w) throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		prefixes = 0;
		w.startDocument("UTF-8", null);
		w.setPrefix("i", XSI);
		w.setPrefix("v", ENV);
		w.startTag(ENV, "Envelope");
		w.startTag(ENV, "Body");
		w.setPrefix("", request.getNamespace());
		w.startTag(request.getNamespace(), request.getName());
		for (int i = 0; i < request.getPropertyCount(); i++) {
			writeElement(w, request.getNamespace(), request.getPropertyName(i), request.getProperty(i));
		}
		w.endTag(request.getNamespace(), request.getName());
		w.endTag(ENV, "Body");
		w.endTag(ENV, "Envelope");
		w.endDocument();
	}

	private void writeElement(XmlSerializer w, String ns, String name, Object value) throws IOException {
		String[] type = value == null ? null : types.get(value.getClass());
		String prefix = "n" + prefixes;
		if (type != null) {
			prefixes++;
			w.setPrefix(prefix, type[0]);
		}
		w.startTag(ns, name);
		if (value == null) {
			w.attribute(XSI, "nil", "true");
		} else if (type != null) {
			w.attribute(XSI, "type", prefix + ":" + type[1]);
		}
		Marshal marshal = value == null ? null : marshals.get(value.getClass());
		if (marshal != null) {
			marshal.writeInstance(w, value);
		} else if (value instanceof KvmSerializable) {
			KvmSerializable bean = (KvmSerializable) value;
			for (int i = 0; i < bean.getPropertyCount(); i++) {
				PropertyInfo info = new PropertyInfo();
				bean.getPropertyInfo(i, null, info);
				writeElement(w, type != null ? type[0] : ns, info.name, bean.getProperty(i));
			}
		} else if (value != null) {
			w.text(value.toString());
		}
		w.endTag(ns, name);
	}

	@Override
	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		p.nextTag();
		p.require(XmlPullParser.START_TAG, ENV, "Envelope");
		p.nextTag();
		if ("Header".equals(p.getName())) {
			readElement(p);
			p.nextTag();
		}
		p.require(XmlPullParser.START_TAG, ENV, "Body");
		p.nextTag();
		boolean fault = "Fault".equals(p.getName());
		Object body = readElement(p);
		// In this stub a fault throws here, from parse, as a plain IOException carrying the
		// faultstring. ksoap2 instead keeps a SoapFault in bodyIn and throws it from getResponse.
		if (fault) {
			throw new IOException("SOAP fault: " + ((SoapObject) body).getProperty("faultstring"));
		}
		bodyIn = body;
	}

	/** Element with children -> SoapObject, text -> SoapPrimitive, nil -> null, empty -> empty SoapObject. */
	private Object readElement(XmlPullParser p) throws IOException, XmlPullParserException {
		String nil = p.getAttributeValue(XSI, "nil");
		if (nil == null) {
			nil = p.getAttributeValue(XSI, "null");
		}
		// Mappings and marshals play no part in reading, so mapped classes never come back from a
		// response. ksoap2 builds them from the elements' xsi:type.
		SoapObject object = new SoapObject(p.getNamespace(), p.getName());
		boolean children = false;
		StringBuilder text = new StringBuilder();
		while (p.next() != XmlPullParser.END_TAG) {
			if (p.getEventType() == XmlPullParser.START_TAG) {
				children = true;
				String name = p.getName();
				object.addProperty(name, readElement(p));
			} else if (p.getEventType() == XmlPullParser.TEXT) {
				text.append(p.getText());
			}
		}
		if ("true".equals(nil)) {
			return null;
		}
		return children || text.length() == 0 ? object : new SoapPrimitive(text.toString());
	}
}
