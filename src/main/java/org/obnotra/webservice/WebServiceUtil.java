package org.obnotra.webservice;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * Utility to facilitate call to the Web Service and hide the implements of SOAP2
 *
 */
public final class WebServiceUtil
{
	/**
	 * The static finals below are resolved and decrypted once, when this class is first used.
	 * Configuration changes need a process restart to take effect.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(WebServiceUtil.class);
	
    /** the soap version, default is VER11 */
	private static final int SOAP_VERSION = Configure.getSoapVersion();
    /** the default namespace on Web Service server */
    private static final String DEFAULT_NAMESPACE = Configure.getNamespace();
    /** the default service Url, default is the domain of Web Service Server */
	private static final String DEFAULT_SERVICE_URL = Configure.getServiceURL();
    /** the namespace for the phone service */
    private static final String PHONE_NAMESPACE = Configure.getNamespacePhone();
    /** the service Url for the phone service */
	private static final String PHONE_SERVICE_URL = Configure.getServiceURLPhone();

	private WebServiceUtil()
	{
		throw new AssertionError("Should not instantiate a utility class.");
	}

	/**
	 * Wrap the MethodCall and fire the web service call
	 * @param argMethodName the method name
	 * @param argParams the request parameters 
	 * @return the web service response
	 */
	public static Object callWebService(final String argMethodName, final Map<String, String> argParams ) throws IOException, XmlPullParserException
	{
		return getWebServiceResponse(argMethodName, argParams);
	}

    /**
     * Make a call to the Web Service
     * @param argMethodName Method name for the Web Service Method
     * @param argParams parameter to put to the call
     * @return the web service response
     */
    static Object getWebServiceResponse(final String argMethodName, final Map<String, ?> argParams) throws IOException, XmlPullParserException
    {
        // A missing URL key becomes "!key!", so new URL throws MalformedURLException, an
        // IOException, on each call.
        return getWebServiceResponse(new URL(DEFAULT_SERVICE_URL), DEFAULT_NAMESPACE, argMethodName, argParams);
    }
    
    /**
	 * Wrap the MethodCall and fire the phone web service call
	 * @param argMethodName the method name
	 * @param argParams the request parameters 
	 * @return the web service response
	 */
	public static Object callWebServicePhone(final String argMethodName, final Map<String, String> argParams ) throws IOException, XmlPullParserException
	{
		return getWebServiceResponsePhone(argMethodName, argParams);
	}

    /**
     * Make a call to the phone Web Service
     * @param argMethodName Method name for the Web Service Method
     * @param argParams parameter to put to the call
     * @return the web service response
     */
    static Object getWebServiceResponsePhone(final String argMethodName, final Map<String, ?> argParams) throws IOException, XmlPullParserException
    {
        return getWebServiceResponse(new URL(PHONE_SERVICE_URL), PHONE_NAMESPACE, argMethodName, argParams);
    }

    /**
     * Make a call to the Web Service
     * @param argServiceUrl The URL for the Web Service
     * @param argNamespace namespace of the Web Service, e.g. [b]http://tempuri.org/[/b] 
     * @param argMethodName Method name for the Web Service Method
     * @param argParams parameter to put to the call
     * @return the web service response
     */
    static Object getWebServiceResponse(final URL argServiceUrl, final String argNamespace, final String argMethodName, final Map<String, ?> argParams) throws IOException, XmlPullParserException
    {
        final Object response;

        // create the transport
		final HttpTransportSE transport = new HttpTransportSE(argServiceUrl.toString());
		
		// build the request object
		final SoapObject callingMethod = new SoapObject(argNamespace, argMethodName);

		// A null map throws NullPointerException here. Properties are added in the map's iteration
		// order.
		final Set<? extends Entry<String, ?>> entrySet = argParams.entrySet();
		for (Entry<String, ?> entry : entrySet)
		{
            callingMethod.addProperty(entry.getKey(), entry.getValue());						
		}
		
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SOAP_VERSION);
		// Makes ksoap2 serialize the request in the form .NET services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(callingMethod);
		final String soapAction;
		// Avoids a doubled slash. For example, "urn:ns/" + "Add" and "urn:ns" + "Add" both give
		// "urn:ns/Add".
		if(argNamespace.endsWith("/")){
			soapAction = argNamespace + argMethodName;
		}else{
			soapAction = argNamespace + "/" + argMethodName;
		}
		
		// getRawString returns "!release!" only when the bundle has no "release" key. So tracing
		// happens only when that key is absent, whatever its value would be.
		if ("!release!".equals(Configure.ConfigureLoader.getRawString("release"))){
			// trace the call if not in release mode
			LOGGER.trace("Call WebService [[{}]{}]", argMethodName, mapToString(argParams));
		}
		// do the request and return the response from the request
		try{
			transport.call(soapAction, envelope);
			response = envelope.getResponse();
		} catch (XmlPullParserException ex) {
			// Failures are rethrown unchanged and are not wrapped in InvocationException.
			throw ex;
		}catch (IOException ex){
			throw ex;
		}
		
        return response;
    }

	/**
	 * Each entry is prefixed with ", " and the first two characters are dropped afterwards. For
	 * example, {a=1, b=2} gives ", a=1, b=2", which becomes "a=1, b=2". An empty map gives "".
	 */
	private static String mapToString(final Map<?, ?> map){
		if (!map.isEmpty()){
			final StringBuilder sb = new StringBuilder();
			Set<? extends Entry<?, ?>> entrySet = map.entrySet();
			for (Entry<?, ?> entry : entrySet)
			{
				sb.append(", ");
				sb.append(entry.getKey()).append("=").append(entry.getValue());
			}
	        if (sb.length() > 0){
	            return sb.substring(2);
	        }
		}
        return "";
	}

}
