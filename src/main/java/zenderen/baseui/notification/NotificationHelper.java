/*
 * Builds and posts legacy status-bar notifications through NotificationManager. Each public method
 * fills a Notification's fields directly, attaches a PendingIntent that opens a screen, and posts
 * under a fixed integer ID, so a later post with the same ID replaces the earlier one. The ongoing
 * status notification under ID 256 is built in layers. buildTrafficRemoteViews renders data-quota
 * text, a progress bar and blocked counts; buildNotification overlays a title or an info line and
 * sets flags; notifyByType or updateTrafficNotification choose the info text, icon and click
 * target. That choice reads static counters and event records on AppUtils and asks
 * SelfNetController whether the click should go to the launcher entry instead of a log screen.
 * AppUtils.init is called before each AppUtils getter here, and the two selector methods are
 * static synchronized, so they run one at a time on the class lock.
 */
package zenderen.baseui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.lenovo.safecenter.utils.AppUtils;
import com.lenovo.safecenter.utils.EventNotifier;
import com.lenovo.safecenter.utils.SelfNetController;

import zenderen.modulelib.netmonitor.NetMonitorManager;
import zenderen.modulelib.netmonitor.NetSettingsAccessor;
import zenderen.modulelib.netmonitor.TrafficQuotaReader;
import zenderen.modulelib.sim.SimcardInfo;
import com.lenovo.safecenter.R;

/**
 * Has only static members. IDs are repeated int literals, so methods that use the same one share a
 * slot: showSimpleNotification and notifyByType case 4096 both use 4096. showPageNotification
 * posts under its type argument, so a type of 1, 17 or 256 would replace a notification from
 * notifyByType.
 */
public final class NotificationHelper {

