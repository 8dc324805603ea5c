// Stand-in for the ksoap2 library, which no registry serves: the SOAP envelope base class.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public final int version;
	public Object bodyIn;
	public Object bodyOut;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** Writes the whole request envelope. */
	public abstract void write(XmlSerializer writer) throws IOException;

	/** Reads the whole response envelope into bodyIn. */
	public abstract void parse(XmlPullParser parser) throws IOException, XmlPullParserException;
}
