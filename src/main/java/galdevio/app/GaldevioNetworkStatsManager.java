/*
 * Queries network statistics through a remote service whose binder comes from the root-side
 * service. ensureService binds lazily and runs at the start of every public call, so a lost
 * connection is retried on the next call. A death recipient clears the cached proxy when the
 * remote process dies. Every query returns null when the service is unavailable or the remote call
 * fails.
 */
package galdevio.app;

import android.content.Context;
import android.net.NetworkStats;
import android.net.NetworkTemplate;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import galdevio.root.RootException;
import galdevio.services.IGaldevioNetworkStatsService;

/**
 * 系统信息相关
 * 
 */
public final class GaldevioNetworkStatsManager extends GaldevioServiceBase {
	/**
	 * A null value means the service was never bound, binding failed, or the binder died.
	 * ensureService treats each of these as a cue to bind again.
	 */
	private IGaldevioNetworkStatsService service2 = null;

	protected GaldevioNetworkStatsManager(Context ctx) {
		super(ctx);
		ensureService();
	}

	private void ensureService() {
		if (service2 == null) {
			try {
				IBinder binder = getService().getNetStatsService();
				if (binder != null) {
					service2 = IGaldevioNetworkStatsService.Stub
							.asInterface(binder);
					// Resetting service2 in binderDied is what makes the next ensureService fetch
					// a fresh binder instead of calling a dead proxy.
					binder.linkToDeath(new IBinder.DeathRecipient() {
						@Override
						public void binderDied() {
							service2 = null;
						}
					}, 0);
				} else {
					Log.w("GaldevioNetworkStatsManager",
							"Can't Get GaldevioNetworkStatsService Failed");
				}
			} catch (RemoteException e) {
				Log.e("GaldevioNetworkStatsManager", "Initialize Failed", e);
			} catch (RootException e) {
				// A missing root service leaves the manager constructed with service2 null, so
				// later calls log a warning and return null.
				Log.e("GaldevioNetworkStatsManager", "Initialize Failed", e);
			}
		}
	}

	public void forceUpdate() {
		ensureService();
		if (service2 != null) {
			try {
				service2.forceUpdate();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.w("GaldevioNetworkStatsManager",
					"Can't Get GaldevioNetworkStatsService Failed");
		}
	}

	public NetworkStats getSummaryForNetwork(NetworkTemplate template,
			long start, long end) {
		ensureService();
		// Null is returned both when no service is bound and when the remote call throws, so
		// callers cannot tell the two apart.
		NetworkStats result = null;
		if (service2 != null) {
			try {
				result = service2.getSummaryForNetwork(template, start, end);
			} catch (RemoteException e) {
				Log.w("GaldevioNetworkStatsManager",
						"GaldevioNetworkStatsService getSummaryForNetwork Failed: "
								+ e.getLocalizedMessage());
			}
		} else {
			Log.w("GaldevioNetworkStatsManager",
					"Can't Get GaldevioNetworkStatsService Failed");
		}
		return result;
	}
	
	public NetworkStats getSummaryForAllUid(NetworkTemplate template,
			long start, long end, boolean includeTags) {
		ensureService();
		NetworkStats result = null;
		if (service2 != null) {
			try {
				// includeTags and the time bounds are passed through to the remote service
				// unchanged.
				result = service2.getSummaryForAllUid(template, start, end, includeTags);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.w("GaldevioNetworkStatsManager",
					"Can't Get GaldevioNetworkStatsService Failed");
		}
		return result;
	}
}
