/*
 * Ends the dialog after inactivity. It checks every 100 ms and stops once more than 2 s have
 * passed since FlowView.lastActiveTime or polling turns false. It then clears FlowView.pollThread
 * and sends message 3 so the view hides the panel.
 */
package com.lenovo.safecenter.net.flowwindow;

final class PollThread extends Thread {
	final FlowView view;

	PollThread(FlowView flowView) {
		view = flowView;
	}

	@Override
	public final void run() {
		try {
			FlowView.lastActiveTime = System.currentTimeMillis();
			while (true) {
				if (FlowView.polling) {
					PollThread.sleep(100);
					if (System.currentTimeMillis() - FlowView.lastActiveTime > 2000L)
						break;
				} else {
					break;
				}
			}

			// Cleared before the message so the next toggle starts a fresh thread; an interrupt
			// skips both steps.
			FlowView.pollThread = null;
			view.handler.sendMessage(view.handler.obtainMessage(3));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
