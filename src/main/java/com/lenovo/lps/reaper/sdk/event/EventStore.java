/*
 * Defines a store of queued events grouped by priority: add one, read, count or remove some per
 * priority, check whether it is empty, and flush.
 */
package com.lenovo.lps.reaper.sdk.event;

import com.lenovo.lps.reaper.sdk.monitor.Constants.LevelConfig;

public interface EventStore {

    public void load(Event event);

    public Event[] getEvents(LevelConfig.Level priority);

    public boolean remove(int num, LevelConfig.Level priority);

    public int count(LevelConfig.Level priority);

    public boolean isEmpty();

    public void flush();
}
