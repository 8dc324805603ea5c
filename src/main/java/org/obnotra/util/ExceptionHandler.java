/*
 * Maps exception types to toasts: each handler reads its exception class from its own type
 * argument, and handle() shows its message only when the exception is an instance of that class.
 * Callers can try the handlers in DEFAULTS in turn until one returns true.
 */
package org.obnotra.util;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;

import org.xmlpull.v1.XmlPullParserException;

import android.app.Activity;

/**
 * Handles one type of exception, given by the type argument of the subclass.
 */
public abstract class ExceptionHandler<T extends Exception> {

	public static final ExceptionHandler<IOException> NET_ERROR = new ExceptionHandler<IOException>() {
		@Override
		protected void handleInternal(Activity ctx, IOException e) {
			CommonMethod.showToast(ctx, "网络连接失败，请检查网络", "long");
		}
	};

	public static final ExceptionHandler<XmlPullParserException> DATA_ERROR = new ExceptionHandler<XmlPullParserException>() {
		@Override
		protected void handleInternal(Activity ctx, XmlPullParserException e) {
			CommonMethod.showToast(ctx, "数据解析错误", "long");
		}
	};

	public static final ExceptionHandler<SocketTimeoutException> TIMEOUT = new ExceptionHandler<SocketTimeoutException>() {
		@Override
		protected void handleInternal(Activity ctx, SocketTimeoutException e) {
			CommonMethod.showToast(ctx, "网络连接超时，请稍后再试", "long");
		}
	};

	/**
	 * Matches every Exception, and is left out of DEFAULTS.
	 */
	public static final ExceptionHandler<Exception> UNKNOWN = new ExceptionHandler<Exception>() {
		@Override
		protected void handleInternal(Activity ctx, Exception e) {
			CommonMethod.showToast(ctx, "操作失败，请稍后再试", "long");
		}
	};

	/** Timeouts come before other network errors, which they are a kind of. */
	@SuppressWarnings("rawtypes")
	public static final ExceptionHandler[] DEFAULTS = { TIMEOUT, NET_ERROR, DATA_ERROR };

	private final Class<? extends Exception> exceptionType;

	@SuppressWarnings("unchecked")
	protected ExceptionHandler() {
		// The subclass must extend ExceptionHandler directly with a concrete class as its
		// argument, as the anonymous constants do; otherwise the cast to ParameterizedType or to
		// Class fails here.
		Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		exceptionType = (Class<? extends Exception>) type;
	}

	public Class<? extends Exception> getExceptionType() {
		return exceptionType;
	}

	/**
	 * @return true when the exception is of this handler's type and was handled
	 */
	@SuppressWarnings("unchecked")
	public boolean handle(Activity ctx, Exception e) {
		// isInstance also accepts subclasses: a SocketTimeoutException given to NET_ERROR makes it
		// return true.
		if (!exceptionType.isInstance(e)) {
			return false;
		}
		handleInternal(ctx, (T) e);
		return true;
	}

	protected abstract void handleInternal(Activity ctx, T e);
}
