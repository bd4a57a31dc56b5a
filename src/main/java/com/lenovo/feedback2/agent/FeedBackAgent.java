package com.lenovo.feedback2.agent;

/**
 * The feedback client's agent in the app: its session (AgentSession) keeps the caller's callback.
 */
public final class FeedBackAgent {
	private FeedBackAgent() {
	}

	/** Told by the agent what became of a feedback. */
	public interface Callback {
	}
}
