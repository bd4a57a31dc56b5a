/*
 * Queries the netstats system service obtained through ServiceManager, calling methods by
 * reflection where their signature depends on the API level. Below API 16 the summary methods are
 * invoked on the service itself. From 16 on, a session from openSession is cached and the queries
 * go through it. The cached session is replaced only when absent or flagged closed, and it closes
 * only when finalized. Each failure is logged and becomes a null result, so callers must handle
 * null.
 */
package zenderen.modulelib.netmonitor.netstats;

import android.net.INetworkStatsService;
import android.net.NetworkStats;
import android.net.NetworkTemplate;
import android.os.Build;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import galdevio.reflect.ClassInstantiator;

/**
 * Implements {@link NetworkStatsProvider} using with the {@link INetworkStatsService} system service.
 *
 */
final class ServiceStatsProvider implements NetworkStatsProvider {
	private static final String TAG = "NetworkStatsServiceDelegate";

	/**
	 * Called directly for forceUpdate on every API level, and the reflection target for queries
	 * below API 16.
	 */
	private final INetworkStatsService statsService;
	private final ClassInstantiator reflector;
	/**
	 * Opened lazily by getSession and reused across queries.
	 */
	private StatsSession session = null;

	public ServiceStatsProvider() {
		statsService =
				INetworkStatsService.Stub.asInterface(
						ServiceManager.getService("netstats"));
		reflector = new ClassInstantiator(INetworkStatsService.class, statsService);
	}

	@Override
	public NetworkStats querySummary(NetworkTemplate template, long start, long end) {
		NetworkStats result = null;
		// API 16 is Jelly Bean. The method is looked up by name and parameter types, so if it is
		// absent the result stays null.
		if (Build.VERSION.SDK_INT < 16) {
			// Old method for service implementation - No session.
			Method method = reflector.getMethod("getSummaryForNetwork",
					new Class<?>[] {NetworkTemplate.class, long.class, long.class});

			if (method != null) {
				try {
					result = (NetworkStats)reflector.invoke(method, template, start, end);
				} catch (IllegalAccessException e) {
					Log.e(TAG, "getSummaryForNetwork Failed: ", e);
				} catch (InvocationTargetException e) {
					Log.e(TAG, "getSummaryForNetwork Failed: ", e);
				}
			}
		} else {
			// A null session, meaning opening failed, gives a null result.
			StatsSession session = getSession();
			if (session != null) {
				result = session.querySummary(template, start, end);
			}
		}

		return result;
	}

	@Override
	public NetworkStats querySummaryAllUid(NetworkTemplate template, long start,
			long end, boolean includeTags) {
		NetworkStats result = null;

		if (Build.VERSION.SDK_INT < 16) {
			// Old method for service implementation - No session.
			Method method = reflector.getMethod("getSummaryForAllUid",
					new Class<?>[] {NetworkTemplate.class, long.class,
							long.class, boolean.class});

			if (method != null) {
				try {
					result = (NetworkStats)reflector.invoke(method, template, start, end, includeTags);
				} catch (IllegalAccessException e) {
					Log.e(TAG, "getSummaryForAllUid Failed: ", e);
				} catch (InvocationTargetException e) {
					Log.e(TAG, "getSummaryForAllUid Failed: ", e);
				}
			}
		} else {
			StatsSession session = getSession();
			if (session != null) {
				result = session.querySummaryAllUid(template, start, end, includeTags);
			}
		}

		return result;
	}

	@Override
	public void forceUpdate() {
		// No session for forceUpdate().
		try {
			// forceUpdate is on the service interface itself, so no reflection is needed.
			statsService.forceUpdate();
		} catch (RemoteException e) {
			Log.w(TAG, "NetworkStats ForceUpdate Failed: " + e.getLocalizedMessage());
		}
	}

	private StatsSession getSession() {
		// Opens a session on first use; isClosed only reports the flag that finalize sets.
		if (session == null || session.isClosed()) {
			Method method = reflector.getMethod("openSession");

			try {
				// On failure the field keeps its previous value, which is null on first use, and
				// that value is returned.
				Object data = reflector.invoke(method);
				session = new StatsSession(data);
			} catch (IllegalAccessException e) {
				Log.e(TAG, "openSession Failed: ", e);
			} catch (InvocationTargetException e) {
				Log.e(TAG, "openSession Failed: ", e);
			}
		}

		return session;
	}

	/**
	 * Wraps the object returned by openSession and calls its methods by reflection on that
	 * object's runtime class.
	 */
	private static final class StatsSession {
		private ClassInstantiator reflector;
		private boolean closed;

		public StatsSession(Object data) {
			reflector = new ClassInstantiator(data.getClass(), data);
			closed = false;
		}

		@SuppressWarnings("FI_EMPTY")
		@Override
		protected void finalize() throws Throwable {
			// Closes the remote session when the wrapper is garbage collected; a failed close is
			// only logged and leaves closed false.
			if (!closed) {
				Method method = reflector.getMethod("close");
				if (method != null) {
					try {
						reflector.invoke(method);
						closed = true;
					} catch (IllegalAccessException e) {
						Log.e(TAG, "StatisticsSession close Failed: ", e);
					} catch (InvocationTargetException e) {
						Log.e(TAG, "StatisticsSession close Failed: ", e);
					}
				}
			}
			super.finalize();
		}

		public NetworkStats querySummary(NetworkTemplate template, long start, long end) {
			// The method is looked up again on each call; null is returned if it is absent or the
			// call fails.
			Method method = reflector.getMethod("getSummaryForNetwork",
					new Class<?>[] {NetworkTemplate.class, long.class, long.class});

			if (method != null) {
				try {
					return (NetworkStats)reflector.invoke(method, template, start, end);
				} catch (IllegalAccessException e) {
					Log.e(TAG, "StatisticsSession getSummaryForNetwork Failed: ", e);
				} catch (InvocationTargetException e) {
					Log.e(TAG, "StatisticsSession getSummaryForNetwork Failed: ", e);
				}
			}

			return null;
		}

		public NetworkStats querySummaryAllUid(NetworkTemplate template,
				long start, long end, boolean includeTags) {
			Method method = reflector.getMethod("getSummaryForAllUid",
					new Class<?>[] {NetworkTemplate.class, long.class, long.class, boolean.class});

			if (method != null) {
				try {
					return (NetworkStats)reflector.invoke(method, template, start, end, includeTags);
				} catch (IllegalAccessException e) {
					Log.e(TAG, "StatisticsSession getSummaryForAllUid Failed: ", e);
				} catch (InvocationTargetException e) {
					Log.e(TAG, "StatisticsSession getSummaryForAllUid Failed: ", e);
				}
			}

			return null;
		}

		public boolean isClosed() {
			return closed;
		}
	}
}
