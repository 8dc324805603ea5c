package org.obnotra.util.extend;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.baidu.mapapi.MapActivity;

import org.obnotra.util.ActivityUtil;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.Config;
import org.obnotra.util.ExceptionHandler;
import org.obnotra.webservice.InvocationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Baidu MapActivity base with the same lifecycle wiring: a receiver for the activity's lifetime,
 * current-activity tracking, and InvocationException routing. Abstract, so only subclasses are
 * instantiated.
 */
public abstract class MapActivityEx extends MapActivity {

	private static final Logger LOGGER = LoggerFactory.getLogger("" + MapActivityEx.class.getSimpleName());
	
	private BroadcastReceiver broadcastReceiver;
	
	/**
	 * register a broadcast receiver
	 */
	private void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		String[] dis = obtainInterestActions();
		// Null or empty actions: no receiver is obtained, broadcastReceiver stays null, and
		// onDestroy has nothing to unregister.
		if (dis == null || dis.length == 0) {
			LOGGER.debug("Setting a null or empty interesting action, disable broadcast receiving.");
		} else {
			// The only call to obtainBroadcastReceiver, made once per onCreate.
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
		// Skips unregistering when registration never happened.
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
	
	// do something when activity is created
	@Override
	final protected void onCreate(Bundle argSavedInstanceState) {
		super.onCreate(argSavedInstanceState);
		
		// Requested before onCreateEx, because the feature must be set before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		registerBroadcastReceiver();
		
		// Marked current before the hook runs, so onCreateEx sees this activity.
		ActivityUtil.setCurrentActivity(this);
		
		try {
			// Each handler receives the cause; the first returning true stops the search and the
			// callback returns. Otherwise the original exception propagates.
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Overridable; subclasses that override must call super to keep the receiver unregistered
		// on destroy.
		unregisterBroadcastReceiver();
	}
	
	// do something when activity is restarted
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
	
	// do something when activity is started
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
	
	// do something when activity is resumed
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
