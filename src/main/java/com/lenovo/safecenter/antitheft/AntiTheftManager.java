/*
 * Holds the anti-theft feature's logic in a lazily created singleton. Its switches live in the
 * "antitheft" SharedPreferences, the safe phone number and mail are kept in system settings
 * encrypted through SimSerialStore, and notices and command SMS go out through SmsSender. Most
 * public methods check input and state in a fixed order and report the outcome as a result object
 * posted on the default EventBus, so a caller must register a subscriber through register before
 * calling them to see the result. Turning on the master switch or the SMS alarm records the
 * current SIM serials on a background thread.
 */
package com.lenovo.safecenter.antitheft;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.lenovo.safecenter.sim.AntiThiefSimCardUtil;
import com.lenovo.safecenter.sim.SimSerialStore;
import com.lenovo.safecenter.sim.SmsSender;
import com.lenovo.safecenter.state.MailCheckResult;
import com.lenovo.safecenter.state.NumberCheckResult;
import com.lenovo.safecenter.state.PasswordCheckResult;
import com.lenovo.safecenter.state.SafeCheckResult;
import com.lenovo.safecenter.state.SafeNumberCheckResult;
import com.lenovo.safecenter.state.SimNumberCheckResult;
import com.lenovo.safecenter.utils.PasswordUtils;

import galdevio.event.EventBus;
import com.lenovo.safecenter.R;

public final class AntiTheftManager {
    /**
     * Created by the first getInstance call and never replaced, so the Context passed on that
     * first call is the one used from then on.
     */
    private static AntiTheftManager instance;
    private Context context;
    private EventBus eventBus;
    private SharedPreferences prefs;
    private SimSerialStore cipher;
    private AntiThiefSimCardUtil simChecker;
    private SmsSender smsSender;

    private AntiTheftManager(Context context) {
        super();
        this.eventBus = EventBus.getDefault();
        this.context = context;
        this.prefs = context.getSharedPreferences("antitheft",
                Context.MODE_PRIVATE);
        this.cipher = new SimSerialStore();
        this.simChecker = new AntiThiefSimCardUtil(this.context);
        this.smsSender = new SmsSender(this.context);
    }

    public static AntiTheftManager getInstance(Context context) {
        if (instance == null) {
            instance = new AntiTheftManager(context);
        }

        return instance;
    }

    public final void register(Object obj) {
        this.eventBus.register(obj);
    }

    public final void unregister(Object obj) {
        this.eventBus.unregister(obj);
    }

    public final SharedPreferences getPrefs() {
        return this.prefs;
    }

    /**
     * Flag 0 reads theft_preference, 1 reads sim_alarm_sms and 2 reads sim_alarm_screen; any other
     * number reads as false.
     */
    public final boolean isFlagSet(int flag) {
        boolean isSet;

        switch (flag) {
            case 0:
                isSet = prefs.getBoolean("theft_preference", false);
                break;
            case 1:
                isSet = prefs.getBoolean("sim_alarm_sms", false);
                break;
            case 2:
                isSet = prefs.getBoolean("sim_alarm_screen", false);
                break;
            default:
                isSet = false;
                break;
        }
        return isSet;
    }

    /**
     * Uses the same flag numbers as isFlagSet and ignores any other number. Each write is
     * committed synchronously before the method goes on.
     */
    public final void setFlag(int flags, boolean state) {
        switch (flags) {
            case 0:
                prefs.edit().putBoolean("theft_preference", state).commit();
                // Turning the master switch on records the SIM serials on a separate thread, so
                // the serials may not be stored yet when setFlag returns.
                if (state) {

                    Thread thread = new Thread() {
                        public final void run() {
                            cipher.saveSimSerials(context, prefs);
                        }
                    };
                    thread.start();
                }
                else {
                    // Turning it off stops the alarm service in this package and clears the all,
                    // locked, alarm and sim_changed_locked_screen keys.
                    context.stopService(new Intent(
                            "com.lenovo.antitheft.ALARM").setPackage(context.getPackageName()));
                    context.stopService(new Intent(
                            "com.lenovo.antitheft.ALARM").setPackage(context.getPackageName()));
                    prefs.edit().putBoolean("all", false).commit();
                    prefs.edit().putBoolean("locked", false).commit();
                    prefs.edit().putBoolean("alarm", false).commit();
                    prefs.edit().putBoolean("sim_changed_locked_screen",
                            false).commit();

                }
                break;
            case 1:
                prefs.edit().putBoolean("sim_alarm_sms", state).commit();
                break;
            case 2:
                prefs.edit().putBoolean("sim_alarm_screen", state).commit();
                break;
        }
    }

