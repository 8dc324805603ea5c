// Stand-in for the ksoap2 library, which no registry serves: posts a SOAP 1.1 envelope over HTTP and
// parses the answer into the envelope.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {
	private static final int TIMEOUT = 20000;
	private final String url;
	public boolean debug;
	public String requestDump;
	public String responseDump;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		XmlSerializer writer = factory.newSerializer();
		writer.setOutput(request, "UTF-8");
		envelope.write(writer);
		writer.flush();
		if (debug) {
			requestDump = request.toString("UTF-8");
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		connection.setRequestProperty("SOAPAction", soapAction);
		byte[] response;
		try {
			OutputStream os = connection.getOutputStream();
			request.writeTo(os);
			os.close();
			int code = connection.getResponseCode();
			InputStream is = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			response = is == null ? new byte[0] : is.readAllBytes();
			if (debug) {
				responseDump = new String(response, "UTF-8");
			}
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_INTERNAL_ERROR) {
				throw new IOException("HTTP request failed, HTTP status: " + code);
			}
		} finally {
			connection.disconnect();
		}
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(new ByteArrayInputStream(response), null);
		envelope.parse(parser);
	}
}
