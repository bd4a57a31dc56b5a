/*
 * Turns navigation events into screen launches: onEventMainThread switches on the event's type,
 * builds an Intent for a fixed class name, action or component, copies the event's extras, flags,
 * Uri or strings into it and starts it from the event's context. Most launches go through
 * startActivitySafely, which drops the launch with a log line when the context is null and quietly
 * swallows a missing activity. The few direct startActivity calls instead let that failure reach
 * an enclosing catch or the caller. The password-dialog and app-download types hand off to static
 * helpers of other classes instead of building an Intent. No state is kept between events apart
 * from the log tag.
 */
package com.lenovo.safecenter.navigation;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.MainTab.AppDownloadActivity;
import com.lenovo.safecenter.MainTab.FirstUsePasswordSettingActivity;
import com.lenovo.safecenter.alert.Event;
import com.lenovo.safecenter.dialog.PasswordVerifyDialog;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.ApkChecker;

public final class PageNavigateHandler {

    private final String logTag = "PageNavigateHandler";

    /**
     * Launches the intent from the given context. A null context only logs a warning, and
     * ActivityNotFoundException is swallowed, so the caller gets no sign that the target was
     * missing. Any other exception, such as SecurityException, propagates to the caller, and the
     * package/class case relies on that.
     */
    private static void startActivitySafely(Context context, Intent intent) {
        if (context != null) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Do nothing
            }
        } else {
            Log.w("PageNavigateHandler", "startActivity: Context is Null");
        }
    }

    /**
     * Accepts a non-empty name made only of Java identifier characters, dots and slashes. For
     * example com.example.Main passes, com.example Main fails on the space and a;b fails on the
     * semicolon. Null or empty returns false. The result decides whether a name may be spliced
     * into the am start command string further down.
     */
    private static boolean isComponentSpec(String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '.' || c == '/') {
                continue;
            }
            // Identifier-ignorable characters are rejected as well even though
            // isJavaIdentifierPart accepts them, so invisible control characters cannot get into
            // the command.
            if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)) {
                return false;
            }
        }
        return true;
    }

    // /////////////////////////////////// EventBus /////////////////////////////////////////

    public final void onEventMainThread(Event event) {
        Log.i(logTag, "onEvent: " + event.getType().name());

        switch (event.getType()) {
        case SHOW_APP_MANAGER:
            startActivitySafely(event.getContext(),
                    new Intent().setClassName(event.getContext(), "com.lenovo.safecenter.amg.ui.AppsManagerMainActivity"));
            break;

        case SHOW_PERMISSION_CONTROL:
            startActivitySafely(event.getContext(),
                    new Intent().setClassName(event.getContext(), "com.lenovo.safecenter.AppsManager.PermissionControlTable"));
            break;

        case SHOW_UPDATE_VERSION_DIALOG:
            Intent checkUpdatesIntent = new Intent().setClassName(event.getContext(), "com.lenovo.safecenter.utils.update.VersionUpdateDIalogActivity");
            // addFlags merges the event's flags with any already set, whereas the safe-payment
            // case uses setFlags, which replaces them.
            checkUpdatesIntent.addFlags(event.getInt("flags"));
            // The target's extras come from a nested bundle stored under intent_extras inside the
            // event's extras, not from the event's top-level values.
            checkUpdatesIntent.putExtras(event.getExtras().getBundle("intent_extras"));
            startActivitySafely(event.getContext(), checkUpdatesIntent);
            break;

        case SHOW_PASSWORD_INIT:
            Intent pwd_init = new Intent(event.getContext(), FirstUsePasswordSettingActivity.class);
            pwd_init.setAction(event.getString("action"));
            pwd_init.putExtra("state", event.getInt("state"));
            // setFlags here leaves NEW_TASK as the only flag, discarding any set earlier.
            pwd_init.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivitySafely(event.getContext(), pwd_init);
            break;

        case SHOW_PASSWORD_DIALOG:
            // The action string and current state are handed to PasswordVerifyDialog.show2; the
            // DISMISS_PASSWORD_DIALOG case below closes it through the same class.
            PasswordVerifyDialog.show2(event.getContext(),
                    event.getString("intent_action"),
                    event.getInt("cur_stat"));
            break;

        case DISMISS_PASSWORD_DIALOG:
            PasswordVerifyDialog.dismiss();
            break;

        case SHOW_SAFE_PAYMENT_DIALOG:
            Intent spIntent = new Intent().setClassName(event.getContext(), "com.lenovo.safecenter.Laboratory.SafePaymentDialogActivity");
            spIntent.setFlags(event.getInt("flags"));
            // The nested bundle key here is intentExtra, spelled differently from the update
            // dialog's intent_extras.
            spIntent.putExtras(event.getExtras().getBundle("intentExtra"));
            startActivitySafely(event.getContext(), spIntent);
            break;

        case SHOW_ACTIVITY_BY_PAKCAGE_CLASS:
            // A SecurityException thrown by startActivity is not caught inside
            // startActivitySafely, so it lands in the catch below, which retries through
            // ApkChecker.execRootCommand with an am start command.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // CLEAR_TOP with NEW_TASK brings an existing instance of the target to the front
                // and removes activities above it; NO_ANIMATION suppresses the transition.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName(event.getString("package_name"),
                        event.getString("class_name"));
                intent.setData(event.getUri());

                startActivitySafely(event.getContext(), intent);
                // The toast appears even when the target activity was missing, because that
                // failure was swallowed inside startActivitySafely.
                Toast.makeText(event.getContext(),
                        R.string.activity_launch_toast, Toast.LENGTH_SHORT).show();
            } catch (SecurityException e) {
                // Fall back to launching through the activity manager shell command
                String className = event.getString("class_name");
                String packageName = event.getString("package_name");
                // Both names must pass isComponentSpec before being concatenated into the command;
                // if either fails, the launch is abandoned with a warning and no toast is shown.
                if (!isComponentSpec(className) || !isComponentSpec(packageName)) {
                    Log.w(logTag, "Invalid component name: " + packageName + "/" + className);
                    break;
                }
                // The command carries the VIEW action, a fixed data URI instead of the event's
                // Uri, the package/class component and a fixed flag value.
                String sCommand = "am start -a android.intent.action.VIEW -d http://portal.example/?c=360"
                        + " -n " + packageName + "/" + className
                        + " -f 0x14000000";
                ApkChecker.execRootCommand(event.getContext(), sCommand);
                Toast.makeText(event.getContext(),
                        R.string.activity_launch_toast, Toast.LENGTH_SHORT).show();
            }
            break;

        case SHOW_ACTIVITY_BY_URI:
            // Without a Uri this case stops with only a warning and starts nothing.
            if (event.getUri() == null) {
                Log.w(logTag, "Start Activity By Uri, but Uri is null. ");
                break;
            }

            Intent __SpecificActiv = new Intent(Intent.ACTION_VIEW);
            __SpecificActiv.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            String mimeType = event.getString("mime_type");
            // setData clears any type, so a mime_type takes effect only through setDataAndType; a
            // content Uri with image/png, for example, resolves to activities registered for that
            // type.
            if (mimeType == null) {
                __SpecificActiv.setData(event.getUri());
            } else {
                __SpecificActiv.setDataAndType(event.getUri(), mimeType);
            }

            startActivitySafely(event.getContext(), __SpecificActiv);
            break;

        case SHOW_NET_MAIN_PAGE:
                // These net-page cases, apart from the traffic dialog, set no NEW_TASK flag, so
                // the event's context has to be an Activity; from other contexts Android rejects
                // the start with an exception that startActivitySafely does not catch.
                Intent secure = new Intent();
                secure.setClassName(event.getContext(),"com.lenovo.safecenter.net.ui.TrafficMainUi");
                secure.putExtra("sim_slot", event.getInt("sim_slot"));
                startActivitySafely(event.getContext(), secure);
                break;

        case SHOW_NET_FILTER:
                // secure is declared only in the SHOW_NET_MAIN_PAGE case, but the switch body is
                // one scope, so this and the following cases reuse the variable and must assign a
                // new Intent before using it.
                secure = new Intent();
                secure.setClassName(event.getContext(),"com.lenovo.safecenter.net.ui.NetFilter");
                startActivitySafely(event.getContext(), secure);
                break;

        case SHOW_NET_SET_TRAFFIC_MONTH:
                secure = new Intent();
                secure.putExtra("sim_slot", event.getInt("sim_slot"));
                secure.putExtra("from", event.getInt("from"));
                secure.setClassName(event.getContext(),"com.lenovo.safecenter.net.ui.TrafficMonthInfoSetting");
                startActivitySafely(event.getContext(), secure);
                break;

        case SHOW_NET_TRAFFIC_DIALOG:
                secure = new Intent();
                secure.setClassName(event.getContext(), "com.lenovo.safecenter.net.ui.TrafficDailog");
                secure.putExtra("sim_slot", event.getInt("sim_slot"));
                // Only the traffic dialog among the net pages adds NEW_TASK, so it can also be
                // started from a non-activity context.
                secure.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivitySafely(event.getContext(), secure);
                break;

        case SHOW_NET_LOCALATION_SETTING:
                secure = new Intent();
                secure.setClassName(event.getContext(), "com.lenovo.safecenter.net.ui.TrafficCorrectSetting");
                secure.putExtra("card", event.getInt("card"));
                secure.putExtra("correct_type", event.getInt("correct_type"));
                startActivitySafely(event.getContext(), secure);
                break;

        case SHOW_HARSS_FIRST_ALERT:
            Intent intent_first = new Intent().setClassName(event.getContext(), "com.lenovo.safecenter.lenovoAntiSpam.newview.FirstHarssActivity");
            intent_first.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivitySafely(event.getContext(), intent_first);
            break;
        case SHOW_KID_MODE:
            // The catch covers failures in building the intent or in starting it other than a
            // missing activity; a missing kid-mode activity is swallowed inside
            // startActivitySafely and shows no toast.
            try {
                Intent kidMode = new Intent();
                kidMode.setAction("com.lenovo.intent.action.kidmode");
                // All of the event's extras are forwarded unchanged to the kid-mode screen.
                kidMode.putExtras(event.getExtras());
                startActivitySafely(event.getContext(), kidMode);
            } catch (Exception e) {
                Toast.makeText(event.getContext(), event.getContext().getString(R.string.kid_mode_launch_failed),
                        Toast.LENGTH_SHORT).show();
            }
            break;
        case SHOW_PRIVATE_ZONE:
            Intent pz = new Intent("com.lenovo.safecenter.privatezone");
            // setPackage limits resolution of the action to this app's own package; the app-lock
            // case below does the same with a fixed package name.
            pz.setPackage(event.getContext().getPackageName());
            pz.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pz.putExtra("pwd", event.getString("pwd"));
            startActivitySafely(event.getContext(), pz);
            break;

        case SHOW_APP_LOCK:
            Intent al = new Intent("com.lenovo.safecenter.LENOVO_APPLOCK");
            al.setPackage("com.lenovo.safebox");
            al.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            al.putExtra("pwd", event.getString("pwd"));
            startActivitySafely(event.getContext(), al);
            break;

        case SHOW_BETTERY_MAIN:
            try {
                Intent powerIntent = new Intent();
                powerIntent.setAction(Intent.ACTION_MAIN);
                powerIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                powerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                powerIntent.setComponent(new ComponentName(
                        "com.lenovo.safe.powercenter",
                        "com.lenovo.safe.powercenter.ui.SplashActivity"));

                startActivitySafely(event.getContext(), powerIntent);
                // markPowerCenterOpened runs whenever startActivitySafely returns, including when
                // the activity was missing and the failure swallowed, and in that case no toast
                // appears.
                ActivityTracker.markPowerCenterOpened(event.getContext());
            } catch (Exception e) {
                Toast.makeText(event.getContext(), event.getContext().getString(R.string.power_center_launch_failed),
                        Toast.LENGTH_SHORT).show();
            }
            break;

        case SHOW_LENOVO_BETTERY_MAIN:
            try {
                Intent powerIntent = new Intent();
                powerIntent.setAction(Intent.ACTION_MAIN);
                powerIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                powerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                powerIntent.setComponent(new ComponentName(
                        "com.lenovo.powercenter",
                        "com.lenovo.powercenter.ui.SplashActivity"));

                // Unlike the previous case this calls startActivity directly, so a missing power
                // center throws ActivityNotFoundException into the catch, which shows the failure
                // toast and skips markPowerCenterOpened.
                event.getContext().startActivity(powerIntent);
                ActivityTracker.markPowerCenterOpened(event.getContext());
            } catch (Exception e) {
                Toast.makeText(event.getContext(), event.getContext().getString(R.string.power_center_launch_failed),
                        Toast.LENGTH_SHORT).show();
            }
            break;

        case SHOW_LE_CLOUD_SYNC_MAIN:
            try {
                Intent syncIntent = new Intent("com.lenovo.leos.cloud.sync.intent.action.MAIN");
                syncIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Bundle.getBoolean yields false when isShowFinishDlg is absent from the event's
                // extras.
                syncIntent.putExtra("isShowFinishDlg", event.getExtras().getBoolean("isShowFinishDlg"));
                startActivitySafely(event.getContext(), syncIntent);
            } catch (Exception e) {
                Toast.makeText(event.getContext(), event.getContext().getString(R.string.cloud_sync_launch_failed),
                        Toast.LENGTH_SHORT).show();
            }
            break;

        case SHOW_GUEST_MODE_MAIN:
            // No NEW_TASK flag is set, so the same Activity-context requirement as the net pages
            // applies.
            Intent guestMode = new Intent();
            guestMode.setAction("com.lenovo.safecenter.view.GuestModeSet");
            guestMode.putExtra("entryFromZendeRen", event.getExtras().getBoolean("entryFromZendeRen"));
            startActivitySafely(event.getContext(), guestMode);
            break;

        case SHOW_APP_DOWNLOAD:
            // Delegates to AppDownloadActivity.start with the type and is_entry values instead of
            // building an Intent here.
            AppDownloadActivity.start(event.getContext(), event.getInt("type"),
                event.getBoolean("is_entry"));
            break;

        case SHOW_NOTIF_SMS_PAGE:
            Intent sms = new Intent().setClassName(event.getContext(), "com.lenovo.safecenter.AppsManager.NotiSMSActivity");
            sms.putExtra("message", event.getString("message"));
            sms.putExtra("pid", event.getInt("pid"));
            sms.putExtra("uid", event.getInt("uid"));
            sms.putExtra("phoneNumber", event.getString("phoneNumber"));
            sms.putExtra("content", event.getString("content"));
            sms.putExtra("packageName", event.getString("packageName"));
            sms.putExtra("valueName", event.getString("valueName"));
            sms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // MULTIPLE_TASK together with NEW_TASK makes each event open the screen in a separate
            // new task instead of reusing an existing one; the next case builds the same intent
            // without it.
            sms.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivitySafely(event.getContext(), sms);
            break;

        case SHOW_NOTIF_SMS_PAGE_FLAG_NO_MULTIPLE_TASK:
            Intent sms2 = new Intent().setClassName(event.getContext(), "com.lenovo.safecenter.AppsManager.NotiSMSActivity");
            sms2.putExtra("message", event.getString("message"));
            sms2.putExtra("pid", event.getInt("pid"));
            sms2.putExtra("uid", event.getInt("uid"));
            sms2.putExtra("phoneNumber", event.getString("phoneNumber"));
            sms2.putExtra("content", event.getString("content"));
            sms2.putExtra("packageName", event.getString("packageName"));
            sms2.putExtra("valueName", event.getString("valueName"));
            sms2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivitySafely(event.getContext(), sms2);
            break;

        case SHOW_ANTI_TAPPING_PAGE:
            Intent tapping = new Intent().setClassName(event.getContext(), "com.lenovo.safecenter.AppsManager.AntiTappingActivity");
            tapping.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            tapping.putExtra("pkgnames", event.getStringArray("pkgnames"));
            tapping.putExtra("type", event.getInt("type"));
            tapping.putExtra("actions", event.getIntArray("actions"));
            startActivitySafely(event.getContext(), tapping);
            break;

        case SHOW_HARSS_SMS_CONFIRM_PAGE:
            Intent intent = new Intent().setClassName(event.getContext(), "com.lenovo.safecenter.lenovoAntiSpam.newview.ShowConfirm");
            // CLEAR_TOP with NEW_TASK reuses an existing confirm screen, clearing anything stacked
            // above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("from", event.getString("from"));
            // from must be present, since equals is called on the returned string and a null would
            // throw here; count is forwarded only when from is cloudscan.
            if (event.getString("from").equals("cloudscan")) {
                intent.putExtra("count", event.getString("count"));
            }
            startActivitySafely(event.getContext(), intent);
            break;

        case SHOW_HARSS_FIRST_SIGN_ALERT:
            Intent intent_ = new Intent().setClassName(event.getContext(), "com.lenovo.safecenter.lenovoAntiSpam.views.SpamConfirm");
            intent_.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent_.putExtra("number", event.getString("number"));
            Log.e(logTag + "=================================================",
                    "wastetime=====" + event.getLong("wastetime"));
            intent_.putExtra("wastetime", event.getLong("wastetime"));
            intent_.putExtra("from", event.getString("from"));
            Thread.currentThread();
            try {
                // The calling thread is blocked for 300 ms before the setting is read; an
                // interruption only prints the stack trace and the case carries on.
                Thread.sleep(300);
            } catch (Exception e) {
                e.printStackTrace();

            }

            // harassset_marksmode is read from system settings with 0 as the default when unset;
            // the confirm page opens only when the value is 0, and any other value drops the event
            // without a log.
            int flag = Settings.System.getInt(event.getContext().getContentResolver(),
                    "harassset_marksmode", 0);
            if (flag == 0) {
                startActivitySafely(event.getContext(), intent_);
            }
            break;

        case SHOW_BOOT_SPEED_PAGE:
            Intent boot = new Intent().setClassName(event.getContext(), "com.lenovo.performancecenter.performance.BootSpeedActivity");
            // startActivity is called directly here and in the next case, so a missing activity
            // throws ActivityNotFoundException out of this handler instead of being swallowed.
            event.getContext().startActivity(boot);
            break;

        case SHOW_ANTI_VIRUS_MAIN_PAGE:
            Intent anti = new Intent().setClassName(event.getContext(), "com.lenovo.safecenter.antivirus.MainActivity");
            anti.putExtra("operate", 1);
            event.getContext().startActivity(anti);
            break;

        case SHOW_ANTI_VIRUS_NOTIF_ACTIVITY:
            // The target is resolved by action alone, with no package or class set on the intent.
            Intent anti_ = new Intent("com.lenovo.antivirus.notice");
            anti_.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            anti_.putExtra("packageName",
                    event.getString("packageName"));
            anti_.putExtra("message",
                    event.getString("message"));
            anti_.putExtra("virusname",
                    event.getString("virusname"));
            anti_.putExtra("virustype",
                    event.getString("virustype"));
            startActivitySafely(event.getContext(), anti_);
            break;

        // Event types with no case here are ignored.
        default:
            break;
        }
    }

}
