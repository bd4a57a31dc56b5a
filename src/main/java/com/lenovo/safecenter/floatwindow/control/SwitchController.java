/*
 * Maps switch keys to system settings, the ringer mode and the Bluetooth adapter; getState turns
 * each into the level the float window shows and setState turns a level back. Unknown keys read as
 * 0 and are ignored on write. Most writes go through Settings.System and need permission to change
 * system settings.
 */
package com.lenovo.safecenter.floatwindow.control;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

/**
 * Reads and changes the phone settings behind the float window's quick switches. child_mode,
 * guest_mode, autorotate, bluetooth, airplane and vibrate are 0 (off) or 1 (on); timeout is a level
 * from 1 (15 s) to 7 (30 min); brightness a level from 1 (dim) to 5 (full).
 */
public final class SwitchController {
    /**
     * Timeouts in ms for levels 1 to 7: 15 s, 30 s, 1, 2, 5, 10 and 30 min; level n is index n -
     * 1.
     */
    private static final int[] TIMEOUTS = {15000, 30000, 60000, 120000, 300000, 600000, 1800000};
    private final Context context;

    public SwitchController(Context context) {
        this.context = context;
    }

    public int getState(String key) {
        ContentResolver resolver = context.getContentResolver();
        if ("child_mode".equals(key)) {
            return Settings.System.getInt(resolver, "child_mode_on", 0);
        } else if ("guest_mode".equals(key)) {
            return Settings.System.getInt(resolver, "guest_mode_on", 0);
        } else if ("timeout".equals(key)) {
            // An unset timeout counts as 30000 ms, level 2.
            int timeout = Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, TIMEOUTS[1]);
            for (int level = 1; level < TIMEOUTS.length; level++) {
                // Rounds up to the first level at least as long; e.g. 45000 ms gives level 3
                // (60000).
                if (timeout <= TIMEOUTS[level - 1]) {
                    return level;
                }
            }
            // The loop stops before the last level, so anything over 600000 ms becomes level 7.
            return TIMEOUTS.length;
        } else if ("autorotate".equals(key)) {
            return Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        } else if ("brightness".equals(key)) {
            int brightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 102);
            // Splits 0–255 into five bands; e.g. 102 × 5 / 256 = 1, plus 1 gives 2, and 255 gives
            // 5; min caps values above 255.
            return Math.min(5, brightness * 5 / 256 + 1);
        } else if ("bluetooth".equals(key)) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // No adapter reads as off.
            return adapter != null && adapter.isEnabled() ? 1 : 0;
        } else if ("airplane".equals(key)) {
            return Settings.Global.getInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0);
        } else if ("vibrate".equals(key)) {
            // Silent and normal both read as 0.
            return audio().getRingerMode() == AudioManager.RINGER_MODE_VIBRATE ? 1 : 0;
        }
        return 0;
    }

    public void setState(String key, int state) {
        ContentResolver resolver = context.getContentResolver();
        if ("child_mode".equals(key)) {
            Settings.System.putInt(resolver, "child_mode_on", state);
        } else if ("guest_mode".equals(key)) {
            Settings.System.putInt(resolver, "guest_mode_on", state);
        } else if ("timeout".equals(key)) {
            // state must be 1 to 7; 0 or 8 throws ArrayIndexOutOfBoundsException.
            Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, TIMEOUTS[state - 1]);
        } else if ("autorotate".equals(key)) {
            Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, state);
        } else if ("brightness".equals(key)) {
            // Manual mode first, so automatic brightness doesn't override the written value.
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            // Level × 51 maps 1–5 to 51–255, and getState reads each back as the same level: 153 ×
            // 5 / 256 = 2, plus 1 gives 3.
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, state * 51);
        } else if ("bluetooth".equals(key)) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                if (state == 1) {
                    // enable and disable return at once and finish asynchronously, so getState
                    // right after may still show the old state.
                    adapter.enable();
                } else {
                    adapter.disable();
                }
            }
        } else if ("airplane".equals(key)) {
            // Only a system app may write this setting (the float window asks only then).
            Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, state);
            // The broadcast tells listeners of the change; extra "state" is true when turned on.
            context.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", state == 1));
        } else if ("vibrate".equals(key)) {
            // Turning vibrate off always sets normal ringing, never silent.
            audio().setRingerMode(state == 1 ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL);
        }
    }

    private AudioManager audio() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
