/*
 * Wraps an Android AsyncTask in a delegate so that a subclass's doInBackground may throw, with the
 * failure routed to exception handlers on the UI thread. Control methods such as cancel, get,
 * execute and getStatus forward to the delegate. When background work throws, the delegate records
 * the exception and cancels itself, so AsyncTask calls its onCancelled. That passes the exception
 * to onCancelled(Exception), which walks the handlers in insertion order until one reports it
 * handled. Handlers are registered in the delegate's onPreExecute, before the subclass's own
 * onPreExecute.
 */
package org.obnotra.util.async;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.LinkedHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.obnotra.util.ActivityUtil;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.ExceptionHandler;
import org.obnotra.webservice.InvocationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AsyncTaskEx<Params, Progress, Result> {

	/**
	 * Default logger instance.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger("AsyncTaskEx");

	/**
	 * Default cancellation exception.
	 */
	private static final CancellationException DEFAULT_CANCELLATION_EXCEPTION = new CancellationException("用户已取消操作");

	/**
	 * TO RECORD HANDLER.
	 */
	private final LinkedHashMap<Class<? extends Exception>, ExceptionHandler<? extends Exception>> handlers =
			new LinkedHashMap<Class<? extends Exception>, ExceptionHandler<? extends Exception>>();

	/**
	 * There is one delegate per instance, so like an AsyncTask, each AsyncTaskEx can be executed
	 * once.
	 */
	private final AsyncTaskDelegate asyncTaskDelegate = new AsyncTaskDelegate();

	/**
	 * Contextual object.
	 */
	private final Activity context;

	/**
	 * Uses the current activity as context.
	 */
	@Deprecated
	protected AsyncTaskEx() {
		this.context = ActivityUtil.getCurrentActivity();
	}

	protected AsyncTaskEx(Activity context) {
		this.context = context;
	}

	public final boolean isCancelled() {
		return this.asyncTaskDelegate.isCancelled();
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return this.asyncTaskDelegate.cancel(mayInterruptIfRunning);
	}

	public final Result get() throws InterruptedException, ExecutionException {
		return this.asyncTaskDelegate.get();
	}

	public final Result get(long timeout, TimeUnit unit) throws InterruptedException,
			ExecutionException, TimeoutException {
		return this.asyncTaskDelegate.get(timeout, unit);
	}

	public final AsyncTask.Status getStatus() {
		return this.asyncTaskDelegate.getStatus();
	}

	public final AsyncTaskEx<Params, Progress, Result> execute(Params... params) {
		this.asyncTaskDelegate.execute(params);
		return this;
	}

	protected abstract Result doInBackground(Params... params) throws Exception;

	protected final void publishProgress(Progress... values) {
		this.asyncTaskDelegate.publishProgressInternal(values);
	}

	/**
	 * Handlers are keyed by exception type. Adding a second handler for the same type replaces the
	 * first but keeps its place in iteration order.
	 */
	protected final void addExceptionHandler(ExceptionHandler<? extends Exception> handler) {
		handlers.put(handler.getExceptionType(), handler);
	}

	/**
	 * Never returns normally; the generic return type lets a caller write return error(...) in any
	 * method. Thrown in doInBackground, it is caught by the delegate and, with the default
	 * handlers, its message is shown in a dialog.
	 */
	protected final <T> T error(String message) throws CancellationException {
		LOGGER.warn("Task is cancelled, message: [{}]", message);
		throw new CancellationException(message);
	}

	protected final Activity getContext() {
		return context;
	}

	/**
	 * An override that skips super drops these defaults. For InvocationException, its cause is
	 * passed back into onCancelled, so the handler chain runs again on the cause.
	 */
	protected void onSetExceptionHandlers() {

		this.addExceptionHandler(new ExceptionHandler<CancellationException>() {

			@Override
			protected void handleInternal(Activity ctx, CancellationException e) {
				CommonMethod.showDialog(AsyncTaskEx.this.context, e.getMessage());
			}
		});
		this.addExceptionHandler(new ExceptionHandler<InvocationException>() {

			@Override
			protected void handleInternal(Activity ctx, InvocationException e) {
				AsyncTaskEx.this.onCancelled(e.getCause());
			}
		});
		this.addExceptionHandler(ExceptionHandler.NET_ERROR);
		this.addExceptionHandler(ExceptionHandler.DATA_ERROR);
		this.addExceptionHandler(ExceptionHandler.TIMEOUT);
	}

	protected void onPreExecute() {
		// NO OP.
	}

	protected void onPostExecute(Result result) {
		// NO OP.
	}

	protected void onProgressUpdate(Progress... values) {
		// NO OP.
	}

	protected void onCancelled(Exception e) {

		LOGGER.debug("Invoke the default exception handling operation");
		// Stops at the first handler whose handle returns true. If none does, the exception goes
		// no further.
		for (ExceptionHandler<? extends Exception> handler : handlers.values()) {
			if (handler.handle(context, e)) {
				break;
			}
		}
	}

	public final AsyncTask<Params, Progress, Result> toAsyncTask() {
		return this.asyncTaskDelegate;
	}

	private final class AsyncTaskDelegate extends AsyncTask<Params, Progress, Result> {

		private Exception exception;

		private void publishProgressInternal(Progress... values) {
			publishProgress(values);
		}

		@Override
		protected Result doInBackground(Params... params) {

			Result output = null;
			try {
				output = AsyncTaskEx.this.doInBackground(params);
				// Work that finishes after a cancel request becomes a failure through error, so
				// its result is discarded and onCancelled reports that CancellationException
				// instead of the default one.
				if (isCancelled()) {
					AsyncTaskEx.this.error("操作失败");
				}
			} catch (Exception e) {
				exception = e;
				cancel(false); // !invoke AsyncTaskDelegate#onCancelled().
				// Clearing output means no partial result is returned. A cancelled AsyncTask calls
				// onCancelled instead of onPostExecute.
				output = null;
			}
			return output;
		}

		@Override
		protected void onPreExecute() {

			// Handlers are built on the UI thread before the subclass hook. UNKNOWN is added only
			// when no handler is keyed by Exception.class, and because it is inserted last, it is
			// consulted last.
			AsyncTaskEx.this.onSetExceptionHandlers();
			if (!handlers.containsKey(Exception.class)) {
				AsyncTaskEx.this.addExceptionHandler(ExceptionHandler.UNKNOWN);
			}
			AsyncTaskEx.this.onPreExecute();
		}

		@Override
		protected void onPostExecute(Result result) {
			AsyncTaskEx.this.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Progress... values) {
			AsyncTaskEx.this.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {

			// A null exception means the task was cancelled from outside, for example from the
			// progress dialog, without throwing. In that case the shared default
			// CancellationException is reported.
			if (exception == null) {
				exception = DEFAULT_CANCELLATION_EXCEPTION; // Default.
			}
			AsyncTaskEx.this.onCancelled(exception);
		}
	}
}
