/*
 * Mutable holder for one card's SMS-based traffic correction settings: target address, message
 * text, notification flag and correction frequency.
 */
package zenderen.modulelib.netmonitor.sms;

public final class AutoCorrectSettings {
	private boolean autoNotify = false;
	/**
	 * Defaults to EVERY_DAY, while SimPreferences reports WEEKLY when nothing is stored.
	 */
	private CorrectFrequency autoFrequency = CorrectFrequency.EVERY_DAY;
	private String smsAddress;
	private String smsMessage;

	public final CorrectFrequency getAutoFrequency() {
		return autoFrequency;
	}

	public final void setAutoFrequency(CorrectFrequency autoFrequency) {
		this.autoFrequency = autoFrequency;
	}

	public final void setSmsAddress(String number) {
		smsAddress = number;
	}

	public final String getSmsAddress() {
		return smsAddress;
	}

	public final void setSmsMessage(String smsContent) {
		smsMessage = smsContent;
	}

	public final String getSmsMessage() {
		return smsMessage;
	}

	public final boolean isAutoNotify() {
		return autoNotify;
	}

	public final void setAutoNotify(boolean autoNotify) {
		this.autoNotify = autoNotify;
	}
	
	/**
	 * Persisted by constant name, so renaming or removing a constant breaks the reading of stored
	 * values.
	 */
	public enum CorrectFrequency {
		OFF, EVERY_DAY, THREE_DAYS, WEEKLY
	};
}
