/*
 * Not a view: a holder that cannot be instantiated, kept only for its nested interface.
 */
package com.lenovo.safecenter.antivirus.support;

/**
 * The paged view's listener type that PageControlView implements.
 */
public final class ScrollView {
	private ScrollView() {
	}

	public interface OnPageChangedListener {
		void updatePageIndicator(int current, int total);
	}
}
