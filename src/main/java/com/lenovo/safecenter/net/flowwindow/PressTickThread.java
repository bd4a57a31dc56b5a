/*
 * Measures how long the icon is held: while icon.pressed stays true it adds one to pressTicks
 * every 200 ms, and FlowIcon reads the count to tell a tap from a hold.
 */
package com.lenovo.safecenter.net.flowwindow;

final class PressTickThread extends Thread {
	final FlowIcon icon;

	PressTickThread(FlowIcon flowIcon) {
		icon = flowIcon;
	}

	@Override
	public final void run() {
		super.run();
		while (icon.pressed)
			try {
				PressTickThread.sleep(200);
				icon.pressTicks++;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	}
}
