package org.obnotra.util.extend;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import org.obnotra.util.ActivityUtil;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.Config;
import org.obnotra.util.ExceptionHandler;
import org.obnotra.webservice.InvocationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TabActivity base that registers a broadcast receiver for the activity's lifetime. It marks
 * itself current on each lifecycle step and sends an InvocationException from the Ex hooks to
 * ExceptionHandler.DEFAULTS. Subclasses extend the Ex hooks, not the lifecycle methods.
 */
public class TabActivityEx extends TabActivity {

	private static final Logger LOGGER = LoggerFactory.getLogger("" + TabActivityEx.class.getSimpleName());
	
	private BroadcastReceiver broadcastReceiver;
	
	/**
	 * register a broadcast receiver
	 */
	private void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		String[] dis = obtainInterestActions();
		// Null or empty action list: the receiver is never obtained, so broadcastReceiver stays
		// null and onDestroy unregisters nothing.
		if (dis == null || dis.length == 0) {
			LOGGER.debug("Setting a null or empty interesting action, disable broadcast receiving.");
		} else {
			// obtainBroadcastReceiver is called only here, once per onCreate.
			broadcastReceiver = obtainBroadcastReceiver();
			if (broadcastReceiver != null) {
				for (String action : dis) {
					filter.addAction(action);
				}
				this.registerReceiver(broadcastReceiver, filter);
			} else {
				LOGGER.debug("Setting a null broadcast receiver, disable broadcast receiving.");
			}
		}
	}
	
	/**
	 * unregister a broadcast receiver
	 */
	private void unregisterBroadcastReceiver() {
		// Null exactly when registration was skipped, so only a registered receiver is
		// unregistered.
		if (broadcastReceiver != null) {
			this.unregisterReceiver(broadcastReceiver);
		}
	}
	
	/**
	 * get default broadcast receiver
	 * @return
	 */
	private BroadcastReceiver createDefaultBroadcastReceiver(){
		return Config.BroadcastReceiverImpl.getDefault();
	}
	
	/**
	 * method to do something when activity is created
	 */
	@Override
	final protected void onCreate(Bundle argSavedInstanceState) {
		super.onCreate(argSavedInstanceState);
		
		// Has to come before setContentView, which subclasses call in onCreateEx.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		registerBroadcastReceiver();
		
		// Marked current before the hook, so onCreateEx already sees this activity.
		ActivityUtil.setCurrentActivity(this);
		
		try {
			// Handlers are tried in order with the cause; the first returning true ends onCreate
			// quietly. If none does, the original exception is rethrown.
			onCreateEx(argSavedInstanceState);
		} catch (InvocationException e) {
			ExceptionHandler[] ehs = ExceptionHandler.DEFAULTS;
			for (ExceptionHandler<? extends Exception> eh : ehs) {
				if (eh.handle(this, e.getCause())) {
					return ;
				}
			}
			throw e;
		}
	}
	
	/**
	 * Final here, unlike the list and map bases: subclasses cannot override destroy handling, and
	 * the receiver is always unregistered after super.onDestroy.
	 */
	@Override
	final protected void onDestroy() {
		super.onDestroy();
		unregisterBroadcastReceiver();
	}
	
	/**
	 * method to do something when activity is restarted
	 * <p>instead of override this method, override {@link #onRestartEx()} instead in subclass
	 */
	@Override
	final protected void onRestart() {
		super.onRestart();
		
		ActivityUtil.setCurrentActivity(this);
		
		try {
			onRestartEx();
		} catch (InvocationException e) {
			ExceptionHandler[] ehs = ExceptionHandler.DEFAULTS;
			for (ExceptionHandler<? extends Exception> eh : ehs) {
				if (eh.handle(this, e.getCause())) {
					return ;
				}
			}
			throw e;
		}
	}
	
	/**
	 * method to do something when activity is started
	 * <p>instead of override this method, override {@link #onStartEx()} instead in subclass
	 */
	@Override
	final protected void onStart() {
		super.onStart();
		
		ActivityUtil.setCurrentActivity(this);
		
		try {
			onStartEx();
		} catch (InvocationException e) {
			ExceptionHandler[] ehs = ExceptionHandler.DEFAULTS;
			for (ExceptionHandler<? extends Exception> eh : ehs) {
				if (eh.handle(this, e.getCause())) {
					return ;
				}
			}
			throw e;
		}
	}
	
	/**
	 * method to do something when activity is resumed
	 * <p>instead of override this method, override {@link #onResumeEx()} instead in subclass
	 */
	@Override
	final protected void onResume() {
		super.onResume();
		
		ActivityUtil.setCurrentActivity(this);
		
		try {
			onResumeEx();
		} catch (InvocationException e) {
			ExceptionHandler[] ehs = ExceptionHandler.DEFAULTS;
			for (ExceptionHandler<? extends Exception> eh : ehs) {
				if (eh.handle(this, e.getCause())) {
					return ;
				}
			}
			throw e;
		}
	}
	
	/**
	 * method will be automatically invoked by {@link android.app.Activity#onCreate()}
	 * @param argSavedInstanceState
	 */
	protected void onCreateEx(Bundle argSavedInstanceState) {
		// nothing to do, subclass implements it to do something...
	}
	
	/**
	 * method will be automatically invoked by {@link android.app.Activity#onRestart()}
	 */
	protected void onRestartEx() {
		// nothing to do, subclass implements it to do something...
	}
	
	/**
	 * method will be automatically invoked by {@link android.app.Activity#onStart()}
	 */
	protected void onStartEx() {
		// nothing to do, subclass implements it to do something...
	}
	
	/**
	 * method will be automatically invoked by {@link android.app.Activity#onResume()}
	 */
	protected void onResumeEx() {
		// nothing to do, subclass implements it to do something...
	}
	
	/**
	 * get interesting actions to receive
	 * @return
	 */
	protected String[] obtainInterestActions() {
		return Config.Action.DEFAULT_LISTEN_ACTIONS;
	}
	
	/**
	 * subclass could implements it to give its own broadcast receiver to handle things
	 * @return BroadcastReceiver object, <b>will not be called more than once</b>. if
	 * return null, won't receive any broadcast.
	 */
	protected BroadcastReceiver obtainBroadcastReceiver() {
		return createDefaultBroadcastReceiver();
	}
	
	// create a default options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		CommonMethod.createDefaultOptionsMenu(menu);
		return true;
	}
	
	// do the default operation on the items in options menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		CommonMethod.defaultOperationOnOptionsItemSelected(this, item);
		return true;
	}
	
}