    /**
     * Writes number_jiami as 1 before the value, and getSafeNumber reads that marker to decide
     * whether to decrypt; an empty number is stored as empty without going through the cipher.
     */
    private void saveSafeNumber(String number) {
        Settings.System.putInt(this.context.getContentResolver(),
                "number_jiami", 1);
        if ("".equals(number)) {
            Settings.System.putString(context.getContentResolver(),
                    "safe_number_preference", "");
        } else {
            Settings.System.putString(context.getContentResolver(),
                    "safe_number_preference", this.cipher.encrypt(number,
                            "CIPHER_KEY_PLACEHOLDER"));
        }
    }

    // A stored value not yet marked as encrypted is re-saved encrypted and returned as is.
    public final String getSafeNumber() {
        String str;
        // A null or empty setting yields "", and a marked non-empty value is decrypted.
        if (TextUtils.isEmpty(str = Settings.System.getString(
                context.getContentResolver(), "safe_number_preference"))
                || Settings.System.getInt(
                        context.getContentResolver(), "number_jiami", -1) == 1) {
            if (!TextUtils.isEmpty(str)) {
                str = this.cipher.decrypt(str, "CIPHER_KEY_PLACEHOLDER");
            } else {
                str = "";
            }
        } else {
            this.saveSafeNumber(str);
        }
        return str;
    }

    /**
     * Same scheme as saveSafeNumber, using the mail_jiami marker and the safe_mail_preference
     * setting.
     */
    private void saveSafeMail(String mail) {
        Settings.System.putInt(this.context.getContentResolver(),
                "mail_jiami", 1);
        if ("".equals(mail)) {
            Settings.System.putString(context.getContentResolver(),
                    "safe_mail_preference", "");
        } else {
            Settings.System.putString(context.getContentResolver(),
                    "safe_mail_preference", this.cipher.encrypt(mail, "CIPHER_KEY_PLACEHOLDER"));
        }
    }

    // A stored value not yet marked as encrypted is re-saved encrypted and returned as is.
    public final String getSafeMail() {
        String str;
        if (TextUtils.isEmpty(str = Settings.System.getString(
                context.getContentResolver(), "safe_mail_preference"))
                || Settings.System.getInt(
                        context.getContentResolver(), "mail_jiami", -1) == 1) {
            if (!TextUtils.isEmpty(str)) {
                str = this.cipher.decrypt(str, "CIPHER_KEY_PLACEHOLDER");
            } else {
                str = "";
            }
        } else {
            this.saveSafeMail(str);
        }
        return str;
    }

    /**
     * Acts as a toggle. When the switch is already on, a false argument posts CLOSE_WARNING and
     * changes nothing, so the caller can call again with true to turn it off and post CLOSE. When
     * it is off, it is turned on only after a password exists and then a SIM is ready, and each
     * failed check posts its own status.
     */
    public final void openAntiTheft(boolean skipCloseWarning) {

        if (this.isFlagSet(0)) {
            if (skipCloseWarning) {
                this.setFlag(0, false);
                this.eventBus.post(new SafeCheckResult(
                        SafeCheckResult.SafeCheckStatus.CLOSE));
            } else {
                this.eventBus.post(new SafeCheckResult(
                        SafeCheckResult.SafeCheckStatus.CLOSE_WARNING));
            }
        } else if (TextUtils.isEmpty(PasswordUtils.getPassword(context))) {
            this.eventBus.post(new SafeCheckResult(
                    SafeCheckResult.SafeCheckStatus.PASSWORD_NOT_SET));
        } else if (!this.simChecker.isAnySimReady()) {
            this.eventBus.post(new SafeCheckResult(
                    SafeCheckResult.SafeCheckStatus.SIM_CARD_NOT_READY));
        } else {
            this.setFlag(0, true);
            // Switching on also arms the SMS alarm, but only when a safe number is already stored.
            if (!TextUtils.isEmpty(this.getSafeNumber())) {
                this.setFlag(1, true);
            }
            this.eventBus.post(new SafeCheckResult(
                    SafeCheckResult.SafeCheckStatus.SUCESS));
        }
    }