	/**
	 * 显示一条点击后打开短信设置页面的通知
	 * 
	 * @param Context
	 *            context 上下文
	 * 
	 */
	public static void showSimpleNotification(Context context, String title,String content) {

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Filled field by field in the pre-builder style: FLAG_AUTO_CANCEL removes the entry when
		// it is tapped, and DEFAULT_SOUND plays the default notification sound.
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		notification.icon = R.drawable.notification_icon;
		notification.defaults = Notification.DEFAULT_SOUND;

		Intent intent = new Intent();
		// User clicked on the notification
		// Launch... something.
		intent.setClassName(context,
				"com.lenovo.safecenter.AppsManager.SmsSettingsActivity");
		// With FLAG_ACTIVITY_SINGLE_TOP, if the target activity is already on top of its task it
		// receives onNewIntent instead of a second instance being started.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 and flags 0: if an equal PendingIntent for the same component already
		// exists, the system hands back that existing one rather than a new one.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
		notification.setLatestEventInfo(context, title, content, pi);
		// Shares ID 4096 with notifyByType case 4096, whose timer thread cancels 4096 after three
		// seconds, so this notification is removed too if it is posted within that window.
		notificationManager.notify(4096, notification);

	}
	
	
	/**
     * 创建自定义通知消息
     * 
     * @param notiInfo
     *            需要显示的通知
     */
	public static Notification buildNotification(
			Context context, String notiInfo, boolean LesecVisible,Intent netFilter, int notiIcon) {
		Notification notification = null;
		// Any exception is printed and swallowed, and null is returned so that callers post
		// nothing.
		try {
			notification = new Notification();
			// buildTrafficRemoteViews returns null when its own queries throw. The first
			// setViewVisibility on null then throws NullPointerException, which the catch below
			// turns into a null result.
			RemoteViews mContentView = buildTrafficRemoteViews(context);
			// When false, the caller's notiInfo is shown in notification_info and the title is
			// hidden. When true, notiInfo is ignored and the title shows one of two fixed strings.
			if (!LesecVisible) {
				mContentView.setViewVisibility(android.R.id.title, View.GONE);
				mContentView.setViewVisibility(R.id.notification_info, View.VISIBLE);
				mContentView.setTextViewText(R.id.notification_info, notiInfo);
			} else {
				mContentView.setViewVisibility(android.R.id.title, View.VISIBLE);
				mContentView.setViewVisibility(R.id.notification_info, View.GONE);
				AppUtils.init(context);
				int count = AppUtils.getCount();
				// The threshold is strict: a count of 799 picks status_title_low, while 800 or
				// more picks status_title.
				if (count < 800) {
					mContentView.setTextViewText(android.R.id.title, context
							.getResources().getString(R.string.status_title_low));
				}else {
						mContentView
								.setTextViewText(android.R.id.title, context
										.getResources().getString(R.string.status_title));
					
				}
			}

			// Request code 0 with FLAG_UPDATE_CURRENT: Android reuses an existing PendingIntent
			// whose intent matches by action, component and categories, and replaces its extras
			// with those put on netFilter.
			final PendingIntent appIntent = PendingIntent.getActivity(context,
					0, netFilter, PendingIntent.FLAG_UPDATE_CURRENT);

			// The icon comes from the caller (the traffic, blocked SMS or blocked call drawable),
			// while the custom layout supplies all the visible content.
			notification.icon = notiIcon;
			// FLAG_ONGOING_EVENT keeps the user from clearing the entry. FLAG_ONLY_ALERT_ONCE
			// stops reposts under the same ID from alerting again, which matters because ID 256 is
			// reposted on every update.
			notification.flags = Notification.FLAG_ONGOING_EVENT
					| Notification.FLAG_ONLY_ALERT_ONCE;
			// No ticker text, so an update does not scroll across the status bar.
			notification.tickerText = null;
			notification.contentView = mContentView;
			notification.contentIntent = appIntent;

		} catch (Exception e) {
			e.printStackTrace();
			notification = null;
		}

		return notification;
	}
	
	
	/**
	 * 按通知ID在通知栏显示对应的提示通知
	 * 
	 * @param Context
	 *            context 上下文
	 * @param int notiId 需要显示的通知栏的ID
	 */
	public static synchronized void notifyByType(final Context context, int notiId, int isHomeLauncher) {

		final NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification ;
		// mintent is filled by whichever single case runs, so settings from different cases never
		// mix within one call.
		PendingIntent pendingIntent = null;
		Intent mintent = new Intent();
		String notiInfo = null;
	
		// Every handled notiId (1, 17, 4096, 4097, 256) is also the ID the notification is posted
		// under, and any other value posts nothing. isHomeLauncher is read only in case 256.
		switch (notiId) {
		case 1:

			// Ongoing mode notification: the title is mode_name, and the content is mode_name
			// followed by mode_content_suffix.
			RemoteViews remoteViewsAntivirus = new RemoteViews(
					context.getPackageName(), R.layout.mode_notification);
			remoteViewsAntivirus.setTextViewText(R.id.notification_title,
					context.getString(R.string.mode_name));
			remoteViewsAntivirus.setTextViewText(R.id.notification_content,
					context.getString(R.string.mode_name)
							+ context.getString(R.string.mode_content_suffix));

			// PendingIntent to launch activity.
			mintent.setAction("com.lenovo.safecenter.view.DialogActivity");
			mintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// PendingIntent to launch activity.
			pendingIntent = PendingIntent.getActivity(context, 0,
					mintent, 0);

			// Uses the same ongoing and alert-once flags as buildNotification, but here a ticker
			// is set, so posting scrolls mode_ticker once.
			notification = new Notification();
			notification.flags = Notification.FLAG_ONGOING_EVENT
					| Notification.FLAG_ONLY_ALERT_ONCE;
			notification.tickerText = context
					.getText(R.string.mode_ticker);
			notification.icon = R.drawable.mode_icon;
			notification.contentView = remoteViewsAntivirus;
			notification.contentIntent = pendingIntent;

			/**
			 * Send the notification
			 */
			notificationManager.notify(1, notification);

			break;
		case 17:

			// Same layout as case 1 but with the guest-mode strings. A click opens the guest-mode
			// screen by class name instead of by action.
			RemoteViews remoteViewsGuest = new RemoteViews(
					context.getPackageName(), R.layout.mode_notification);
			remoteViewsGuest.setTextViewText(R.id.notification_title,
					context.getString(R.string.guest_mode_name));
			remoteViewsGuest.setTextViewText(R.id.notification_content,
					context.getString(R.string.guest_mode_name)
							+ context.getString(R.string.mode_content_suffix));

			mintent.setClassName(context,
					"com.lenovo.safecenter.MainTab.DailyToolsGuestmodeActivity");
			mintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// Request code 0 and flags 0 again. This intent names a component, while case 1's
			// intent uses an action, so the two PendingIntents do not match each other.
			pendingIntent = PendingIntent.getActivity(context, 0,
					mintent, 0);

			notification = new Notification();
			notification.flags = Notification.FLAG_ONGOING_EVENT
					| Notification.FLAG_ONLY_ALERT_ONCE;
			notification.tickerText = context
					.getString(R.string.guest_mode_ticker);
			notification.icon = R.drawable.guest_mode_icon;
			notification.contentView = remoteViewsGuest;
			notification.contentIntent = pendingIntent;

			notificationManager.notify(17, notification);

			break;
		case 4096:

			// Short-lived notice: the ticker and content read mode_toast_prefix followed by
			// mode_name, and the PendingIntent wraps an empty Intent.
			final String text = context.getString(R.string.mode_toast_prefix)
					+ context.getString(R.string.mode_name);
			notification = new Notification();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.tickerText = text;
			notification.icon = R.drawable.mode_icon;
			notification.when = System.currentTimeMillis();
			final PendingIntent contentIntent = PendingIntent
					.getActivity(context, 0, new Intent(), 0);
			notification.contentIntent = contentIntent;
			notification.setLatestEventInfo(context,
					context.getString(R.string.mode_name), text, contentIntent);
			notificationManager.notify(4096, notification);
			// A plain thread, not holding the class lock, sleeps 3000 ms and then cancels ID 4096.
			// The synchronized method returns right after starting it. An interrupt ends the sleep
			// early, and the cancel then runs at once.
			Thread timerThread = new Thread() {
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 定时取消Notification。
					notificationManager.cancel(4096);
				}
			};
			timerThread.start();
			break;
			
			
		// Status notification under ID 256, with isHomeLauncher choosing the text. Values: 0 gives
		// the default title, 1 tariff info, 2 privacy info, 3 blocked info with the SMS icon, and
		// 4 blocked info with the call icon. Other values post nothing.
		case 256:
			switch (isHomeLauncher) {
			case 0: {
				// Explicit MAIN/LAUNCHER intent for the splash screen. Passing true to
				// buildNotification means the status_title string given here is not displayed; the
				// title is chosen from AppUtils.getCount instead.
				mintent.setClassName(context,
						"com.lenovo.safecenter.MainTab.SplashActivity");
				mintent.setAction("android.intent.action.MAIN");
				mintent.addCategory("android.intent.category.LAUNCHER");
				Notification notification1 = buildNotification(context,
						context.getString(R.string.status_title), true, mintent,
						R.drawable.traffic_status_icon);
				// A null result leaves any earlier ID 256 notification in place, unchanged.
				if (notification1 != null)
					notificationManager.notify(256,
							notification1);
				break;
			}

			case 1: {
					SelfNetController netController =  SelfNetController
							.getInstance();
					// When shouldDisableNet is true, the click goes to the launcher entry;
					// otherwise it goes to the log screen with a "key" extra. Cases 1 to 4 repeat
					// this choice with different targets.
					if(netController.shouldDisableNet(context)) {
						mintent.setClassName(context,
							"com.lenovo.safecenter.MainTab.SplashActivity");
						mintent.setAction("android.intent.action.MAIN");
						mintent.addCategory("android.intent.category.LAUNCHER");
					} else {
						mintent.setClassName(context,
								"com.lenovo.safecenter.AppsManager.DisplayLog");
						mintent.putExtra("key", "key");
					}
					AppUtils.init(context);
					notiInfo=AppUtils.getTariffInfo(context);
				Notification notification2 = buildNotification(context,
						notiInfo, false, mintent,
						R.drawable.traffic_status_icon);
				if (notification2 != null)
					notificationManager.notify(256,
							notification2);
				break;
			}

			case 2: {
					SelfNetController netController =   SelfNetController
							.getInstance();
					if(netController.shouldDisableNet(context)) {
						mintent.setClassName(context,
							"com.lenovo.safecenter.MainTab.SplashActivity");
						mintent.setAction("android.intent.action.MAIN");
						mintent.addCategory("android.intent.category.LAUNCHER");
					} else {
						mintent.setClassName(context,
								"com.lenovo.safecenter.AppsManager.DisplayLog");
						mintent.putExtra("key", "key");
					}
					AppUtils.init(context);
					notiInfo=AppUtils.getPrivacyInfo(context);
				
				Notification notification3 = buildNotification(context,
						notiInfo, false, mintent,
						R.drawable.traffic_status_icon);
				if (notification3 != null)
					notificationManager.notify(256,
							notification3);
				break;
			}

			case 3: {
					SelfNetController netController =  SelfNetController
							.getInstance();
					if(netController.shouldDisableNet(context)) {
						mintent.setClassName(context,
							"com.lenovo.safecenter.MainTab.SplashActivity");
						mintent.setAction("android.intent.action.MAIN");
						mintent.addCategory("android.intent.category.LAUNCHER");
					} else {
						mintent.setClassName(context,
								"com.lenovo.safecenter.lenovoAntiSpam.fragment.AntiSpamLogActivity");
						mintent.putExtra("key", "key");
						// The type extra is the only difference from case 4's click target: 1 here
						// with the blocked SMS icon, 0 there with the blocked call icon. Both show
						// getBlockedInfo text.
						mintent.putExtra("type", 1);
						
					}
					AppUtils.init(context);
					notiInfo=AppUtils.getBlockedInfo(context);
					Notification notification4 = buildNotification(context,
							notiInfo, false, mintent,
							R.drawable.blocked_sms_icon);
					if (notification4 != null)
						notificationManager.notify(256,
								notification4);
				break;
			}

			case 4: {
					SelfNetController netController =  SelfNetController
							.getInstance();
					if(netController.shouldDisableNet(context)) {
						mintent.setClassName(context,
							"com.lenovo.safecenter.MainTab.SplashActivity");
						mintent.setAction("android.intent.action.MAIN");
						mintent.addCategory("android.intent.category.LAUNCHER");
					} else {
						mintent.setClassName(context,
								"com.lenovo.safecenter.lenovoAntiSpam.fragment.AntiSpamLogActivity");
						mintent.putExtra("key", "key");
						mintent.putExtra("type", 0);
					}
					AppUtils.init(context);
					notiInfo=AppUtils.getBlockedInfo(context);
					
					Notification notification5 = buildNotification(context,
							notiInfo, false, mintent,
							R.drawable.blocked_call_icon);
					if (notification5 != null)
						notificationManager.notify(256,
								notification5);
				break;
			}

			default:
				break;
			}

			break;
		case 4097:
			final String text4 = context
					.getString(R.string.mode_toast_prefix)
					+ context.getString(R.string.guest_mode_name);
			notification = new Notification();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.tickerText = text4;
			notification.icon = R.drawable.guest_mode_icon;
			notification.when = System.currentTimeMillis();
			final PendingIntent contentIntent2 = PendingIntent
					.getActivity(context, 0, new Intent(), 0);
			notification.contentIntent = contentIntent2;
			notification.setLatestEventInfo(context, context
					.getString(R.string.guest_mode_name), text4,
					contentIntent2);
			notificationManager.notify(4097,
					notification);
			Thread timerThread4 = new Thread() {
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 定时取消Notification。
					notificationManager.cancel(4097);
				}
			};
			timerThread4.start();
			break;
		default:
			break;
		}
	}

	 /**
     * 更新网络监控的状态栏显示
     * 
     */
	public static synchronized void updateTrafficNotification(
			 Context context) {
		// Returns when getResources() is null, before any AppUtils or manager access, so nothing
		// is posted or changed.
		if (context.getResources() == null)//如果资源为空，则直接返回
			return;
		NotificationManager notificationManager;
		
		Intent netFilter = new Intent();
		
		Notification notification = null;
		String netViewInfo = null;

		// Picks one view in priority order. If all four counters are zero, the default title is
		// shown; otherwise blocked SMS wins, then blocked calls, then tariff or privacy. For
		// example, blockedSmsCount 0, blockedCallCount 2 and tariffCount 5 show the blocked-call
		// view. If negative counters let no branch match, notification stays null and nothing is
		// posted.
		if (AppUtils.tariffCount == 0 && AppUtils.privacyCount == 0
				&& AppUtils.blockedSmsCount == 0 && AppUtils.blockedCallCount == 0) {
					
			netFilter.setClassName(context,
						"com.lenovo.safecenter.MainTab.SplashActivity");
			netFilter.setAction("android.intent.action.MAIN");
			netFilter.addCategory("android.intent.category.LAUNCHER");
			netViewInfo=context.getString(R.string.status_title);
			// 创建通知栏
			notification=buildNotification(context,netViewInfo, true, netFilter, R.drawable.traffic_status_icon);
			

		} else {

			if ( AppUtils.blockedSmsCount> 0) {
							SelfNetController netController =  SelfNetController
									.getInstance();
							if(netController.shouldDisableNet(context)) {
								netFilter.setClassName(context,
									"com.lenovo.safecenter.MainTab.SplashActivity");
								netFilter.setAction("android.intent.action.MAIN");
								netFilter.addCategory("android.intent.category.LAUNCHER");
							} else {
								netFilter.setClassName(context,
										"com.lenovo.safecenter.lenovoAntiSpam.fragment.AntiSpamLogActivity");
								netFilter.putExtra("key", "key");
								netFilter.putExtra("type", 1);
							}
							AppUtils.init(context);
							netViewInfo=AppUtils.getBlockedInfo(context);

				// 创建通知栏
					notification=buildNotification(context, netViewInfo, false, netFilter, R.drawable.blocked_sms_icon);
					
					// Called after buildNotification whether or not it returned null, so the event
					// fires even when no notification is posted.
					EventNotifier.getInstance().onBlockedEvent();
			} else if ( AppUtils.blockedCallCount> 0) {
					SelfNetController netController =  SelfNetController
							.getInstance();
					if(netController.shouldDisableNet(context)) {
						netFilter.setClassName(context,
							"com.lenovo.safecenter.MainTab.SplashActivity");
						netFilter.setAction("android.intent.action.MAIN");
						netFilter.addCategory("android.intent.category.LAUNCHER");
					} else {
						netFilter.setClassName(context,
								"com.lenovo.safecenter.lenovoAntiSpam.fragment.AntiSpamLogActivity");
						netFilter.putExtra("key", "key");
						netFilter.putExtra("type", 0);
					}
					AppUtils.init(context);
					netViewInfo=AppUtils.getBlockedInfo(context);

				// 创建通知栏
					notification=buildNotification(context, netViewInfo, false, netFilter, R.drawable.blocked_call_icon);
					
					EventNotifier.getInstance().onBlockedEvent();
				
			} else if (AppUtils.tariffCount
					+ AppUtils.privacyCount> 0) {
								// Each time field is parsed as a long, and a missing record counts
								// as 0. A non-numeric time throws NumberFormatException, which
								// this method does not catch.
								long callMaxTime = 0;
								long netMaxTime = 0;
								if (AppUtils.eventRecords.get("tariff") != null) {
									callMaxTime = Long
											.parseLong(AppUtils.eventRecords.get(
												"tariff").time);
								}
								if (AppUtils.eventRecords.get("privacy") != null) {
									netMaxTime = Long
											.parseLong(AppUtils.eventRecords.get(
												"privacy").time);
								}
								
								// Strictly greater picks tariff, so equal times, including both
								// records missing (0 and 0), pick privacy. For example, tariff
								// time 500 and privacy time 300 picks tariff. Each branch also
								// fires the matching EventNotifier event.
								if (callMaxTime > netMaxTime) {
									AppUtils.init(context);
									netViewInfo = AppUtils.getTariffInfo(context);
									EventNotifier.getInstance().onTariffEvent();
								} else {
									AppUtils.init(context);
									netViewInfo = AppUtils.getPrivacyInfo(context);
									EventNotifier.getInstance().onPrivacyEvent();
								}
								
								
								// The click target is chosen after the text and does not depend on
								// whether tariff or privacy won; both go to the same log screen.
								SelfNetController netController =  SelfNetController
										.getInstance();
								if(netController.shouldDisableNet(context)) {
									netFilter.setClassName(context,
										"com.lenovo.safecenter.MainTab.SplashActivity");
									netFilter.setAction("android.intent.action.MAIN");
									netFilter.addCategory("android.intent.category.LAUNCHER");
								} else {
									netFilter.setClassName(context,
											"com.lenovo.safecenter.AppsManager.DisplayLog");
									netFilter.putExtra("key", "key");
								}

				// 创建通知栏
				notification=buildNotification(context, netViewInfo, false, netFilter, R.drawable.traffic_status_icon);
			}

			

		}
		// Fetched only here, after the content is built. A null notification from any branch
		// leaves ID 256 with its previous contents.
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notification != null)
			notificationManager.notify(256, notification);
	}
	
	/**
	 * Returns a RemoteViews for the traffic area of the ID 256 notification, or null if any query
	 * throws before a layout is created. The caught exception is only printed.
	 */
	private static RemoteViews buildTrafficRemoteViews(Context context) {
		RemoteViews mContentView = null; 
		try {
			// All four queries and the derived values run before the simCard null check. The
			// no_simcard branch is therefore reached only when these calls accept a null SIM
			// without throwing.
			NetMonitorManager manager = NetMonitorManager.getInstance();
			SimcardInfo simCard = manager.getFirstSimcard(context);
			NetSettingsAccessor netsetting = manager.getTrafficSetting(simCard);
			TrafficQuotaReader quotaReader = manager.getTrafficStats(context,
					simCard);
			// The quota is turned into text so it can be compared with "-1", the value that
			// selects the no_monthly_limit message.
			String monthlyQuota = String.valueOf(netsetting
					.getMonthlyQuota(context).getMonthlyQuotaMb());
			long usedByToday = quotaReader.getTodayUsedTraffic(context);
			long freeOfMonth = quotaReader.getMonthFreeTraffic(context);
			int progressPercent = quotaReader.getProgressPercent(context);
			String todayTraffic = Formatter.formatShortFileSize(context,
					usedByToday);

			// Branch order decides the layout: no SIM, no quota, overspent (freeOfMonth below
			// zero), 90 percent or more used, then normal. For example, progressPercent 90 with a
			// positive freeOfMonth picks the warning layout, while 89 picks the normal one. A
			// freeOfMonth of -5 picks the exceeded layout however high progressPercent is.
			if (simCard == null) {
				mContentView = new RemoteViews(context.getPackageName(),
						R.layout.traffic_notification);
				mContentView.setTextViewText(R.id.traffic_description,
						context.getString(R.string.no_simcard));
				Log.i("newui", "touch simcardInfo is null");

			} else if ("-1".equals(monthlyQuota)) {
				mContentView = new RemoteViews(context.getPackageName(),
						R.layout.traffic_notification);
				mContentView.setTextViewText(
						R.id.traffic_description,
						context.getString(R.string.no_monthly_limit));

			} else if (freeOfMonth < 0) {
				mContentView = new RemoteViews(context.getPackageName(),
						R.layout.traffic_notification_exceeded);
				// Negated so the overage is formatted as a positive byte count.
				String overflowStr = Formatter.formatShortFileSize(context,
						-freeOfMonth);
				String todayString = String.format(context
						.getString(R.string.today_used_format), todayTraffic);
				// Appends a space and a comma between today's usage and the month label; the two
				// branches below join their text the same way.
				todayString += " ,";
				String report = todayString
						+ context.getString(R.string.month_exceeded_label)
						+ overflowStr;
				mContentView.setTextViewText(R.id.traffic_description, report);
			} else if (progressPercent >= 90) {
				mContentView = new RemoteViews(context.getPackageName(),
						R.layout.traffic_notification_warning);
				String freeOfMonthStr = Formatter.formatShortFileSize(context,
						freeOfMonth);
				String todayString = String.format(
						context.getString(R.string.today_used_format),
						todayTraffic);
				todayString += " ,";
				String report = todayString +
						context.getString(R.string.month_remaining_label)
						+ freeOfMonthStr;
				mContentView.setTextViewText(R.id.traffic_description, report);
			} else {
				mContentView = new RemoteViews(context.getPackageName(),
						R.layout.traffic_notification);
				String freeOfMonthStr = Formatter.formatShortFileSize(context,
						freeOfMonth);
				String todayString = String.format(context
						.getString(R.string.today_used_format), todayTraffic);
				todayString += " ,";
				String report = todayString 
						+ context.getString(R.string.month_remaining_label)
						+ freeOfMonthStr;
				mContentView.setTextViewText(R.id.traffic_description, report);
			}
			// The progress bar max is 100, so progressPercent reads as a percentage. The bar and
			// the blocked counts, read directly from AppUtils fields, are set on whichever layout
			// was chosen above.
			mContentView.setProgressBar(R.id.traffic_progress, 100,
					progressPercent, false);
			mContentView.setTextViewText(android.R.id.text1,
					Integer.toString(AppUtils.blockedCallCount));
			mContentView.setTextViewText(android.R.id.text2,
					Integer.toString(AppUtils.blockedSmsCount));
		} catch (Exception e) {
			// If the throw happens after a layout was created, the partly filled view is still
			// returned rather than null.
			e.printStackTrace();
		}
		return mContentView;
	}
	
	/**
	 * 取消指定ID的通知
	 * 
	 */
	public static void cancelNotification(Context cntx, int NOTIFY_ID) {

		NotificationManager notificationManager = (NotificationManager) cntx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels by ID only, with no tag. The IDs used in this class are 0, 1, 17, 256, 272,
		// 4096, 4097 and 8192, plus showPageNotification's type and showIconNotification's id.
		notificationManager.cancel(NOTIFY_ID);
	}

	/**
	 * 扫描后发现病毒，显示通知
	 * 
	 * @param Context
	 *            context 上下文
	 * 
	 */
	public static void notifyVirusScan(Context cntx, String virustype,
			String packageName, String pname) {

		final NotificationManager manager = (NotificationManager) cntx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		// equals is called on the argument, so a null virustype throws NullPointerException. "0"
		// shows the found-virus text with an empty-intent click, and "1" shows the suspicious-app
		// text with a click carrying the package details. Any other value skips both branches and
		// posts with only the flags and time set.
		if (virustype.equals("0")) {
			notification.tickerText = pname
					+ cntx.getString(R.string.virus_found_suffix);
			notification.icon = R.drawable.virus_icon;
			PendingIntent intent = PendingIntent.getActivity(cntx, 0,
					new Intent(), 0);
			notification.setLatestEventInfo(cntx, cntx
					.getString(R.string.virus_found_title), pname
					+ cntx.getString(R.string.virus_found_suffix), intent);
		} else if (virustype.equals("1")) {
			notification.tickerText = String.format(cntx
					.getString(R.string.suspicious_app_format), pname);
			notification.icon = R.drawable.virus_icon;

			// PendingIntent to launch activity.
			Intent intentunsure = new Intent();
			intentunsure.setAction("com.lenovo.antivirus.notice");
			// The extras travel with the intent. FLAG_UPDATE_CURRENT replaces the extras of an
			// existing matching PendingIntent, so the click carries the latest scan's package.
			intentunsure.putExtra("packageName", packageName);
			intentunsure.putExtra("virustype", virustype);
			intentunsure.putExtra("pname", pname);
			PendingIntent intent = PendingIntent.getActivity(cntx, 0,
					intentunsure, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(cntx, String.format(cntx
					.getString(R.string.suspicious_app_format),pname), String
					.format(cntx.getString(R.string.suspicious_app_format), pname),
					intent);
		}

		// One fixed ID, so each scan result replaces the previous one in the shade.
		manager.notify(272, notification);
	}
	
	
	public static void showPageNotification(Context context, String title,
			String content, int type) {

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		notification.icon = R.drawable.notification_icon;
		notification.defaults = Notification.DEFAULT_SOUND;

		Intent intent = null;
		// User clicked on the notification
		// Launch... something.
		switch (type) {
		// type chooses the click target and is also the notification ID at the end. Types 9 and 24
		// open the same net filter screen, 22 opens the traffic screen, and anything else opens a
		// system settings page.
		case 9:
			intent = new Intent();
			intent.setClassName(context, "com.lenovo.safecenter.net.ui.NetFilter");

			break;
		case 22:
			intent = new Intent();
			intent.setClassName(context,
					"com.lenovo.safecenter.net.ui.TrafficMainUi");

			break;
		case 24:
			intent = new Intent();
			intent.setClassName(context, "com.lenovo.safecenter.net.ui.NetFilter");

			break;
		default:
			intent = new Intent();
			// ICE_CREAM_SANDWICH is API level 14: from that level the general settings page opens,
			// and below it the wireless settings page.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				intent.setAction(android.provider.Settings.ACTION_SETTINGS);
			} else {
				intent.setAction(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			}
			break;
		}

		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
		notification.setLatestEventInfo(context, title, content, pi);
		// Posted under type itself, so each distinct type keeps its own slot and a repeat of the
		// same type replaces it.
		notificationManager.notify(type, notification);
	}

	/**
	 * 显示通知
	 * 
	 * @param Context
	 *            context 上下文
	 * 
	 */
	public static void notifyNetSettings(Context context, String title,
			String content) {

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_SOUND;

		// User clicked on the notification
		// Launch... something.
		final Intent intent = new Intent();
		// Marks the launch as coming from this notification for the screen handling the net
		// settings action, which must read it by this exact key.
		intent.putExtra("form_notfication", true);
		intent.setAction("com.lenovo.safecenter.net.setting");
		notification.icon = R.drawable.notification_icon;
		final PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
				0);
		notification.setLatestEventInfo(context, title, content, pi);
		// ID 0. Flags 0 on getActivity mean that if a matching PendingIntent already exists, its
		// original extras are kept.
		notificationManager.notify(0, notification);
	}
	/**
	 * 显示通知
	 * 
	 * @param Context
	 *            context 上下文
	 * 
	 */
	public static void notifyTraffic(Context context, String content,
			int useTaffic) {

		// traffic_title_format takes one string argument. It is filled with the SIM slot name when
		// the monitor reports support, and with an empty string otherwise.
		final String text = context.getString(R.string.traffic_title_format);
		String netInfo = "";
		NetMonitorManager manager = NetMonitorManager.getInstance();
		if (manager.isNetMonitorSupported(context)) {
			// 0 selects slot one; any other value, not only 1, selects slot two.
			if (useTaffic == 0) {
				netInfo = String.format(text, context
						.getString(R.string.slot_one));
			} else {
				netInfo = String.format(text, context
						.getString(R.string.slot_two));
			}
		} else {
			netInfo = String.format(text, "");
		}
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_SOUND;

		// User clicked on the notification
		// Launch... something.
		final Intent intent = new Intent();
		intent.putExtra("from_notfication", true);
		intent.setClassName(context,
				"com.lenovo.safecenter.net.ui.TrafficMainUi");
		notification.icon = R.drawable.traffic_alert_icon;
		final PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
				0);
		notification.setLatestEventInfo(context, netInfo, content, pi);
		// ID 8192 keeps this alert separate from the ongoing status notification under 256.
		notificationManager.notify(8192, notification);
	}


	/**
	 * 显示带图标的通知
	 * 
	 */
	public static void showIconNotification(int id, Context cntx, String title, int imageRes) {
		NotificationManager notificationManager = (NotificationManager) cntx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// This constructor sets the icon, an empty ticker and the post time in one call.
		Notification notification = new Notification(
		imageRes, "", System.currentTimeMillis());
		PendingIntent pendingIntent = PendingIntent.getActivity(cntx, 0,
				new Intent(), 0);
		// The content text is null, so only the title line shows. FLAG_AUTO_CANCEL, set after this
		// call, still applies because the flags are read when notify posts.
		notification.setLatestEventInfo(cntx, title, null, pendingIntent);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Posted under the caller's id, so it replaces any other notification from this class that
		// uses the same number.
		notificationManager.notify(id, notification);
	}


	
}
