/*
 * Delivers posted events by reflection to subscriber methods named onEvent or onEventMainThread
 * that take one parameter the event fits. There is a shared default bus plus named buses kept in a
 * static map, and each bus guards its own subscriber list with its monitor. post copies that list,
 * walks each subscriber's class chain and passes matching methods to deliver. deliver checks
 * registration again just before the call, so a subscriber unregistered after the copy, or before
 * a queued main-thread call runs, gets nothing.
 */
package galdevio.event;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hands posted events to the registered subscribers' one-argument methods named onEvent (called on
 * the posting thread) and onEventMainThread (called on the main thread) whose parameter type the
 * event is an instance of.
 */
public final class EventBus {
    /**
     * Named buses are created on first request and never removed; only getInstance touches this
     * map, under the class lock.
     */
    private static final Map<String, EventBus> buses = new HashMap<String, EventBus>();
    private static final EventBus defaultBus = new EventBus();

    /**
     * Kept in registration order, and register refuses entries already present, so one subscriber
     * is never visited twice in one post.
     */
    private final List<Object> subscribers = new ArrayList<Object>();
    /**
     * Bound to the main looper, so Runnables it posts run on the main thread whatever thread
     * created the bus.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private EventBus() {
    }

    public static EventBus getDefault() {
        return defaultBus;
    }

    /**
     * The bus of that name; its subscribers get only what is posted on it.
     */
    public static synchronized EventBus getInstance(String name) {
        // HashMap accepts a null key, so a null name also gets a bus of its own, distinct from the
        // default bus.
        EventBus bus = buses.get(name);
        if (bus == null) {
            bus = new EventBus();
            buses.put(name, bus);
        }
        return bus;
    }

    public synchronized void register(Object subscriber) {
        // Presence is judged by equals, so registering the same or an equal subscriber again
        // changes nothing.
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * Runs on the caller's thread. onEvent handlers, and onEventMainThread handlers when posting
     * from the main thread, have run by the time it returns; other main-thread handlers run later.
     */
    public void post(final Object event) {
        List<Object> targets;
        synchronized (this) {
            // The copy is taken under the lock, so handlers may register or unregister during
            // delivery without disturbing this loop, and no lock is held while handlers run.
            targets = new ArrayList<Object>(subscribers);
        }
        for (final Object subscriber : targets) {
            // Signatures already handled for this subscriber. The walk starts at the subclass, so
            // an override there hides the superclass method with the same name and parameter type.
            Set<String> seen = new HashSet<String>();
            // getDeclaredMethods sees only one class, so each superclass is visited in turn,
            // stopping before Object.
            for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (final Method method : c.getDeclaredMethods()) {
                    Class<?>[] params = method.getParameterTypes();
                    // Any parameter type the event is an instance of matches, so a handler for a
                    // supertype also receives subtypes. A null event is an instance of nothing and
                    // reaches no handler.
                    if (params.length != 1 || !params[0].isInstance(event)) {
                        continue;
                    }
                    // Private methods are never recorded in seen, so a private handler in a
                    // superclass still runs alongside a subclass method of the same signature.
                    if (!Modifier.isPrivate(method.getModifiers())
                            && !seen.add(method.getName() + "(" + params[0].getName() + ")")) {
                        continue;
                    }
                    if ("onEvent".equals(method.getName())) {
                        deliver(subscriber, method, event);
                    } else if ("onEventMainThread".equals(method.getName())) {
                        // Already on the main thread: the call is made directly, before post
                        // returns.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            deliver(subscriber, method, event);
                        } else {
                            // Queued for the main thread; it runs after post returns, and deliver
                            // skips it if the subscriber was unregistered meanwhile.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    deliver(subscriber, method, event);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * The registration check holds the bus lock but the handler call does not, so handlers may
     * register, unregister or post on this bus.
     */
    private void deliver(Object subscriber, Method method, Object event) {
        synchronized (this) {
            if (!subscribers.contains(subscriber)) {
                return;
            }
        }
        try {
            // Needed so that private and package-private handlers can be called.
            method.setAccessible(true);
            method.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // A handler's own exception is rethrown unchecked with the handler's exception as its
            // cause. It reaches the poster, or the main looper for queued calls.
            throw new RuntimeException(e.getCause());
        }
    }
}
