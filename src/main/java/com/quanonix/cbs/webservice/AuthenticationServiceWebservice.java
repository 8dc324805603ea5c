/*
 * Builds and sends the requests for three authentication-service operations, each named after the
 * operation it calls. Each method creates a SoapObject in the ASW namespace, adds a credential
 * type and a caller-built PropertyInfo, and wraps it in the envelope from
 * KsoapWebserviceUtil.getSoapSerializationEnvelope. It then maps data classes in the ASW data
 * namespace and registers a MarshalEnum for UserCredentialType on that envelope. Finally it posts
 * through callAuthenticationService and returns whatever envelope.getResponse() produced, which
 * the caller must cast.
 */
package com.quanonix.cbs.webservice;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.obnotra.object.complex.MarshalEnum;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class AuthenticationServiceWebservice {

	/**
	 * The caller supplies the credential payload as a ready PropertyInfo; its name, value and type
	 * decide the second element, and argClass must be the class of that value so the envelope can
	 * map it.
	 */
	public static Object callAuthenticate(UserCredentialType userCredentialType,PropertyInfo pi,Class<?> argClass)
			throws IOException, XmlPullParserException {
		SoapObject Request=new SoapObject(KsoapWebserviceUtil.ASW_NAMESPACE, "Authenticate");
		Request.addProperty("CredentialType", userCredentialType);
		// ksoap2 writes properties in insertion order, so the body carries CredentialType first
		// and then the payload.
		Request.addProperty(pi);
		SoapSerializationEnvelope envelope = KsoapWebserviceUtil.getSoapSerializationEnvelope(Request);
		// The XML type name is the class's simple name, so a class named UserInfo maps to UserInfo
		// in the data namespace; it must match the service's type name.
		envelope.addMapping(KsoapWebserviceUtil.ASW_NAMESPACE_DATA,argClass.getSimpleName(),argClass);	
		// Registration needs the finished envelope, so it comes after getSoapSerializationEnvelope
		// and before the call that serializes the request.
		MarshalEnum me = new MarshalEnum(AuthenticationServiceWebservice.UserCredentialType.class);
		me.register(envelope);
		return KsoapWebserviceUtil.callAuthenticationService(envelope, "Authenticate");
	}
	
	/**
	 * Sends two credential pairs, the raw one first and the new one second, in that element order;
	 * listClass lists every data class either payload needs.
	 */
	public static Object callAssociate(UserCredentialType rawCredentialType,PropertyInfo rawCredentialPi,UserCredentialType newCredentialType,PropertyInfo newCredentialPi, List<Class> listClass)
			throws IOException, XmlPullParserException {
		SoapObject Request=new SoapObject(KsoapWebserviceUtil.ASW_NAMESPACE, "Associate");
		Request.addProperty("RawCredentialType", rawCredentialType);
		Request.addProperty(rawCredentialPi);
		Request.addProperty("NewCredentialType", newCredentialType);
		Request.addProperty(newCredentialPi);
		SoapSerializationEnvelope envelope = KsoapWebserviceUtil.getSoapSerializationEnvelope(Request);
		// Adds one mapping per class; an empty list adds none, which only works if neither payload
		// needs a mapped type.
		for (Class singleClass : listClass) {
			envelope.addMapping(KsoapWebserviceUtil.ASW_NAMESPACE_DATA, singleClass.getSimpleName(),singleClass);
		}
		MarshalEnum me = new MarshalEnum(AuthenticationServiceWebservice.UserCredentialType.class);
		me.register(envelope);
		return KsoapWebserviceUtil.callAuthenticationService(envelope, "Associate");
	}
	
	/**
	 * Same request shape as callAuthenticate, differing only in the operation name used for the
	 * element and the SOAP action.
	 */
	public static Object callQueryAssociatedCredentials(UserCredentialType userCredentialType,PropertyInfo pi,Class<?> argClass)
			throws IOException, XmlPullParserException {
		SoapObject Request=new SoapObject(KsoapWebserviceUtil.ASW_NAMESPACE, "QueryAssociatedCredentials");
		Request.addProperty("CredentialType", userCredentialType);
		Request.addProperty(pi);
		SoapSerializationEnvelope envelope = KsoapWebserviceUtil.getSoapSerializationEnvelope(Request);
		envelope.addMapping(KsoapWebserviceUtil.ASW_NAMESPACE_DATA,argClass.getSimpleName(),argClass);	
		MarshalEnum me = new MarshalEnum(AuthenticationServiceWebservice.UserCredentialType.class);
		me.register(envelope);
		return KsoapWebserviceUtil.callAuthenticationService(envelope, "QueryAssociatedCredentials");
	}
	
	/**
	 * 使用的身份信息类型
	 */
	public enum UserCredentialType implements Serializable {
		/** 网戏帐号 */
		AUTH_ID, 
		/** 网戏帐号兼容 */
		GWACCOUNT, 
		/** 手机号 */
		PHONE, 
		/** 邮箱地址 */
		EMAIL,
		/** 新浪微博认证 */
		OAUTH_SINA,
		/** 腾讯微博认证*/
		OAUTH_TENCENT
	}
	
}
