package org.obnotra.alipay;

/**
 * Outcome of a payment status query (see PaymentHelper.qryPaymentStatus).
 */
public interface PaymentCallback {

	/** Paid and every operation done; result is the InternalOrderInfo SoapObject. */
	void qryCallbackByOpSuccess(Object result);

	/** The operations failed or the trade closed, and the money was refunded. */
	void qryCallbackByRfSuccess(Object result);

	/** The operations failed or the trade closed, and no refund was made. */
	void qryCallbackByRfFailed(Object result);

	/** Any other state, e.g. a trade still waiting for payment. */
	void qryCallbackByUnkown(Object result);
}
