/*
 * Expandable-list activity base with the same lifecycle wrapping as the plain activity base. The
 * final onCreate hides the title bar and registers a broadcast receiver, and onDestroy, also
 * final, unregisters it. Every create, restart, start and resume sets this as the current activity
 * before calling the matching ...Ex hook. An InvocationException from a hook is offered, by its
 * cause, to the default handlers and rethrown only when none of them claims it. Unlike the plain
 * base, this class is concrete, so it can be used without a subclass.
 */
package org.obnotra.util.extend;

import android.app.ExpandableListActivity;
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

public class ExpandableListActivityEx extends ExpandableListActivity
{
	private static final Logger LOGGER = LoggerFactory.getLogger("ExpandableListActivityEx");
	
	private BroadcastReceiver broadcastReceiver;

	/**
	 * Nothing is registered when obtainInterestActions yields null or an empty array, or when
	 * obtainBroadcastReceiver yields null. In either case the field is left null and unregistering
	 * is skipped later.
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
		
		// Comes before the hook, so any content a subclass sets in onCreateEx follows the feature
		// request, as the platform requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		registerBroadcastReceiver();
		
		ActivityUtil.setCurrentActivity(this);
		
		try
		{
			onCreateEx(argSavedInstanceState);
		}
		catch(InvocationException e)
		{
			// The first handler that returns true consumes the failure and the callback returns.
			// If none does, the exception is rethrown unchanged.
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
	 * Final here, so subclasses cannot bypass unregistering the receiver after the platform
	 * teardown.
	 */
	@Override
	final protected void onDestroy()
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

	/**
	 * Overriding this with an empty array turns off broadcast receiving for a subclass.
	 */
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

		// Every selected item is reported as handled.
		return true;
	}
}
