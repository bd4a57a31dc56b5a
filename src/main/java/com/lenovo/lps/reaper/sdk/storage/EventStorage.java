package com.lenovo.lps.reaper.sdk.storage;

import com.lenovo.lps.reaper.sdk.event.Event;
import com.lenovo.lps.reaper.sdk.event.EventStore;
import com.lenovo.lps.reaper.sdk.monitor.Constants.LevelConfig.Level;

/**
 * Forwards calls to the EventStore. setDao must run first, because only closeDao checks for null.
 */
public final class EventStorage {

    /** EventStore DAO */
    private EventStore eventDao;

    /** Service Method For Event Dao */
    public final Event[] getEvents(Level level) {
        return eventDao.getEvents(level);
    }

    /** Service Method For Event Dao */
    public final void addEvent(Event e) {
        eventDao.load(e);
    }

    /** Service Method For Event Dao */
    public final void clearEvents() {
        // Only reads the dao; nothing else happens here.
        EventStore dao = eventDao;
    }

    /** Service Method For Event Dao */
    public final void closeDao() {
        if (null != eventDao)
            eventDao.flush();
    }

    /** Service Method For Event Dao */
    public final boolean isDaoSet() {
        return eventDao != null;
    }

	/** Service Method For Event Dao */
	public final void setDao(EventStore eventDao) {
        this.eventDao = eventDao;
    }

	/** Service Method For Event Dao */
	public final void deleteEvents(int postLength, Level level) {
		// A length of zero or less never reaches the store.
		if (postLength > 0) {
			eventDao.remove(postLength, level);
		}
    }

	/** Service Method For Event Dao */
	public final int countEvents(Level level) {
        return eventDao.count(level);
    }

}
