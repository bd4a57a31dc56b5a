/*
 * Holds the per-process session stamp that EventDao copies onto every stored event and keeps in
 * its file header. restore must run before the first onEvent for the new session to follow the
 * stored one. started is not persisted, so each new process begins a new session on its first
 * event.
 */
package com.lenovo.lps.reaper.sdk.storage;

import java.util.Random;

/**
 * Session values the event dao stamps on each stored event: a session id, a random seed, the
 * first, previous and current session start times and the number of sessions (visits). A new
 * session starts with the first event stored in a process.
 */
public final class SessionListener {

    private int sessionId;
    private int randomSeed;
    private long sessionFirst;
    private long sessionPre;
    private long sessionCur;
    private int visits;
    private boolean started;

    /** Restores the values the dao kept from an earlier process. */
    final void restore(int visits, long first, long cur) {
        this.visits = visits;
        this.sessionFirst = first;
        this.sessionCur = cur;
    }

    /** Starts a session on the first call of a process; later calls keep it. */
    final void onEvent(long now) {
        if (started) {
            return;
        }
        started = true;
        // Seeded with the start time, so the id and seed follow from it.
        // nextInt(Integer.MAX_VALUE) keeps both non-negative.
        Random random = new Random(now);
        sessionId = random.nextInt(Integer.MAX_VALUE);
        randomSeed = random.nextInt(Integer.MAX_VALUE);
        if (sessionFirst == 0) {
            sessionFirst = now;
        }
        // Example: with restored cur 1000 and visits 4, onEvent(5000) gives pre 1000, cur 5000 and
        // visits 5. With nothing restored, first, pre and cur are all 5000 and visits is 1.
        sessionPre = sessionCur == 0 ? now : sessionCur;
        sessionCur = now;
        visits++;
    }

    final int getSessionId() {
        return sessionId;
    }

    final int getRandomSeed() {
        return randomSeed;
    }

    final long getSessionFirst() {
        return sessionFirst;
    }

    final long getSessionPre() {
        return sessionPre;
    }

    final long getSessionCur() {
        return sessionCur;
    }

    final int getVisits() {
        return visits;
    }
}
