/*
 * Support-library FragmentActivity base that wraps the lifecycle in the same way as the other
 * activity bases. Creation hides the title bar, registers a broadcast receiver and records the
 * current activity. Restart, start and resume also record the current activity before calling
 * their ...Ex hooks. An InvocationException from any hook is offered by its cause to each default
 * ExceptionHandler in turn and rethrown only if none of them handles it. The receiver is
 * unregistered in onDestroy, which, unlike the other lifecycle methods, stays overridable.
 */
package org.obnotra.util.extend;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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

public class FragmentActivityEx extends FragmentActivity
{
	private static final Logger LOGGER = LoggerFactory.getLogger("ActivityEx");
	
	private BroadcastReceiver broadcastReceiver;

	/**
	 * Registers the receiver only when there is at least one action and a non-null receiver.
	 * Otherwise the field stays null and onDestroy skips unregistering.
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
		
		// Issued before onCreateEx, so setting the content view in the hook comes after the
		// feature request, as the platform requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		registerBroadcastReceiver();
		
		ActivityUtil.setCurrentActivity(this);
		
		try
		{
			onCreateEx(argSavedInstanceState);
		}
		catch(InvocationException e)
		{
			// Handlers are tried in order until one returns true. InvocationException must be
			// unchecked, since it is rethrown from a method that declares no exceptions.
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
	 * Because this is overridable, an override has to call super.onDestroy or the receiver stays
	 * registered.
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
		// Subclasses can return null or an empty array here to skip receiver registration
		// entirely.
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

		// Returns true for every item, so each selection counts as handled here.
		return true;
	}
	
}
