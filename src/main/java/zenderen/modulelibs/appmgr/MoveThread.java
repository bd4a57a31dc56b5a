/*
 * Moves a list of apps one after another through GaldevioPackageManager and reports progress on an
 * EventBus as MoveState events. If the manager is not ready, startMoveApps posts a no-root state
 * and stops. Otherwise it posts a start state, then for each package a progress state with its
 * position and label. It then asks for the move and blocks the calling thread until the observer
 * answers or a minute passes.
 */
package zenderen.modulelibs.appmgr;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import java.util.ArrayList;
import java.util.List;

import galdevio.app.GaldevioPackageManager;
import galdevio.event.EventBus;
import galdevio.root.RootException;
import zenderen.modulelibs.appmgr.observer.PackageMoveObserver;
import zenderen.modulelibs.appmgr.operation.MoveState;

/**
 * Moves apps one after another through the galdevio service, between internal storage and the SD
 * card, and posts each step as a MoveState of the given status on the bus.
 */
public final class MoveThread {
    /** How long the service may take to answer one move or removal, in milliseconds. */
    static final long ANSWER_TIMEOUT = 60000;

    private MoveThread() {
    }

    /**
     * @param status where the apps go: 1 internal storage, 2 the SD card (the move flags of the
     *               package manager)
     * @return the packages that were moved; without root nothing is moved and
     *         MOVE_NO_ROOT_PERMISSION_FINISHED is posted
     */
    public static List<String> startMoveApps(Context context, List<String> packageNames,
            GaldevioPackageManager lpm, int status, EventBus bus) throws NameNotFoundException {
        // Only moves the observer confirmed are added; a timed-out or failed move is simply left
        // out.
        List<String> moved = new ArrayList<String>();
        if (!lpm.isAppReady()) {
            bus.post(new MoveState().setType(status).setState(MoveState.MoveStatus.MOVE_NO_ROOT_PERMISSION_FINISHED));
            return moved;
        }
        bus.post(new MoveState().setType(status).setState(MoveState.MoveStatus.MOVE_START));
        PackageManager packageManager = context.getPackageManager();
        for (int i = 0; i < packageNames.size(); i++) {
            String packageName = packageNames.get(i);
            // i + 1 gives a 1-based position, 1 for the first of three packages.
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // which ends the whole run.
            bus.post(new MoveState().setUpdated(i + 1,
                    packageManager.getApplicationInfo(packageName, 0).loadLabel(packageManager).toString(), status));
            PackageMoveObserver observer = new PackageMoveObserver();
            try {
                lpm.movePackage2(packageName, observer, status);
            } catch (RootException e) {
                e.printStackTrace();
                continue;
            }
            // result is consulted only when an answer arrived before the deadline.
            if (waitForAnswer(observer) && observer.result) {
                moved.add(packageName);
            }
        }
        return moved;
    }

    /** Waits until the service has answered; false when it did not answer in time. */
    private static boolean waitForAnswer(PackageMoveObserver observer) {
        // Wall-clock deadline: a wait starting at time t gives up at t + 60000 ms.
        long deadline = System.currentTimeMillis() + ANSWER_TIMEOUT;
        synchronized (observer) {
            // Waiting in one-second steps rechecks finished even without a notify, so an answer is
            // noticed within about a second.
            while (!observer.finished && System.currentTimeMillis() < deadline) {
                try {
                    observer.wait(1000);
                } catch (InterruptedException e) {
                    // An interrupted wait counts as no answer.
                    return false;
                }
            }
            // Read once more after the loop, so an answer arriving right at the deadline still
            // counts.
            return observer.finished;
        }
    }
}
