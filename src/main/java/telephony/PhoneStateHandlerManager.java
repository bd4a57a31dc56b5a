/*
 * Fans one PhoneStateListener registration out to one handler per device IMEI. The lazily built
 * singleton picks a delegate from the IMEI count and the device model, and the constructor asks
 * that delegate for one handler per IMEI. listen then forwards each call to every handler.
 */
package telephony;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;

import java.util.ArrayList;
import java.util.List;

final class PhoneStateHandlerManager implements PhoneStateHandler {
	private static PhoneStateHandlerManager instance = null;
	private BasePhoneStateHandler delegate;
	private Context context;
	private List<PhoneStateHandler> handlers;
	private final String modelXt800 = "xt800";
	private final String modelI909 = "i909";
	private final String modelXt882 = "xt882";

	public static synchronized PhoneStateHandlerManager getInstance(Context context) {
		// Only the context from the first call is kept; later callers get the same instance
		// whatever context they pass.
		if (instance == null) {
			instance = new PhoneStateHandlerManager(context);
		}
		return instance;
	}

	private PhoneStateHandlerManager(Context context) {
		handlers = new ArrayList<PhoneStateHandler>();
		this.context = context;
		
		String model = Build.MODEL.toLowerCase();
		List<String> imeis = DeviceUtils.getImeiList();
		// Special model handlers are used only when two or more IMEIs are reported. The model
		// checks use contains on the lowercased name, so a model such as "MOTO XT800+" still
		// matches.
		if (imeis.size() < 2) {
			delegate = new BasePhoneStateHandler(this.context);
		} else if (isSpecialModel()) {
			delegate = new XtPhoneStateHandler(this.context);
		} else if (model.contains("i909")) {
			delegate = new I909PhoneStateHandler(this.context);
		} else {
			delegate = new BasePhoneStateHandler(this.context);
		}
		
		// Handlers that come back null are left out. If no IMEI is reported, the list stays empty
		// and listen does nothing.
		for (String imei : imeis) {
			PhoneStateHandler handler = delegate.createHandler(imei);
			if (handler != null)
				handlers.add(handler);
		}
	}
	
	private boolean isSpecialModel() {
		String model = Build.MODEL.toLowerCase();
		return model.contains("xt800") || model.contains("xt882");
	}
	
	private boolean isSupported() {
		return false;
	}

	@Override
	public final void listen(PhoneStateListener listener, int events) {
		for (PhoneStateHandler handler: handlers) {
			handler.listen(listener, events);
		}
	}
}
