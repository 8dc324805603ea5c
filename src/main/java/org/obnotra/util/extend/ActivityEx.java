/*
 * Abstract base activity that hides the title bar and keeps a broadcast receiver registered from
 * creation to destruction. On each create, restart, start and resume it records itself as the
 * current activity. These platform callbacks are final and delegate to the overridable ...Ex
 * hooks. An InvocationException thrown by a hook is passed, by its cause, to each default
 * ExceptionHandler in turn, and is rethrown only when none of them handles it. Subclasses can
 * change the receiver or its actions by overriding obtainBroadcastReceiver and
 * obtainInterestActions.
 */
package org.obnotra.util.extend;

import android.app.Activity;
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

abstract public class ActivityEx extends Activity
{
	private static final Logger LOGGER = LoggerFactory.getLogger("ActivityEx");
	
	private BroadcastReceiver broadcastReceiver;

	/**
	 * The actions are checked before the receiver is requested. When there are no actions or no
	 * receiver, nothing is registered and the field stays null, so onDestroy then unregisters
	 * nothing.
	 */
	private void registerBroadcastReceiver()
	{
		IntentFilter filter = new IntentFilter();
		String[] listenActions = obtainInterestActions();
		
		if (listenActions == null || listenActions.length == 0)
		{
			LOGGER.debug("Setting a null or empty interesting action, disable broadcast receiving.");
			
			return;
		}
		
		this.broadcastReceiver = obtainBroadcastReceiver();
		
		if (broadcastReceiver == null)
		{
			LOGGER.debug("Setting a null broadcast receiver, disable broadcast receiving.");
			
			return;
		}
		
		for (String action : listenActions)
		{
			filter.addAction(action);
		}
		
		registerReceiver(broadcastReceiver, filter);
	}
	
	private void unregisterBroadcastReceiver()
	{
		if (broadcastReceiver != null)
		{
			unregisterReceiver(broadcastReceiver);
		}
	}

	private BroadcastReceiver createDefaultBroadcastReceiver()
	{
		return Config.BroadcastReceiverImpl.getDefault();
	}
	
	@Override
	final protected void onCreate( Bundle argSavedInstanceState )
	{
		
		super.onCreate(argSavedInstanceState);
		
		// Requested before onCreateEx runs, so a subclass that sets its content view in the hook
		// does so after the feature request, as the platform requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		registerBroadcastReceiver();
		
		ActivityUtil.setCurrentActivity(this);
		
		try
		{
			onCreateEx(argSavedInstanceState);
		}
		catch(InvocationException e)
		{
			// Handlers are tried in order, and the first one that returns true ends the callback
			// without an error. InvocationException must be unchecked, because it is rethrown from
			// a method that declares no exceptions.
			for (ExceptionHandler<? extends Exception> eh : ExceptionHandler.DEFAULTS)
			{
				if (eh.handle(this, e.getCause()))
				{
					return;
				}
			}
			
			throw e;
		}
	}
	
	protected void onCreateEx( Bundle argSavedInstanceState )
	{
		
	}
	
	/**
	 * Not final, so an override must call super.onDestroy to keep the receiver unregistered.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		unregisterBroadcastReceiver();
	}
	
	

	@Override
	final protected void onRestart()
	{
		super.onRestart();
		
		ActivityUtil.setCurrentActivity(this);
		
		try
		{
			onRestartEx();
		}
		catch(InvocationException e)
		{
			for (ExceptionHandler<? extends Exception> eh : ExceptionHandler.DEFAULTS)
			{
				if (eh.handle(this, e.getCause()))
				{
					return;
				}
			}
			
			throw e;
		}
	}
	
	protected void onRestartEx()
	{
		
	}

	@Override
	final protected void onStart()
	{
		super.onStart();
		
		ActivityUtil.setCurrentActivity(this);
		
		try
		{
			onStartEx();
		}
		catch(InvocationException e)
		{
			for (ExceptionHandler<? extends Exception> eh : ExceptionHandler.DEFAULTS)
			{
				if (eh.handle(this, e.getCause()))
				{
					return;
				}
			}
			
			throw e;
		}
	}
	
	protected void onStartEx()
	{
		
	}

	@Override
	final protected void onResume()
	{
		super.onResume();
		
		ActivityUtil.setCurrentActivity(this);
		
		try
		{
			onResumeEx();
		}
		catch(InvocationException e)
		{
			for (ExceptionHandler<? extends Exception> eh : ExceptionHandler.DEFAULTS)
			{
				if (eh.handle(this, e.getCause()))
				{
					return;
				}
			}
			
			throw e;
		}
	}
	
	protected void onResumeEx()
	{
		
	}
	
	protected BroadcastReceiver obtainBroadcastReceiver()
	{
		return createDefaultBroadcastReceiver();
	}

	protected String[] obtainInterestActions()
	{
		return Config.Action.DEFAULT_LISTEN_ACTIONS;
	}
	
	@Override
	public boolean onCreateOptionsMenu( Menu argOptMenu )
	{
		CommonMethod.createDefaultOptionsMenu(argOptMenu);

		// Returning true lets the default options menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem argItem )
	{
		CommonMethod.defaultOperationOnOptionsItemSelected(this, argItem);

		// Returns true for every item, which marks each selection as handled here.
		return true;
	}
	
}
