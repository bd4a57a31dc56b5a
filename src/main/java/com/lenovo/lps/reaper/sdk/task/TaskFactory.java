package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.report.ReportManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.storage.EventStorage;
import com.lenovo.lps.reaper.sdk.monitor.Constants;

/**
 * Builds Runnable tasks wired with collaborators provided through the setters. Fields are read
 * when each task is created, so the setters must run first. Otherwise tasks receive null
 * references.
 */
public final class TaskFactory
{
	private ConfigManager localConfig;
	private EventStorage eventStorage;
	private ServerConfigStorage serverConfig;
	private ReportManager reportManager;

	public final Runnable createMessageSaveTask(final String msgHead, final String msgBody)
	{
		// A message task gets only the local configuration, plus the head and body it will store.
		final LogMessageTask t = new LogMessageTask();
		t.setLocalConfig(this.localConfig);
		t.setMessageHead(msgHead);
		t.setMessageBody(msgBody);
		return t;
	}

	public final Runnable createEventSaveTask(com.lenovo.lps.reaper.sdk.event.Event event)
	{
		EventSaveTask t = new EventSaveTask();
		t.setEvent(event);
		t.setLocalConfig(this.localConfig);
		t.setEventStorage(this.eventStorage);
		// The factory hands itself to the task, giving it access to this same factory and its
		// collaborators.
		t.setTaskFactory(this);
		return t;
	}

	public final Runnable createNetworkEventSaveTask(String domain, Constants.DetectType detectType)
	{
		// Despite the method name, this builds a DetectTask; the domain argument becomes its
		// detect URL.
		com.lenovo.lps.reaper.sdk.task.DetectTask t = new com.lenovo.lps.reaper.sdk.task.DetectTask();
		t.setDetectType(detectType);
		t.setDetectUrl(domain);
		t.setLocalConfig(this.localConfig);
		t.setServerConfig(this.serverConfig);
		t.setEventStorage(this.eventStorage);
		t.setTaskFactory(this);
		return t;
	}

	public final Runnable createEventReportTask(Constants.LevelConfig.Level priority)
	{
		// A report task receives no local configuration, only storage, the priority level, the
		// report manager and the server config.
		EventReportTask t = new EventReportTask();
		t.setEventStorage(this.eventStorage);
		t.setPriority(priority);
		t.setReportManager(this.reportManager);
		t.setServerConfig(this.serverConfig);
		return t;
	}

	public final void setReportManager(ReportManager reportManager)
	{
		this.reportManager = reportManager;
	}

	public final void setServerConfig(ServerConfigStorage serverConfig)
	{
		this.serverConfig = serverConfig;
	}

	public final void setEventStorage(EventStorage eventStorage)
	{
		this.eventStorage = eventStorage;
	}

	public final void setConfiguration(final ConfigManager localConfig)
	{
		this.localConfig = localConfig;
	}
}
