/*
 * Keeps queued events as tab-separated text lines, one in-memory list per Level, and mirrors them
 * to a FileStorage after every change. Every public method is synchronized and calls readFile
 * first, so the file is read lazily, once per storage, before anything is served. load formats an
 * event into a line stamped with the SessionListener's values, getEvents parses lines back into
 * Events, and remove drops the oldest ones. writeFile rewrites the file from offset 0 as a 4-byte
 * length, then a session header line, then one "level, tab, event line" per queued event.
 */
package com.lenovo.lps.reaper.sdk.storage;

import com.lenovo.lps.reaper.sdk.event.Event;
import com.lenovo.lps.reaper.sdk.event.EventStore;
import com.lenovo.lps.reaper.sdk.event.ParamMap;
import com.lenovo.lps.reaper.sdk.monitor.Connectivity;
import com.lenovo.lps.reaper.sdk.monitor.Constants.LevelConfig.Level;
import com.lenovo.lps.reaper.sdk.monitor.SdkLog;
import com.lenovo.lps.reaper.sdk.monitor.SystemUtils;

import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The event queue: events wait here, one queue per level, until they are reported. Each event is
 * stamped with the session values of the listener and the network type when it is stored. The
 * queues and the session values are kept in the FileStorage data file, so events that were not
 * reported survive the process.
 */
public final class EventDao implements EventStore {

    private static final String TAG = "EventDao";

    /**
     * Indexed by Level ordinal; each list is first-in first-out, with the newest line at the tail.
     */
    private final List<LinkedList<String>> queues = new ArrayList<LinkedList<String>>();
    private SessionListener listener = new SessionListener();
    private FileStorage storage;
    private boolean loaded;
    /**
     * Id of the next stored event. It is kept in the file header, so ids keep rising across
     * processes.
     */
    private long nextId = 1;

    /**
     * One queue per Level value, so get(priority.ordinal()) never goes out of range.
     */
    public EventDao() {
        for (int i = 0; i < Level.values().length; i++) {
            queues.add(new LinkedList<String>());
        }
    }

    public final synchronized void addListener(SessionListener listener) {
        this.listener = listener;
    }

    public final synchronized void addStorage(FileStorage storage) {
        this.storage = storage;
        // Clearing loaded makes the next call read the new storage's file. Queues already in
        // memory are kept, and the file's lines are appended to them.
        this.loaded = false;
    }

    @Override
    public final synchronized void load(Event e) {
        // readFile must run before stamping, so that nextId and the restored session values come
        // from the file. listener.onEvent then starts a session on the first event of the process.
        readFile();
        long now = System.currentTimeMillis();
        listener.onEvent(now);
        StringBuilder line = new StringBuilder(256);
        // Fields 0 to 16 are: id, session id, account, seed, session first, previous and current,
        // event time, visits, category, action, label, value, network type, subtype, user id and
        // user id class; parse reads the same positions. Text fields are encoded with
        // SystemUtils.urlEncode and decoded with URLDecoder, and the format relies on encoded
        // values holding no tab or newline.
        line.append(nextId++).append('\t').append(listener.getSessionId())
                .append('\t').append(SystemUtils.urlEncode(e.getAccount()))
                .append('\t').append(listener.getRandomSeed())
                .append('\t').append(listener.getSessionFirst())
                .append('\t').append(listener.getSessionPre())
                .append('\t').append(listener.getSessionCur())
                .append('\t').append(e.getEventTime())
                .append('\t').append(listener.getVisits())
                .append('\t').append(SystemUtils.urlEncode(e.getCategory()))
                .append('\t').append(SystemUtils.urlEncode(e.getAction()))
                .append('\t').append(SystemUtils.urlEncode(e.getLabel()))
                .append('\t').append(e.getValue())
                .append('\t').append(Connectivity.NetworkState.getNetworkType())
                .append('\t').append(e.getNetSubType())
                .append('\t').append(SystemUtils.urlEncode(e.getUserId()))
                .append('\t').append(SystemUtils.urlEncode(e.getUserIdClass()));
        // Five name/value pairs follow as fields 17 to 26 and are written even when empty, so
        // every line has 27 fields.
        for (int i = 1; i <= 5; i++) {
            line.append('\t').append(SystemUtils.urlEncode(e.getParamName(i)))
                    .append('\t').append(SystemUtils.urlEncode(e.getParamValue(i)));
        }
        queues.get(e.getPriority().ordinal()).add(line.toString());
        // Written without storage.sync; only flush asks for it.
        writeFile(false);
    }

    @Override
    public final synchronized Event[] getEvents(Level priority) {
        readFile();
        LinkedList<String> queue = queues.get(priority.ordinal());
        List<Event> events = new ArrayList<Event>(queue.size());
        // A line that fails to parse is logged and skipped but stays in its queue, so the array
        // can be shorter than count(priority).
        for (String line : queue) {
            try {
                events.add(parse(line, priority));
            } catch (Exception ex) {
                SdkLog.logError(TAG, "bad stored event: " + line, ex);
            }
        }
        return events.toArray(new Event[events.size()]);
    }

