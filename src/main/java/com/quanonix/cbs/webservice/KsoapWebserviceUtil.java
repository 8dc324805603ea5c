/*
 * Holds the endpoint URLs, SOAP action prefixes and namespaces for the payment, authentication and
 * verify services, and sends an envelope to one of them. The three call methods share one path: a
 * fresh HttpTransportSE for the service URL, debug on so the raw request and response can be
 * trace-logged, an action of prefix plus method name, then envelope.getResponse().
 * getSoapSerializationEnvelope builds the envelope that the service classes fill before calling.
 * The remaining helpers join a String map into key=value pairs separated by &, optionally MD5-hash
 * that string, or seed a map with the configured user id and password.
 */
package com.quanonix.cbs.webservice;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.obnotra.webservice.Configure;
import org.obnotra.webservice.WebService;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

public class KsoapWebserviceUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger(KsoapWebserviceUtil.class.getSimpleName());
	/**
	 * Read once when the class loads; the URL fields below are concatenated at that moment, so
	 * reassigning this field later does not change them.
	 */
	public static String URL_IP = Configure.getServiceURLKsoap();
	/**
	 * Plain concatenation, so the base must end with a separator: a base ending in "/" yields
	 * ".../PaymentService.svc".
	 */
	public static String PSW_URL = URL_IP + "PaymentService.svc";

	public static String PSW_NAMESPACE = "http://service.ticketing.example/ticketing/mobile";
	public static String PSW_SOAP_ACTION = "http://service.ticketing.example/ticketing/mobile/IPaymentService/";
	public static String PSW_NAMESPACE_DATA = "http://service.ticketing.example/ticketing/mobile/data";

	public static String ASW_URL = URL_IP + "AuthenticationService.svc";
	public static String ASW_SOAP_ACTION = "http://service.ticketing.example/ticketing/mobile/AuthenticationService/";
	public static String ASW_NAMESPACE = "http://service.ticketing.example/ticketing/mobile";
	public static String ASW_NAMESPACE_DATA = "http://service.ticketing.example/ticketing/mobile/data";

	public static String VSF_URL = URL_IP + "VerifyService.svc";
	public static String VSF_SOAP_ACTION = "http://service.ticketing.example/ticketing/mobile/VerifyService/";
	public static String VSW_NAMESPACE = "http://service.ticketing.example/ticketing/mobile";
	public static String VSW_NAMESPACE_DATA = "http://service.ticketing.example/ticketing/mobile/data";
	
	// ======PaymentService===============================
	public static Object callPaymentService(SoapSerializationEnvelope envelope, String methodName)
			throws IOException, XmlPullParserException {
		// A new transport per call means no connection state is shared between calls or threads
		// through this class.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(PSW_URL);
		// ksoap2 only fills requestDump and responseDump when debug is on; without it the two
		// trace lines below would log null.
		androidHttpTransport.debug = true;
		// The action is the prefix plus the operation name, so methodName "QueryPayment" gives
		// PSW_SOAP_ACTION followed by QueryPayment; call sends the request and parses the reply
		// back into the same envelope.
		androidHttpTransport.call(PSW_SOAP_ACTION + methodName, envelope);
		LOGGER.trace("Call PaymentService [[{}]{}]", methodName, androidHttpTransport.requestDump);
		LOGGER.trace("Response PaymentService [[{}]{}]", methodName, androidHttpTransport.responseDump);
		// Returns the first property of the parsed body; a SOAP fault is thrown as SoapFault,
		// which is an IOException.
		Object resultSoapObject = envelope.getResponse();
		return resultSoapObject;
	}

	// ======AuthenticationService=============================
	public static Object callAuthenticationService(SoapSerializationEnvelope envelope, String methodName)
			throws IOException, XmlPullParserException {
		// Same sequence as callPaymentService, but with the authentication URL and action prefix.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(ASW_URL);
		androidHttpTransport.debug = true;
		androidHttpTransport.call(ASW_SOAP_ACTION + methodName, envelope);
		LOGGER.trace("Call AuthenticationService [[{}]{}]", methodName, androidHttpTransport.requestDump);
		LOGGER.trace("Response AuthenticationService [[{}]{}]", methodName, androidHttpTransport.responseDump);
		Object resultSoapObject = envelope.getResponse();
		return resultSoapObject;
	}

	// ======VerifyService===============================
	public static Object callVerifyService(SoapSerializationEnvelope envelope, String methodName)
			throws IOException, XmlPullParserException {
		// Same sequence again, using the VSF URL and action prefix.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(VSF_URL);
		androidHttpTransport.debug = true;
		androidHttpTransport.call(VSF_SOAP_ACTION + methodName, envelope);
		LOGGER.trace("Call VerifyService [[{}]{}]", methodName, androidHttpTransport.requestDump);
		LOGGER.trace("Response VerifyService [[{}]{}]", methodName, androidHttpTransport.responseDump);
		Object resultSoapObject = envelope.getResponse();
		return resultSoapObject;
	}

	// ====基础元素==只是存放一些东西=========================
	public static SoapSerializationEnvelope getSoapSerializationEnvelope(SoapObject Request) {
		// SOAP 1.1; dotNet = true makes ksoap2 write the request in the form .NET services expect.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		// The request becomes the body now, but callers still add mappings and marshals to this
		// envelope before it is sent.
		envelope.setOutputSoapObject(Request);
		return envelope;
	}
	//对参数生成MD5校验值
	public static String gernerateCheckValueKsoap(Map<String, String> argParams) {
		StringBuilder sb = new StringBuilder();
		// Pairs come out in the map's iteration order; with the HashMap from
		// createParameterMapKsoap that order is unspecified, and both the string and its hash
		// depend on it.
		for (Map.Entry<String, String> param : argParams.entrySet()) {
			sb.append(param.getKey()).append("=").append(param.getValue());
			sb.append("&");
		}
		// Strips the trailing & so that {a=1, b=2} gives "a=1&b=2"; an empty map leaves no &,
		// lastIndexOf returns -1, and deleteCharAt throws StringIndexOutOfBoundsException.
		sb.deleteCharAt(sb.lastIndexOf("&"));
		// The joined string, not the map, is what WebService.md5Hash receives.
		String md5Hash = WebService.md5Hash(sb.toString());
		return md5Hash;
	}
	//生成提交用的参数字符串
	public static String gernerateParameterStrKsoap(Map<String, String> argParams) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> param : argParams.entrySet()) {
			sb.append(param.getKey()).append("=").append(param.getValue());
			sb.append("&");
		}
		// Same trailing-& removal, with the same exception on an empty map.
		sb.deleteCharAt(sb.lastIndexOf("&"));
		return sb.toString();
	}

	//主要放了 一个 该微CN应用的用户名和密码
	public static Map<String, String> createParameterMapKsoap() {
		// A new mutable map on each call, so callers can add their own parameters before joining
		// or hashing it.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("userId", Configure.getUserId());
		parameters.put("userPass", Configure.getUserPass());
		return parameters;
	}
	
}
