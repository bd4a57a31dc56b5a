/*
 * Process-wide singleton that runs tasks on one of three fixed-size thread pools chosen by a
 * priority number. Each pool's queue holds at most 1000 waiting tasks. When a queue is full, the
 * task is dropped and an error is logged.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.util.Log;

import com.lenovo.lps.reaper.sdk.monitor.SdkLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskHandler
{
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static TaskHandler instance = new TaskHandler();
	private final ThreadPoolExecutor primaryExecutor;
	private final ThreadPoolExecutor secondaryExecutor;
	private final ThreadPoolExecutor singleThreadExecutor;
	private static final int PRIMARY_CORE_POOL_SIZE = 2;
	private static final int SECONDARY_CORE_POOL_SIZE = 2;
	private static final int SINGLE_CORE_POOL_SIZE = 1;
	private TaskHandler()
	{
		// Core and maximum sizes are equal, so each pool keeps a fixed thread count and never
		// grows beyond it.
		primaryExecutor = new ThreadPoolExecutor(PRIMARY_CORE_POOL_SIZE, PRIMARY_CORE_POOL_SIZE, 0, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(1000));
		secondaryExecutor = new ThreadPoolExecutor(SECONDARY_CORE_POOL_SIZE, SECONDARY_CORE_POOL_SIZE, 0, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(1000));
		// A single thread runs low-priority tasks one at a time, in submission order.
		singleThreadExecutor = new ThreadPoolExecutor(SINGLE_CORE_POOL_SIZE, SINGLE_CORE_POOL_SIZE, 0, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(1000));
	}

	public static TaskHandler getInstance()
	{
		return instance;
	}

	public static final int PRIMARY_PRIORITY = 0;
	public static final int SECONDARY_PRIORITY = 1;
	public static final int LOW_PRIORITY = 2;

	/**
	 * A priority other than the three constants matches no case, so the task is silently dropped.
	 */
	public final void dispatch(int priority, Runnable r)
	{
		switch (priority)
		{
		case PRIMARY_PRIORITY:
			try
			{
				// submit wraps the task in a Future that is discarded. An exception thrown while
				// the task runs is captured in that Future and is never logged here.
				primaryExecutor.submit(r);
			}
			catch (RejectedExecutionException ree)
			{
				Log.e("TaskHandler", "Too Many Task At a Time. Please Wait...");
			}
			catch (Exception e)
			{
				SdkLog.logError("TaskHandler", e.getMessage(), e);
			}
			break;
		case SECONDARY_PRIORITY:
			try
			{
				secondaryExecutor.submit(r);
			}
			catch (RejectedExecutionException ree)
			{
				Log.e("TaskHandler", "Too Many Task At a Time. Please Wait...");
			}
			catch (Exception e)
			{
				SdkLog.logError("TaskHandler", e.getMessage(), e);
			}
			break;
		case LOW_PRIORITY:
			try
			{
				singleThreadExecutor.submit(r);
			}
			catch (RejectedExecutionException ree)
			{
				Log.e("TaskHandler", "Too Many Task At a Time. Please Wait...");
			}
			catch (Exception e)
			{
				SdkLog.logError("TaskHandler", e.getMessage(), e);
			}
			break;
		}
	}
}
