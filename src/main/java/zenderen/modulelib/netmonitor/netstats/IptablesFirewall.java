/*
 * Queues iptables commands in a single root CommandChain to drop outbound traffic of chosen app
 * UIDs on mobile or Wi-Fi interfaces, and runs them only when saveState or flushRules executes the
 * chain. Per-app rules go into a custom chain that resetRules flushes, rebuilds and hooks into
 * OUTPUT, so resetRules must be queued before the block calls or its flush removes their rules.
 * saveState also stores the blocked UIDs in shared preferences as ';'-separated lists, the format
 * applyUidRules parses.
 */
package zenderen.modulelib.netmonitor.netstats;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.HashSet;

import galdevio.app.GaldevioContext;
import galdevio.root.CommandChain;
import galdevio.root.RootTransport;

/**
 * Actual implementation to apply firewall rules using iptables command-line
 * tool.
 * 
 */
public final class IptablesFirewall implements Firewall {

	/**
	 * The trailing + is an iptables wildcard, so rmnet+ matches rmnet0, rmnet1 and so on.
	 */
	private static final String[] mobileInterfaces = { "rmnet+", "ccmni+", "cc2mni+",
			"pdp+", "ppp+", "uwbr+", "wimax+", "vsnet+", "usb+" };
	private static final String[] wifiInterfaces = { "tiwlan+", "wlan+",
			"eth+", "ra+" };
	/**
	 * Below API 14 the constructor swaps in a binary stored in the app's files directory.
	 */
	private String iptablesCommand = "iptables";
	private CommandChain executor;
	/**
	 * Filled by blockMobile and blockWifi and never cleared, so saveState writes every UID blocked
	 * since this object was created.
	 */
	private HashSet<Integer> mobileUids;
	private HashSet<Integer> wifiUids;

	public static Firewall create(Context context) {
		return new IptablesFirewall(context);
	}

	private IptablesFirewall(Context context) {
		mobileUids = new HashSet<Integer>();
		wifiUids = new HashSet<Integer>();

		// The application context must be a GaldevioContext, or this cast throws
		// ClassCastException.
		GaldevioContext ctx = (GaldevioContext) context.getApplicationContext();
		RootTransport commandPolicy = ctx.getRootManager().getRootTransport();

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			iptablesCommand = context.getFilesDir() + "/iptables ";
		}
		
		executor = new CommandChain(commandPolicy);
	}

	@Override
	public void resetRules() {
		// -I puts the jump at the head of OUTPUT, so this chain is checked before existing OUTPUT
		// rules.
		executor.append(iptablesCommand, "-F lesafefw").
		// flush the rules
				append(iptablesCommand, "-X lesafefw").
				// delete the chain
				append(iptablesCommand, "-D OUTPUT -j lesafefw").
				// unregister chain from OUTPUT builtin chain
				append(iptablesCommand, "-N lesafefw").
				// create a new chain
				append(iptablesCommand, "-I OUTPUT -j lesafefw").
				// register the chain
				append(iptablesCommand, "-P lesafefw ACCEPT").
				// create a policy
				append(iptablesCommand, "-A lesafefw -o lo -j ACCEPT");
		// allow all traffics from and to 127.0.0.1
	}

	@Override
	public void blockMobile(NetApp... apps) {
		// One DROP rule per mobile pattern per app, so blocking two apps queues 18 rules.
		for (NetApp app : apps) {
			for (String mobileInterface : mobileInterfaces) {
				executor.append(iptablesCommand,
						"-A lesafefw -o", mobileInterface,
						"-m owner --uid-owner", String.valueOf(app.getUid()),
						"-j DROP");
			}
			mobileUids.add(app.getUid());
		}
	}

	@Override
	public void blockWifi(NetApp... apps) {
		for (NetApp app : apps) {
			for (String wifiInterface : wifiInterfaces) {
				executor.append(iptablesCommand,
						"-A lesafefw -o", wifiInterface,
						"-m owner --uid-owner", String.valueOf(app.getUid()),
						"-j DROP");
			}
			wifiUids.add(app.getUid());
		}
	}

	@Override
	public void saveState(Context context) {
		
		Log.i("test5.1.2", "touch commit");
			try {
				// If execute throws IOException, neither UID list is stored.
				executor.execute();
				StringBuilder uids = new StringBuilder();
				SharedPreferences spf = context.getSharedPreferences("system info", Context.MODE_PRIVATE);
				for (int uid : mobileUids) {
					// E.g. UIDs 10050 and 10060 give "10050;10060;", in HashSet iteration order.
					uids.append(uid).append(";");
				}

				SharedPreferences.Editor editor = spf.edit();
				editor.putString("selected uids", uids.toString());
				Log.i("test5.1.2", "saveList uids = " + uids.toString());
				editor.commit();
				saveWifiUids(context);
				Log.i("test5.1.2", "touch commit end");
			} catch (IOException e) {
				Log.i("test5.1.2", "touch commit exception");
				e.printStackTrace();
			}
	}
	
	/**
	 * Queues a reset, then DROP rules for each UID in two ';'-separated lists, and executes them
	 * at once. Empty or non-numeric pieces are skipped, so "10050;;abc" blocks only 10050; these
	 * UIDs are not added to the saved sets.
	 */
	public final void applyUidRules(final String rmNetUids, final String wlanUids){
		resetRules();
		for(String rmNetUid : rmNetUids.split(";")){
			// only numeric uids are passed on to the root command
			if (!rmNetUid.matches("\\d+")) {
				continue;
			}
			for (String mobileInterface : mobileInterfaces) {
				executor.append(iptablesCommand,
						"-A lesafefw -o", mobileInterface,
						"-m owner --uid-owner", rmNetUid, "-j DROP");
			}
		}

		for(String wlantUid : wlanUids.split(";")){
			if (!wlantUid.matches("\\d+")) {
				continue;
			}
			for (String wifiInterface : wifiInterfaces) {
				executor.append(iptablesCommand,
						"-A lesafefw -o", wifiInterface,
						"-m owner --uid-owner", wlantUid, "-j DROP");
			}
		}

		flushRules();
	}
	
	/**
	 * An IOException is only printed, so callers cannot tell whether the rules were applied.
	 */
	public final void flushRules(){
		try {
			executor.execute();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Flushing OUTPUT also removes the jump into the custom chain; these commands run on the next
	 * execute.
	 */
	public final void clearOutputRules(){
		executor.
		append(iptablesCommand, "-F OUTPUT"). // flush the rules

		// create a policy
		append(iptablesCommand, "-P OUTPUT ACCEPT").
						
		// allow all traffics from and to 127.0.0.1
		append(iptablesCommand, "-A OUTPUT -o lo -j ACCEPT");
	}
	
	/**
	 * Same format and key as the mobile list, but in the separate "wlan info" preferences file.
	 */
	private void saveWifiUids(Context context)
	{
		StringBuilder uids = new StringBuilder();
		SharedPreferences spf = context.getSharedPreferences("wlan info", Context.MODE_PRIVATE);
		for (int uid : wifiUids) {
			uids.append(uid).append(";");
		}

		SharedPreferences.Editor editor = spf.edit();
		editor.putString("selected uids", uids.toString());
		editor.commit();
	}
}
