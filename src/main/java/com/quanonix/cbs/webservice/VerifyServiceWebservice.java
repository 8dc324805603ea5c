/*
 * Sends the verify service's RequestVerify operation. The method adds the verify type and a
 * caller-built PropertyInfo, and maps argClass in the verify data namespace. It registers a
 * MarshalEnum for VerifyRequestType, posts through KsoapWebserviceUtil.callVerifyService, and
 * returns the raw response object.
 */
package com.quanonix.cbs.webservice;

import java.io.IOException;

import org.obnotra.object.complex.MarshalEnum;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class VerifyServiceWebservice {

	/**
	 * argClass must be the class of pi's value, since its simple name becomes the mapped XML type
	 * name.
	 */
	public static Object callRequestVerify(VerifyRequestType verifyType,PropertyInfo pi,Class<?> argClass)
			throws IOException, XmlPullParserException {
		SoapObject Request=new SoapObject(KsoapWebserviceUtil.VSW_NAMESPACE, "RequestVerify");
		Request.addProperty("VerifyType", verifyType);
		Request.addProperty(pi);
		SoapSerializationEnvelope envelope = KsoapWebserviceUtil.getSoapSerializationEnvelope(Request);
		envelope.addMapping(KsoapWebserviceUtil.VSW_NAMESPACE_DATA,argClass.getSimpleName(),argClass);	
		MarshalEnum me = new MarshalEnum(VerifyServiceWebservice.VerifyRequestType.class);
		me.register(envelope);
		return KsoapWebserviceUtil.callVerifyService(envelope, "RequestVerify");
	}
	
	/**
	 * 获取验证的类型
	 */
	public enum VerifyRequestType {
		/**
		 * Only these two verification channels can be sent as VerifyType.
		 */
		PHONE,EMAIL;
	}
}
