package zenderen.modulelibs.diskmgr;

import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;

/**
 * Forwards each cache-removal callback to the adapter's data observer, passing the package name
 * and success flag unchanged.
 */
class NewScanTask$ScanableClearCacheAdapter$3 extends IPackageDataObserver.Stub
{

    final NewScanTask.ScanableClearCacheAdapter adapter;

    NewScanTask$ScanableClearCacheAdapter$3(NewScanTask.ScanableClearCacheAdapter scanableclearcacheadapter)
    {
        adapter = scanableclearcacheadapter;
    }

    @Override
    public void onRemoveCompleted(String s, boolean flag)
        throws RemoteException
    {
        adapter.dataObserver.onRemoveCompleted(s, flag);
    }
}
