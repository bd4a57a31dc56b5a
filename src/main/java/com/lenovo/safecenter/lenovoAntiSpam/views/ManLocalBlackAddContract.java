/*
 * The same picker with contacts as its source: source() is fixed at 4, while the "type" extra
 * still chooses the target list.
 */
package com.lenovo.safecenter.lenovoAntiSpam.views;

/** Picks contacts for the local black list of the "type" extra (1 calls, 0 SMS). */
public class ManLocalBlackAddContract extends ManLocalBlackAddActivity {
	@Override
	protected int source() {
		return 4;
	}
}
