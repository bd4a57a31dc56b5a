/*
 * Runs once per process before any component is created, in this order: constants, TMSApplication,
 * the image loader, two event-bus subscribers, the network monitor, the SMS rules when needed, and
 * the flow window receiver. Events posted before the two subscribers are registered would not
 * reach them.
 */
package com.lenovo.safecenter;

import com.lenovo.safecenter.lenovoAntiSpam.utils.SmsCheckUtils;
import com.lenovo.safecenter.navigation.PageNavigateHandler;
import com.lenovo.safecenter.net.flowwindow.FlowWindowReceiver;
import com.lenovo.safecenter.net.support.TrafficAlertNotifier;
import com.lenovo.safecenter.utils.Const;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.tmsecure.common.TMSApplication;

import galdevio.app.GaldevioApplication;
import galdevio.event.EventBus;
import zenderen.modulelib.netmonitor.NetMonitorManager;

/**
 * The application: the one-time start-up work that every activity, service and receiver relies
 * on runs here, before any of them.
 */
public class SafeCenterApplication extends GaldevioApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		Const.init(this);
		TMSApplication.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// Each subscriber is registered exactly once, because onCreate() runs once per process.
		EventBus.getDefault().register(new PageNavigateHandler());
		EventBus.getDefault().register(new TrafficAlertNotifier(this));
		NetMonitorManager.initialize(this);
		// The bundled rules are loaded only when rule_store.sys is missing from the app's files
		// directory. Once that file exists, this step is skipped on every later start.
		if (!getFileStreamPath("rule_store.sys").exists()) {
			SmsCheckUtils.init(this); // the bundled SMS rule library, until a newer one is downloaded
		}
		FlowWindowReceiver.register(this);
	}
}