    /**
     * An empty number clears the stored number and disarms the SMS alarm, while a number that
     * fails the Patterns.PHONE check is not stored and nothing changes.
     */
    public final void setSafeNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            this.saveSafeNumber("");
            this.setFlag(1, false);
            this.eventBus.post(new NumberCheckResult(
                    NumberCheckResult.NumberCheckStatus.NUMBER_EMPTIED));
        } else if (!Patterns.PHONE.matcher(number).matches()) {
            this.eventBus
                    .post(new NumberCheckResult(
                            NumberCheckResult.NumberCheckStatus.NUMBER_FORMAT_ERROR));
        } else {
            this.saveSafeNumber(number);
            // The number is read back through getSafeNumber after saving, so SUCESS is posted only
            // when decrypting the stored value returns the same text; otherwise NUMBER_IS_NEW is
            // posted.
            if (number.equals(this.getSafeNumber())) {
                this.eventBus.post(new NumberCheckResult(
                        NumberCheckResult.NumberCheckStatus.SUCESS));

            } else {
                this.eventBus.post(new NumberCheckResult(
                        NumberCheckResult.NumberCheckStatus.NUMBER_IS_NEW));
            }
        }
    }

    /**
     * Mirrors setSafeNumber using Patterns.EMAIL_ADDRESS, except that clearing the mail changes no
     * alarm flag.
     */
    public final void setSafeMail(String mail) {
        if (TextUtils.isEmpty(mail)) {
            this.saveSafeMail("");
            this.eventBus.post(new MailCheckResult(
                    MailCheckResult.MailCheckStatus.MAIL_EMPTIED));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
            this.eventBus.post(new MailCheckResult(
                    MailCheckResult.MailCheckStatus.MAIL_FORMAT_ERROR));
        } else {
            this.saveSafeMail(mail);
            if (mail.equals(this.getSafeMail())) {
                this.eventBus.post(new MailCheckResult(
                        MailCheckResult.MailCheckStatus.SUCESS));

            } else {
                this.eventBus.post(new MailCheckResult(
                        MailCheckResult.MailCheckStatus.MAIL_IS_NEW));
            }
        }
    }

    public final void disableSimAlarm() {
        this.setSimAlarm(false);
    }

    /**
     * Turning off an armed alarm skips all checks and posts SUCESS at once. Otherwise a ready SIM
     * and then a stored safe number are required, each checked in that order.
     */
    public final void setSimAlarm(boolean enabled) {
        if (!enabled && this.isFlagSet(1)) {
            this.setFlag(1, false);
            this.eventBus.post(new SafeNumberCheckResult(
                    SafeNumberCheckResult.SafeNumberCheckStatus.SUCESS));
        } else if (!this.simChecker.isAnySimReady()) {
            this.eventBus
                    .post(new SafeNumberCheckResult(
                            SafeNumberCheckResult.SafeNumberCheckStatus.SIM_CARD_NOT_READY));
        } else {
            if (TextUtils.isEmpty(this.getSafeNumber())) {
                this.eventBus
                        .post(new SafeNumberCheckResult(
                                SafeNumberCheckResult.SafeNumberCheckStatus.SAFE_NUMBER_NOT_SET));
            } else {
                this.setFlag(1, true);
                this.eventBus.post(new SafeNumberCheckResult(
                        SafeNumberCheckResult.SafeNumberCheckStatus.SUCESS));
                // As with the master switch, arming records the SIM serials on a background
                // thread, which here starts after SUCESS has already been posted.
                Thread thread = new Thread() {
                    public final void run() {
                        cipher.saveSimSerials(context, prefs);

                    }
                };
                thread.start();
            }
        }
    }

    /**
     * Sends a fixed notice, built from two string resources, once the number is non-empty, matches
     * Patterns.PHONE and a SIM is ready; SUCESS is posted right after the message is handed to
     * SmsSender.
     */
    public final void sendSmsNotice(String number) {
        if (TextUtils.isEmpty(number)) {
            this.eventBus.post(new SimNumberCheckResult(
                    SimNumberCheckResult.SimNumberCheckStatus.NUMBER_EMPTIED));
        } else if (!Patterns.PHONE.matcher(number).matches()) {
            this.eventBus
                    .post(new SimNumberCheckResult(
                            SimNumberCheckResult.SimNumberCheckStatus.NUMBER_FORMAT_ERROR));
        } else if (!this.simChecker.isAnySimReady()) {
            this.eventBus.post(new SimNumberCheckResult(
                    SimNumberCheckResult.SimNumberCheckStatus.SIM_NOT_READY));
        } else {
            SmsSender smsSender = this.smsSender;
            String message = context.getString(R.string.anti_theft_sms_notice)
                    + context.getString(R.string.anti_theft_sms_suffix);
            smsSender.sendSms(number, message);
            this.eventBus.post(new SimNumberCheckResult(
                    SimNumberCheckResult.SimNumberCheckStatus.SUCESS));
        }
    }

    // Sends a remote command SMS of the form "<password>#<command>".
    public final void sendInstruction(String phoneNumber, String password, int instruction) {
        // Checks run in a fixed order: number, SIM, then password presence and length. Only the
        // first failure is posted.
        if (TextUtils.isEmpty(phoneNumber)) {
            this.eventBus
                    .post(new PasswordCheckResult(
                            PasswordCheckResult.PasswordCheckStatus.NUMBER_EMPTIED));
        } else if (!Patterns.PHONE.matcher(phoneNumber).matches()) {
            this.eventBus
                    .post(new PasswordCheckResult(
                            PasswordCheckResult.PasswordCheckStatus.NUMBER_FORMAT_ERROR));
        } else if (!this.simChecker.isAnySimReady()) {
            this.eventBus.post(new PasswordCheckResult(
                    PasswordCheckResult.PasswordCheckStatus.SIM_NOT_READY));
        } else if (TextUtils.isEmpty(password)) {
            this.eventBus
                    .post(new PasswordCheckResult(
                            PasswordCheckResult.PasswordCheckStatus.PASSWORK_EMPTIDE));
        } else if (password.length() != 6) {
            this.eventBus
                    .post(new PasswordCheckResult(
                            PasswordCheckResult.PasswordCheckStatus.PASSWORK_FORMAT_ERROR));
        } else {
            // Builds the SMS body; for example, password "123456" with instruction 1 becomes
            // "123456#bj".
            password += "#";
            switch (instruction) {
                case 0:
                    password = password + "sd";
                    break;
                case 1:
                    password = password + "bj";
                    break;
                case 2:
                    password = password + "bf";
                    break;
                case 3:
                    password = password + "dw";
                    break;
                case 4:
                    password = password + "xh";
                    break;
                default:
                    // An instruction outside 0 to 4 returns here without sending anything or
                    // posting any result.
                    return;
            }
            SmsSender smsSender = this.smsSender;
            smsSender.sendSms(phoneNumber, password);
            this.eventBus.post(new PasswordCheckResult(
                    PasswordCheckResult.PasswordCheckStatus.SUCESS));
        }
    }

    public final void setMyName(String name) {
        this.prefs.edit().putString("my_name", name).commit();
    }

    /**
     * Returns "" until setMyName has stored a name.
     */
    public final String getMyName() {
        return this.prefs.getString("my_name", "");
    }

    /**
     * Unlike the methods above, this method and sendTakePictureSms post no event. When the safe
     * number is missing or malformed, or no SIM is ready, nothing is sent and the caller is not
     * told; sendTakePictureSms only logs the reason.
     */
    public final void sendSimChangedSms() {
        String safeNumber = this.getSafeNumber();
        if (!TextUtils.isEmpty(safeNumber)
                && Patterns.PHONE.matcher(safeNumber).matches()
                && this.simChecker.isAnySimReady()) {
            SmsSender smsSender = this.smsSender;
            String message = context.getString(R.string.anti_theft_sim_changed)
                    + context.getString(R.string.anti_theft_sms_suffix);
            smsSender.sendSms(safeNumber, message);
        }
    }

    public final void sendTakePictureSms(String url) {
        String safeNumber = this.getSafeNumber();
        Log.i("AntiTheftSms", "sendAntiThiefTakePictureSms :" + safeNumber);
        if (TextUtils.isEmpty(safeNumber)) {
            Log.i("AntiTheftSms", "sendAntiThiefTakePictureSms isEmpty");
        } else if (!Patterns.PHONE.matcher(safeNumber).matches()) {
            Log.i("AntiTheftSms", "sendAntiThiefTakePictureSms format error");
        } else if (!this.simChecker.isAnySimReady()) {
            Log.i("AntiTheftSms", "sendAntiThiefTakePictureSms sim not ready");
        } else {
            Log.i("AntiTheftSms", "sendAntiThiefTakePictureSms send");
            SmsSender smsSender = this.smsSender;
            // The url fills the argument of the take-picture string resource, and the shared
            // suffix is appended as in the other notices.
            String string = context.getString(R.string.anti_theft_take_picture,
                    url)
                    + context.getString(R.string.anti_theft_sms_suffix);
            smsSender.sendSms(safeNumber, string);
        }
    }

    // Derives a six-digit code from the device id's hash.
    public final String generateCode() {
        TelephonyManager telephonyManager = (TelephonyManager) this.context
                .getSystemService("phone");
        String code = telephonyManager.getDeviceId();
        // Shifting right by one before Math.abs keeps the value within -2^30 to 2^30 - 1, so the
        // result is never negative. Adding 100000 to anything smaller ensures at least six digits
        // before the first six are taken. For example, hash 123456789 becomes 61728394 and gives
        // "617283", and hash 0 becomes 100000 and gives "100000".
        int hashCode = Integer.valueOf(code.hashCode()).intValue() >> 1;
        hashCode = Math.abs(hashCode);
        if (hashCode < 100000) {
            hashCode += 100000;
        }

        return String.valueOf(hashCode).substring(0, 6);
    }
}