    @Override
    public final synchronized boolean remove(int num, Level priority) {
        readFile();
        LinkedList<String> queue = queues.get(priority.ordinal());
        // All or nothing: asking for more than are queued removes none and returns false. Removal
        // starts at the head, the oldest events, which is the order getEvents returns them in.
        if (num > queue.size()) {
            return false;
        }
        for (int i = 0; i < num; i++) {
            queue.removeFirst();
        }
        writeFile(false);
        return true;
    }

    @Override
    public final synchronized int count(Level priority) {
        readFile();
        return queues.get(priority.ordinal()).size();
    }

    @Override
    public final synchronized boolean isEmpty() {
        readFile();
        for (LinkedList<String> queue : queues) {
            if (!queue.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final synchronized void flush() {
        readFile();
        writeFile(true);
    }

    private static Event parse(String line, Level priority) throws Exception {
        // The -1 limit keeps trailing empty fields. Without it, a line ending in empty parameter
        // values would split into fewer than 27 parts and the indexes below would throw. Pair i
        // sits at 15+2i and 16+2i: i=1 gives 17 and 18, i=5 gives 25 and 26.
        String[] f = line.split("\t", -1);
        ParamMap params = new ParamMap();
        for (int i = 1; i <= 5; i++) {
            String name = decode(f[15 + 2 * i]);
            // Pairs with an empty name are left out of the map.
            if (name.length() > 0) {
                params.put(i, name, decode(f[16 + 2 * i]));
            }
        }
        return new Event(Long.parseLong(f[0]), Integer.parseInt(f[1]), decode(f[2]),
                Integer.parseInt(f[3]), Long.parseLong(f[4]), Long.parseLong(f[5]),
                Long.parseLong(f[6]), Long.parseLong(f[7]), Integer.parseInt(f[8]),
                decode(f[9]), decode(f[10]), decode(f[11]), Double.parseDouble(f[12]),
                Integer.parseInt(f[13]), Integer.parseInt(f[14]), decode(f[15]),
                decode(f[16]), priority, params);
    }

    private static String decode(String s) throws Exception {
        return URLDecoder.decode(s, "UTF-8");
    }

    /** First use: reads the queues and the session values kept by an earlier process. */
    private void readFile() {
        if (loaded) {
            return;
        }
        // Set before reading, so a failed read is not retried on every call.
        loaded = true;
        if (storage == null) {
            return;
        }
        try {
            storage.open();
            storage.seek(0L);
            ByteBuffer head = ByteBuffer.allocate(4);
            storage.read(head);
            if (head.limit() < 4) {
                return;
            }
            // The leading int is the text's byte length, so only that many bytes are read even if
            // the file is longer.
            ByteBuffer body = ByteBuffer.allocate(head.getInt());
            storage.read(body);
            String[] lines = new String(body.array(), 0, body.limit(), "UTF-8").split("\n");
            // Header fields are next id, visits, session first and session current, in the order
            // writeFile puts them. sessionPre is not kept; the listener derives it anew.
            String[] session = lines[0].split("\t");
            nextId = Long.parseLong(session[0]);
            listener.restore(Integer.parseInt(session[1]), Long.parseLong(session[2]),
                    Long.parseLong(session[3]));
            for (int i = 1; i < lines.length; i++) {
                // Each following line is the queue index, a tab, then the event line as load built
                // it.
                int tab = lines[i].indexOf('\t');
                queues.get(Integer.parseInt(lines[i].substring(0, tab)))
                        .add(lines[i].substring(tab + 1));
            }
        } catch (Exception e) {
            SdkLog.logError(TAG, "cannot read the event file, events stay in memory.", e);
            // With storage gone, writeFile does nothing from here on, and the queues live only in
            // memory.
            storage = null;
        }
    }

    private void writeFile(boolean sync) {
        if (storage == null) {
            return;
        }
        try {
            StringBuilder text = new StringBuilder();
            text.append(nextId).append('\t').append(listener.getVisits()).append('\t')
                    .append(listener.getSessionFirst()).append('\t')
                    .append(listener.getSessionCur());
            for (int level = 0; level < queues.size(); level++) {
                for (String line : queues.get(level)) {
                    text.append('\n').append(level).append('\t').append(line);
                }
            }
            byte[] bytes = text.toString().getBytes("UTF-8");
            // Example: 100 bytes of text give a 104-byte buffer whose first 4 bytes hold 100. flip
            // sets the position back to 0 so that write sends all of it.
            ByteBuffer buffer = ByteBuffer.allocate(4 + bytes.length);
            buffer.putInt(bytes.length).put(bytes).flip();
            storage.seek(0L);
            storage.write(buffer);
            if (sync) {
                storage.sync();
            }
        } catch (Exception e) {
            SdkLog.logError(TAG, "cannot write the event file.", e);
        }
    }
}
