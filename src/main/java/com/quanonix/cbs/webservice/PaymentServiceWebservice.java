/*
 * Builds payment-service requests in which the caller passes the operation name, used both as the
 * request element name and as the SOAP action suffix. The token and payment-creation methods add
 * mappings for the data classes, marshals for the enums they send, and the caller's PropertyInfo
 * payload. The query methods send only a payment id and an optional flag. All of them go through
 * KsoapWebserviceUtil.callPaymentService and return the raw response object. The nested enums list
 * operation, payment and status codes; several pair each constant with a Chinese label and offer a
 * name-to-label lookup.
 */
package com.quanonix.cbs.webservice;

import java.io.IOException;
import java.util.List;

import org.obnotra.object.complex.MarshalDecimal;
import org.obnotra.object.complex.MarshalEnum;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class PaymentServiceWebservice {

	/**
	 * methodName must be the service's operation name, because it becomes both the element name
	 * and the action suffix; listClass must cover every data class inside pi.
	 */
	public static Object callRequestToken(String methodName,OperationType operationType,PropertyInfo pi, List<Class> listClass)
			throws IOException, XmlPullParserException {
		SoapObject Request = new SoapObject(KsoapWebserviceUtil.PSW_NAMESPACE, methodName);
		Request.addProperty("OperationsType", operationType);
		Request.addProperty(pi);
		SoapSerializationEnvelope envelope = KsoapWebserviceUtil.getSoapSerializationEnvelope(Request);
		for (Class singleClass : listClass) {
			envelope.addMapping(KsoapWebserviceUtil.PSW_NAMESPACE_DATA, singleClass.getSimpleName(), singleClass);
		}
		// Only OperationType gets an enum marshal here, matching the one enum this method adds
		// directly.
		MarshalEnum me = new MarshalEnum(OperationType.class);
		me.register(envelope);
		return KsoapWebserviceUtil.callPaymentService(envelope, methodName);
	}

	public static Object callCreatePayment(String methodName,String parameterToken,PropertyInfo parameterTradeInfo,Class serializableClass)
			throws IOException, XmlPullParserException {
		SoapObject Request = new SoapObject(KsoapWebserviceUtil.PSW_NAMESPACE, methodName);
		Request.addProperty("Token", parameterToken);
		// The payment type is always ALIPAY, whatever the caller passes.
		Request.addProperty("Type", PaymentType.ALIPAY);
		Request.addProperty(parameterTradeInfo);
		SoapSerializationEnvelope envelope = KsoapWebserviceUtil.getSoapSerializationEnvelope(Request);
		envelope.addMapping(KsoapWebserviceUtil.PSW_NAMESPACE_DATA, serializableClass.getSimpleName(), serializableClass);
		// The decimal marshal and the PaymentType and AlipayType enum marshals are all registered
		// on the same envelope; AlipayType is not added directly in this method.
		MarshalDecimal md = new MarshalDecimal();
		md.register(envelope);
		MarshalEnum me = new MarshalEnum(PaymentType.class);
		me.register(envelope);
		MarshalEnum me2 = new MarshalEnum(AlipayType.class);
		me2.register(envelope);
		return KsoapWebserviceUtil.callPaymentService(envelope, methodName);
	}

	public static Object callQueryPayment(String methodName, int paymentId) throws IOException,
			XmlPullParserException {
		SoapObject Request = new SoapObject(KsoapWebserviceUtil.PSW_NAMESPACE, methodName);
		// An int is a primitive ksoap2 writes natively, so no mapping or marshal is registered
		// before sending.
		Request.addProperty("PaymentId", paymentId);
		SoapSerializationEnvelope envelope = KsoapWebserviceUtil.getSoapSerializationEnvelope(Request);
		return KsoapWebserviceUtil.callPaymentService(envelope, methodName);
	}
	
	/**
	 * Body matches the three-argument callQueryPayment; only methodName decides which operation is
	 * called.
	 */
	public static Object callQueryPaymentForAll(String methodName, int paymentId,boolean requestResult) throws IOException,
			XmlPullParserException {
		SoapObject Request = new SoapObject(KsoapWebserviceUtil.PSW_NAMESPACE, methodName);
		Request.addProperty("PaymentId", paymentId);
		Request.addProperty("RequestResult", requestResult);
		SoapSerializationEnvelope envelope = KsoapWebserviceUtil.getSoapSerializationEnvelope(Request);
		return KsoapWebserviceUtil.callPaymentService(envelope, methodName);
	}
	
	/**
	 * Overload of callQueryPayment that also sends RequestResult; the two-argument form omits that
	 * element.
	 */
	public static Object callQueryPayment(String methodName, int paymentId,boolean requestResult) throws IOException,
			XmlPullParserException {
		SoapObject Request = new SoapObject(KsoapWebserviceUtil.PSW_NAMESPACE, methodName);
		Request.addProperty("PaymentId", paymentId);
		Request.addProperty("RequestResult", requestResult);
		SoapSerializationEnvelope envelope = KsoapWebserviceUtil.getSoapSerializationEnvelope(Request);
		return KsoapWebserviceUtil.callPaymentService(envelope, methodName);
	}
	
	/**
	 * 支付类型
	 */
	public enum PaymentType {
		ALIPAY, OTHER
	}

	/**
	 * 操作类型
	 */
	public enum OperationType {
		MEMBERCARD_CREATE,
		MEMBERCARD_CHARGE,
		FIX_CASH_ORDER,
		FIX_POS_CASH_HOLD,
		OTHER
	}

	/**
	 * Each constant carries a Chinese display label that getValue returns.
	 */
	public enum PayMethod {
		AlipaySecurity("支付宝安全支付"),
		AlipayWAP("支付宝网页支付"),;
		private final String svalue;
		PayMethod(String value)
		{
			svalue=value;
		}
		public String getValue()
		{
			return svalue;
		}
	};

	/**
	 * 支付宝支付方式
	 */
	public enum AlipayType {
		/**
		 * Values of this enum are serialized by the AlipayType marshal that callCreatePayment
		 * registers.
		 */
		SECURE_APP,WAP
	}

	/**
	 * 订单在外部支付平台的状态
	 */
	public enum ExternalOrderStatus {
		/** 订单已创建，尚未付款或付款后尚未收到通知 */
		ORDER_STARTED("订单已创建，尚未付款或付款后尚未收到通知"),
		/** 订单付款成功 */
		ORDER_SUCCESS("订单付款成功"),
		/** 订单付款超时 */
		ORDER_TIMEOUT("订单付款超时"),
		/** 订单正在申请关闭 */
		ORDER_CLOSING("订单正在申请关闭"),
		/** 订单已经关闭 */
		ORDER_CLOSED("订单已经关闭");
		/**
		 * Chinese description of the status, set once by the constructor.
		 */
		private final String value;
		public String getValue() {
			return value;
		}
		/**
		 * Scans the constants and compares each name to status, case-sensitively: "ORDER_SUCCESS"
		 * returns its label, while "order_success", an unknown name or null returns null.
		 */
		public static String getValue(String status) {
			String message = null;
			for (ExternalOrderStatus os : ExternalOrderStatus.values()) {
				if (os.toString().equals(status)) {
					message = os.getValue();
					break;
				}
			}
			return message;
		}
		private ExternalOrderStatus(String value) {
			this.value = value;
		}
	}
	/**
	 * 多项操作的状态
	 */
	public enum OperationsStatus {
		/** 待操作 */
		OPERATIONS_PENDING("就绪"),
		/** 操作成功 */
		OPERATIONS_SUCCESS("成功"),
		/** 操作失败 */
		OPERATIONS_FAILED("失败");
		private final String value;
		public String getValue() {
			return value;
		}
		/**
		 * Same name-to-label lookup as ExternalOrderStatus.getValue: unknown names and null give
		 * null.
		 */
		public static String getValue(String status) {
			String message = null;
			for (OperationsStatus os : OperationsStatus.values()) {
				if (os.toString().equals(status)) {
					message = os.getValue();
					break;
				}
			}
			return message;
		}
		private OperationsStatus(String value) {
			this.value = value;
		}
	}
	/**
	 * 操作状态
	 */
	public enum OperationStatus {
		/** 待操作 */
		OPERATION_READY("就绪"),
		/** 操作成功 */
		OPERATION_SUCCESS("成功"),
		/** 操作失败 */
		OPERATION_FAILED("失败"),
		/** 未知 */
		OPERATION_UNKNOWN("未知");
		private final String value;
		public String getValue() {
			return value;
		}
		/**
		 * Same lookup again, over the four OperationStatus constants.
		 */
		public static String getValue(String status) {
			String message = null;
			for (OperationStatus os : OperationStatus.values()) {
				if (os.toString().equals(status)) {
					message = os.getValue();
					break;
				}
			}
			return message;
		}
		private OperationStatus(String value) {
			this.value = value;
		}
	}
	
	/**
	 * Unlike the status enums above, this one and RefundStatus offer no static lookup by name.
	 */
	public enum TradeStatus {
		   /**  未付款交易超时关闭，或支付完成后全额退款 */
		   TRADE_CLOSED_OR_INVALID(""), 

		   /**  交易创建，等待买家付款 */
		    TRADE_PENDING(""),

		   /** 交易支付成功 */
		 TRADE_SUCCESS_OR_FINISHED("");
		   private final String value;
		   private TradeStatus(String value) {
				this.value = value;
			}
		   public String getValue()
			{
				return value;
			}
	}
	
	/**
	 * Each constant holds its label through the same constructor and getter as TradeStatus.
	 */
	public enum RefundStatus {
		   /** 无退款业务 */
			REFUND_NOT_EXIST(""),
		   /** 已申请退款 */
			REFUND_PENDING(""),
		   /** 退款成功 */
			REFUND_SUCCESS(""),
		   /** 退款异常 */
			REFUND_FAILED("");
		   private final String value;
		   private RefundStatus(String value) {
				this.value = value;
			}
		   public String getValue()
			{
				return value;
			}
	}
	
}
