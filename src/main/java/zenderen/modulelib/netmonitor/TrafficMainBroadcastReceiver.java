/*
 * Reacts to system broadcasts for boot, package removal and install, shutdown, connectivity
 * changes and SIM state changes by updating stored network-monitor state and traffic records. Each
 * action is matched in its own if-block against intent.getAction(). Heavier work is handed to
 * NetMonitorHelper's executor or to a new thread instead of running on the receiving thread.
 * Per-app network blocking is stored as ';'-separated uid strings under "selected uids", in the
 * "system info" (mobile) and "wlan info" (WLAN) preferences. Whenever those strings change, the
 * firewall is reset and the rules are rebuilt from both strings.
 */
package zenderen.modulelib.netmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Calendar;
import java.util.HashSet;

import zenderen.modulelib.netmonitor.netstats.Firewall;
import zenderen.modulelib.netmonitor.netstats.IptablesFirewall;
import zenderen.modulelib.netmonitor.netstats.TrafficStatisticsManager;
import zenderen.modulelib.netmonitor.netstats.TrafficStatsApi;
import zenderen.modulelib.netmonitor.sms.GlobalNetState;
import zenderen.modulelib.netmonitor.sms.NetPreferences;
import zenderen.modulelib.netmonitor.task.NetMonitorHelper;
import zenderen.modulelib.netmonitor.task.NetworkUtil;
import zenderen.modulelib.netmonitor.task.TimeUtils;
import zenderen.modulelib.sim.SimcardInfo;

