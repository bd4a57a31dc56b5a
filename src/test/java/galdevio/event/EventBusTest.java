/*
 * Checks that EventBus delivers an event posted from a worker thread to a private
 * onEventMainThread method, on the main thread and only once the main looper runs. The receiver
 * records the event text and the thread it ran on; the worker posts a String and an Integer and is
 * joined before any check.
 */
package galdevio.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    /**
     * Both the class and the handler are private, so the bus has to find and call non-public
     * methods.
     */
    private static final class Receiver {
        String text;
        Thread thread;

        /**
         * Takes only String, so the Integer posted below finds no handler here and must not
         * overwrite the text.
         */
        private void onEventMainThread(String event) {
            text = event;
            thread = Thread.currentThread();
        }
    }

    @Test
    public void eventFromAWorkerReachesThePrivateSubscriberOnTheMainThread() throws InterruptedException {
        Receiver receiver = new Receiver();
        EventBus.getDefault().register(receiver);
        Thread worker = new Thread() {
            @Override
            public void run() {
                EventBus.getDefault().post("scan done");
                EventBus.getDefault().post(Integer.valueOf(3));
            }
        };
        worker.start();
        worker.join();
        // After the worker has finished, nothing has been delivered yet: delivery was queued for
        // the main looper, not run on the worker.
        assertNull(receiver.text);

        // Idling runs the queued delivery. Unregistering only afterwards keeps the receiver
        // registered while it happens.
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(receiver);
        assertEquals("scan done", receiver.text);
        // The recorded thread is the main looper's thread, not the worker.
        assertEquals(Looper.getMainLooper().getThread(), receiver.thread);
    }
}