public class TrafficMainBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Shared by onReceive and the threads it starts. Each branch assigns it from
	 * NetMonitorManager.getInstance() before use, except the disconnect thread, which assigns it
	 * only when it is still null.
	 */
	NetMonitorManager trafficManager;

	@Override
	public void onReceive(final Context context, Intent intent) {

		if (intent != null) {
			if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
				Log.i("forzajuve", "is in boot onReceive ");
				// The IPO flag comes from the system property persist.sys.ipo_enabled and defaults
				// to false. It is saved in NetPreferences along with the current time as the boot
				// time.
				boolean isIPOboot = SystemProperties.getBoolean(
						"persist.sys.ipo_enabled", false);
				long nowTime = System.currentTimeMillis();
				NetPreferences np = NetPreferences.create(context);
				np.setIpoBoot(isIPOboot);
				np.setBootTime(nowTime);
				trafficManager = NetMonitorManager.getInstance();
				// 开机时根据用户上次存储的选择重新刷新网络访问策略
				Thread firewallThread = new Thread() {
					@Override
					public void run() {
						trafficManager.applyPolicy(context);
						Firewall firewall = NetMonitorManager.getInstance()
								.getNetAppStore(context);
						// Rules are cleared first, then rebuilt from the mobile and WLAN uid
						// strings; a missing preference yields "". Only an IptablesFirewall
						// receives the uid rules.
						firewall.resetRules();
						SharedPreferences mobileUidPro = context
								.getSharedPreferences("system info",
										Context.MODE_PRIVATE);
						String uidMobileString = mobileUidPro.getString(
								"selected uids", "");
						SharedPreferences wlanUidPro = context
								.getSharedPreferences("wlan info",
										Context.MODE_PRIVATE);
						String uidWlanString = wlanUidPro.getString(
								"selected uids", "");
						if (firewall instanceof IptablesFirewall) {
							IptablesFirewall iptablesFirewall = (IptablesFirewall) firewall;
							iptablesFirewall.applyUidRules(uidMobileString,
									uidWlanString);
						}
					}
				};

				// The Thread object is used only as a Runnable on the shared executor; it is never
				// started itself.
				NetMonitorHelper.getExecutor().execute(firewallThread);
				// 开机校准卡槽0和卡槽1的流量
				TrafficStatsApi tsm = trafficManager.getTrafficStatsApi(context);
				// Correction is reset for slot 0 and then slot 1, passing whatever
				// getSimcardInSlot returns for each slot.
				tsm.resetSimCorrection(context,
						trafficManager.getSimcardInSlot(context, 0, false));
				tsm.resetSimCorrection(context,
						trafficManager.getSimcardInSlot(context, 1, false));

				// The IPO model check runs only while the in-memory IPO boot bug flag is still
				// unset, and it runs on its own new thread.
				if (!GlobalNetState.isIpoBootBug()) {
					// 指定机型IPO开机时，标记IPO开机bug并清空各卡的流量校准时间
					Thread firstipoThread = new Thread() {
						@Override
						public void run() {

							String sName = Build.MODEL;
							Log.i("device", "device name = " + sName);
							// Only two exact Build.MODEL strings are handled; on any other model
							// the thread just logs and ends.
							if ("Lenovo P700i".equals(sName)
									|| "Lenovo A789".equals(sName)) {
								NetPreferences np = NetPreferences
										.create(context);
								// Reads back the IPO flag that this boot branch stored before the
								// thread started.
								if (np.isIpoBoot()) {
									// 分别查出单双卡的信息
									SimcardInfo simcardInfo1 = trafficManager
											.getSimcardInSlot(context, 0, false);
									SimcardInfo simcardInfo2 = trafficManager
											.getSimcardInSlot(context, 1, false);
									// For each slot holding a card, the bug flag is set in memory
									// and copied to NetPreferences. The checktime and inaccuracy
									// entries are then blanked in that card's preferences file,
									// which is named "net_check_traffic" followed by the IMSI.
									if (simcardInfo1 != null) {
										GlobalNetState.setIpoBootBug(true);
										np.setIpoBootBug(GlobalNetState
												.isIpoBootBug());
										// 该卡流量校准时间设置为空
										if (simcardInfo1 != null) {
											SharedPreferences trafficLog = context
													.getSharedPreferences(
															"net_check_traffic"
																	+ simcardInfo1
																			.getImsi(),
															Context.MODE_PRIVATE);
											trafficLog.edit()
													.putString("checktime", "")
													.commit();
											trafficLog.edit()
													.putString("inaccuracy", "")
													.commit();
										}
									}
									if (simcardInfo2 != null) {
										GlobalNetState.setIpoBootBug(true);
										np.setIpoBootBug(GlobalNetState
												.isIpoBootBug());
										// 该卡流量校准时间设置为空
										if (simcardInfo2 != null) {
											SharedPreferences trafficLog = context
													.getSharedPreferences(
															"net_check_traffic"
																	+ simcardInfo2
																			.getImsi(),
															Context.MODE_PRIVATE);
											trafficLog.edit()
													.putString("checktime", "")
													.commit();
											trafficLog.edit()
													.putString("inaccuracy", "")
													.commit();
										}
									}
								}

							}
						}
					};
					firstipoThread.start();
				}
			}

			if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				// EXTRA_REPLACING is true when a package is being updated rather than uninstalled,
				// and only real removals clean up.
				boolean replacing = intent.getExtras().getBoolean(
						Intent.EXTRA_REPLACING);
				Log.i("removeuid", "doForPackageRemoved and replacing = "
						+ replacing);
				if (!replacing) {
					final int removeuid = intent.getExtras().getInt(
							Intent.EXTRA_UID);
					{
						Log.i("removeuid", "removeuid = " + removeuid);
						boolean isMobileExist = false;
						boolean isWlanExist = false;
						HashSet<Integer> mobileUidSet = new HashSet<Integer>();
						HashSet<Integer> wlanUidSet = new HashSet<Integer>();

						SharedPreferences mobileUidPro = context
								.getSharedPreferences("system info",
										Context.MODE_PRIVATE);
						String allUidString = mobileUidPro.getString(
								"selected uids", "");
						// split(";") drops trailing empty strings, so "10012;10045;" gives
						// ["10012","10045"], while "" gives [""], which the check below skips.
						String[] strings = allUidString.split(";");
						Log.i("removeuid", "allUid mobile = " + allUidString);
						// Kept uids go into mobileUidSet. isMobileExist turns true if the removed
						// uid or an empty entry is found, so a rewrite also drops empty entries.
						// Example: "10012;10045;" with removeuid 10045 leaves {10012} and sets the
						// flag.
						if (!allUidString.equals("") && strings.length > 0) {
							isMobileExist = false;
							for (String s : strings) {
								if (!"".equals(s)) {
									if (Integer.parseInt(s) != removeuid) {
										mobileUidSet.add(Integer.parseInt(s));
									} else {
										isMobileExist = true;
									}
								} else {
									isMobileExist = true;
								}
							}
						}
						SharedPreferences wlanUidPro = context
								.getSharedPreferences("wlan info",
										Context.MODE_PRIVATE);
						String allUidStringw = wlanUidPro.getString(
								"selected uids", "");
						String[] stringsw = allUidStringw.split(";");
						Log.i("removeuid", "allUid wlan = " + allUidStringw);
						// Same scan for the WLAN list, filling wlanUidSet and isWlanExist.
						if (!allUidStringw.equals("") && stringsw.length > 0) {
							for (String s : stringsw) {
								if (!"".equals(s)) {
									if (Integer.parseInt(s) != removeuid) {
										wlanUidSet.add(Integer.parseInt(s));
									} else {
										isWlanExist = true;
									}
								} else {
									isWlanExist = true;
								}
							}
						}
						Log.i("removeuid", "mobileFlag = " + isMobileExist
								+ ",wlanFlag = " + isWlanExist);
						// Preferences and firewall are touched only when at least one list held
						// the removed uid or an empty entry.
						if (isMobileExist || isWlanExist) {
							Thread deleteFirewallThread = new Thread() {
								@Override
								public void run() {
									try {
										String s = "";
										SharedPreferences mobileUidPro = context
												.getSharedPreferences(
														"system info",
														Context.MODE_PRIVATE);
										// Each kept uid is written as uid + ";"; HashSet iteration
										// order can reorder the list, and an empty set saves "".
										for (Integer uid : mobileUidSet) {
											s = s + uid + ";";
										}
										Editor edit1 = mobileUidPro.edit();
										edit1.putString("selected uids", s);
										edit1.commit();

									} catch (Exception e) {
										// Each list is written inside its own try, so an exception
										// while saving one still lets the other list and the
										// firewall update run.
										Log.v("Filter", e.toString());
									}
									try {
										String s = "";
										SharedPreferences wlanUidPro = context
												.getSharedPreferences(
														"wlan info",
														Context.MODE_PRIVATE);
										for (Integer uid : wlanUidSet) {
											s = s + uid + ";";
										}
										Editor edit1 = wlanUidPro.edit();
										edit1.putString("selected uids", s);
										edit1.commit();

									} catch (Exception e) {
										Log.v("Filter", e.toString());
									}
									Firewall firewall = NetMonitorManager
											.getInstance().getNetAppStore(
													context);
									// Same reset-then-apply sequence as at boot, reading back the
									// strings just committed; commit writes synchronously, so the
									// new values are seen.
									firewall.resetRules();
									SharedPreferences mobileUidPro = context
											.getSharedPreferences(
													"system info",
													Context.MODE_PRIVATE);
									String uidMobileString = mobileUidPro
											.getString("selected uids", "");
									SharedPreferences wlanUidPro = context
											.getSharedPreferences("wlan info",
													Context.MODE_PRIVATE);
									String uidWlanString = wlanUidPro
											.getString("selected uids", "");
									if (firewall instanceof IptablesFirewall) {
										IptablesFirewall iptablesFirewall = (IptablesFirewall) firewall;
										iptablesFirewall.applyUidRules(
												uidMobileString, uidWlanString);
									}
								}
							};
							deleteFirewallThread.start();
						}
					}
					// Runs whether or not either list held the uid. Traffic stored for the uid is
					// deleted only when the stats implementation is a TrafficStatisticsManager.
					Thread removeThread = new Thread() {
						@Override
						public void run() {
							trafficManager = NetMonitorManager.getInstance();
							TrafficStatsApi tsm = trafficManager
									.getTrafficStatsApi(context);
							if (tsm instanceof TrafficStatisticsManager) {
								TrafficStatisticsManager manger = (TrafficStatisticsManager) tsm;
								manger.deleteAppTraffic(removeuid);
							}
						}
					};
					NetMonitorHelper.getExecutor().execute(removeThread);
				}
			}

			if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {// 关机
				NetPreferences np = NetPreferences.create(context);
				// Records month, day of month and shutdown time, and marks the first IPO shutdown.
				// It then updates all traffic before syncing it to the database; both run on the
				// broadcast thread itself.
				np.setShutdownMonth(TimeUtils.getCurrentMonth());
				Calendar calendar = Calendar.getInstance();
				// Calendar.DATE is the day of the month, 1 to 31.
				int calShutdownTime = calendar.get(Calendar.DATE);
				np.setShutdownDaily(calShutdownTime);
				np.setShutdownTime(System.currentTimeMillis());
				np.markFirstShutIpo();
				trafficManager = NetMonitorManager.getInstance();
				trafficManager.getTrafficStatsApi(context).updateAllTraffic(context);
				trafficManager.syncTrafficToDb(context);
			}

			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
					.getAction())) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// The NetworkInfo is taken from the "networkInfo" extra of the connectivity
					// broadcast.
					NetworkInfo info = (NetworkInfo) bundle.get("networkInfo");
					DetailedState state = info.getDetailedState();
					if (state == DetailedState.CONNECTED) {
						try {
							// 如果连接的是移动网络开启service,记录流量到本地
							if (NetworkUtil.isMobileConnected(context)) {
								NetMonitorHelper.startTrafficService(context);// 开启记录流量的服务
								trafficManager = NetMonitorManager
										.getInstance();
								SimcardInfo simcardInfo;
								// For mobile data, the SIM's IMSI becomes the stored network type.
								// That SIM is the default SIM when isNetMonitorSupported,
								// otherwise the first SIM. Any non-mobile connection stores "wifi"
								// instead.
								if (trafficManager
										.isNetMonitorSupported(context)) {
									simcardInfo = trafficManager
											.getDefaultSimcard(context, false);
								} else {
									simcardInfo = trafficManager
											.getFirstSimcard(context);
								}

								if (simcardInfo != null) {
									String simImsi = simcardInfo.getImsi();
									GlobalNetState.setNetworkType(simImsi);
								}
							} else {
								GlobalNetState.setNetworkType("wifi");
								// 使用非移动网络时更新一次应用流量统计
								Thread connect = new Thread() {
									@Override
									public void run() {
										trafficManager = NetMonitorManager
												.getInstance();
										TrafficStatsApi tsm = trafficManager
												.getTrafficStatsApi(context);
										if (tsm instanceof TrafficStatisticsManager) {
											TrafficStatisticsManager manger = (TrafficStatisticsManager) tsm;
											manger.updateAppTrafficStatistics(context);
										}
									}
								};

								NetMonitorHelper.getExecutor().execute(connect);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Only CONNECTED and DISCONNECTED lead to work; other detailed states do
					// nothing.
					if (state == DetailedState.DISCONNECTED) {
						// 无论哪个网络一旦断开就记录一次流量
						Thread disconnect = new Thread() {
							@Override
							public void run() {
								if (trafficManager == null) {
									trafficManager = NetMonitorManager
											.getInstance();
								}
								trafficManager.syncTrafficToDb(context);
							}
						};

						// The sync is queued before the service is stopped; stopping does not wait
						// for the queued sync.
						NetMonitorHelper.getExecutor().execute(disconnect);
						NetMonitorHelper.stopTrafficService(context);// 停止记录流量服务
					}
				}
			}

			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				PackageManager mPackageManager = context.getPackageManager();
				String packageName = intent.getDataString();
				final int uid = intent.getExtras().getInt(Intent.EXTRA_UID);
				// getDataString has the form "package:name", so element 1 of the split is the
				// package name. Example: "package:com.example.app" gives "com.example.app".
				packageName = packageName.split(":")[1];
				final String packageName1 = packageName;
				boolean replacing = intent.getExtras().getBoolean(
						Intent.EXTRA_REPLACING);
				Log.i("testapp", "doForPackageAdded and replacing = "
						+ replacing);
				// Only fresh installs of packages granted INTERNET reach the executor; updates and
				// packages without that permission are ignored.
				if (!replacing
						&& mPackageManager.checkPermission(
								android.Manifest.permission.INTERNET,
								packageName1) == PackageManager.PERMISSION_GRANTED) {
					Thread addthread = new Thread() {
						@Override
						public void run() {
							trafficManager = NetMonitorManager.getInstance();
							TrafficStatsApi tsm = trafficManager
									.getTrafficStatsApi(context);
							if (tsm instanceof TrafficStatisticsManager) {
								TrafficStatisticsManager manger = (TrafficStatisticsManager) tsm;
								// Calls the same deleteAppTraffic used on removal, this time for
								// the newly installed package's uid.
								manger.deleteAppTraffic(uid);
							}
						}
					};

					NetMonitorHelper.getExecutor().execute(addthread);
				}
			}
			if (intent.getAction().equals(
					"android.intent.action.SIM_STATE_CHANGED")) {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// The state is read from TelephonyManager at handling time rather than from the
				// intent's extras.
				switch (tm.getSimState()) {
				case TelephonyManager.SIM_STATE_READY:// 有SIM卡并且启动正常
				{
					// On READY, SIM settings are initialised synchronously, and then the access
					// policy is re-applied on the executor.
					NetMonitorStarter starter = new NetMonitorStarter();
					starter.initSimSettings(context);// 初始化sim设置
					trafficManager = NetMonitorManager.getInstance();
					Thread isnertsimthread = new Thread() {
						@Override
						public void run() {
							trafficManager.applyPolicy(context);
						}
					};

					NetMonitorHelper.getExecutor().execute(isnertsimthread);
				}
					Log.i("simState@", "SIM_STATE_READY");

					break;
				default:// 不包含前面提到的状态
					// Every state other than READY is only logged.
					Log.i("simState@", "SIM_INVALID");
					break;
				}

			}
		}
	}
}
