/*
 * Shows the app manager home screen: on each resume it binds the views, fills the internal and
 * external size texts from AppStorageUtils, and routes taps on five rows to the uninstall, move,
 * freeze, AnyShare and APK screens. Two one-shot global-layout listeners wait until the usage bars
 * have a measured height. Each then places its indicator with a top margin from
 * AppStorageUtils.getIndicatorTop and posts a delayed message to the handler, which picks a low,
 * middle or high drawable for that indicator. The apk_new_point flag in the "amg" preferences
 * decides whether the new-point dot on the APK row is shown.
 */
package com.lenovo.safecenter.amg.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.optimizer.AppMgrApkManagerActivity_new;
import com.lenovo.safecenter.MainTab.fragment.HomepageToolsFragmentnew;
import com.lenovo.safecenter.amg.utils.AppStorageUtils;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.permission.AppInstallChecker;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.NetworkUtils;

import java.io.File;

import zenderen.modulelibs.diskmgr.database.DatabaseCopier;
import com.lenovo.safecenter.R;

public class AppsManagerMainActivity extends Activity implements View.OnClickListener {

    private Context context;
    /**
     * Private "amg" preference file; this class reads and writes only the apk_new_point key in it.
     */
    private SharedPreferences prefs;
    private TextView internalAppSizeText;
    private TextView internalDataSizeText;
    private TextView externalAppSizeText;
    private TextView externalDataSizeText;
    private TextView noStorageText;
    private RelativeLayout uninstallLayout;
    private RelativeLayout moveLayout;
    private RelativeLayout freezeLayout;
    private RelativeLayout anyShareLayout;
    private RelativeLayout apkLayout;
    /**
     * The two usage bars whose measured heights scale the indicator positions; the layout
     * listeners read them through their activity reference.
     */
    ImageView topIcon;
    ImageView bottomIcon;
    /**
     * Indicators that the layout listeners move by top margin and that the handler redraws with a
     * usage-level drawable.
     */
    ImageView internalStatusIcon;
    ImageView externalStatusIcon;
    private ImageView newPointIcon;

    // msg.what selects the indicator (0 internal, 1 external), msg.obj the usage level
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 0 :
                    // The cast expects an Integer; the listeners here post only 0, 1 or 2, and any
                    // other value leaves the current background unchanged.
                    switch ((Integer) msg.obj) {
                        case 0 :
                            internalStatusIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.usage_level_low));
                            break;
                        case 1 :
                            internalStatusIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.usage_level_middle));
                            break;
                        case 2 :
                            internalStatusIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.usage_level_high));
                            break;
                        default :
                            break;
                    }
                    break;
                case 1 :
                    switch ((Integer) msg.obj) {
                        case 0 :
                            externalStatusIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.usage_level_low));
                            break;
                        case 1 :
                            externalStatusIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.usage_level_middle));
                            break;
                        case 2 :
                            externalStatusIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.usage_level_high));
                            break;
                        default :
                            break;
                    }
                    break;
                default :
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apps_manager_main);
        context = AppsManagerMainActivity.this;
        prefs = getSharedPreferences("amg", MODE_PRIVATE);
        // Runs synchronously during creation, before the first onResume binds any views.
        DatabaseCopier.copyDatabase(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.trackResume(this);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.apps_manager_title);
        ((ImageView) findViewById(R.id.back_button)).setOnClickListener(new BackClickListener(this));
        this.topIcon = (ImageView) findViewById(R.id.internal_usage_bar);
        this.bottomIcon = (ImageView) findViewById(R.id.external_usage_bar);
        this.internalStatusIcon = (ImageView) findViewById(R.id.internal_usage_indicator);
        this.externalStatusIcon = (ImageView) findViewById(R.id.external_usage_indicator);
        this.internalAppSizeText = (TextView) findViewById(R.id.internal_app_size);
        this.internalDataSizeText = (TextView) findViewById(R.id.internal_data_size);
        this.externalAppSizeText = (TextView) findViewById(R.id.external_app_size);
        this.externalDataSizeText = (TextView) findViewById(R.id.external_data_size);
        this.noStorageText = (TextView) findViewById(R.id.no_sdcard_text);
        this.uninstallLayout = (RelativeLayout) findViewById(R.id.uninstall_layout);
        this.moveLayout = (RelativeLayout) findViewById(R.id.move_layout);
        this.freezeLayout = (RelativeLayout) findViewById(R.id.freeze_layout);
        this.anyShareLayout = (RelativeLayout) findViewById(R.id.anyshare_layout);
        this.apkLayout = (RelativeLayout) findViewById(R.id.apk_layout);
        this.newPointIcon = (ImageView) findViewById(R.id.apk_new_point);
        this.uninstallLayout.setOnClickListener(this);
        this.moveLayout.setOnClickListener(this);
        this.freezeLayout.setOnClickListener(this);
        this.anyShareLayout.setOnClickListener(this);
        this.apkLayout.setOnClickListener(this);
        // Bar heights are zero until layout, so indicator placement waits for a layout pass; each
        // listener removes itself after one run, and every resume registers fresh ones.
        this.topIcon.getViewTreeObserver().addOnGlobalLayoutListener(new TopIconLayoutListener(this));
        this.bottomIcon.getViewTreeObserver().addOnGlobalLayoutListener(new BottomIconLayoutListener(this));
        // The flag defaults to true, so the dot stays visible until the APK row has been tapped
        // once and false has been written.
        if (!prefs.getBoolean("apk_new_point", true))
            newPointIcon.setVisibility(View.GONE);
        // Argument 2 feeds the app-size line and 1 the data-size line; each result goes to
        // formatFileSize as a byte count, which turns it into a readable size string.
        this.internalAppSizeText.setText(getString(R.string.app_size_format, Formatter.formatFileSize(this, AppStorageUtils.getInternalSize(2))));
        this.internalDataSizeText.setText(getString(R.string.data_size_format, Formatter.formatFileSize(this, AppStorageUtils.getInternalSize(1))));
        // External sizes are queried only in the MEDIA_MOUNTED state; any other state, read-only
        // mounts included, hides the external indicator and size texts and shows the no-storage
        // text.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            this.externalAppSizeText.setText(getString(R.string.app_size_format, Formatter.formatFileSize(this, AppStorageUtils.getExternalSize(2))));
            this.externalDataSizeText.setText(getString(R.string.data_size_format, Formatter.formatFileSize(this, AppStorageUtils.getExternalSize(1))));
        } else {
            this.externalStatusIcon.setVisibility(View.GONE);
            this.externalAppSizeText.setVisibility(View.GONE);
            this.externalDataSizeText.setVisibility(View.GONE);
            this.noStorageText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        // Pause is tracked before super.onPause, the reverse of onResume, which tracks after
        // super.onResume.
        ActivityTracker.trackPause(this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Only the five row layouts register this listener, so an id matching none of them does
        // nothing.
        int id = v.getId();
        if (id == R.id.uninstall_layout) {
            startActivity(new Intent(context, AppsUninstallActivity.class));
        } else if (id == R.id.move_layout) {
            startActivity(new Intent(context, AppsMoveActivity.class));
        } else if (id == R.id.freeze_layout) {
            startActivity(new Intent(context, AppsFreezeActivity.class));
        } else if (id == R.id.anyshare_layout) {
            // If the app is already installed it is launched; a launch exception is logged and
            // reported with a long toast instead of crashing the screen.
            if (AppInstallChecker.isInstalled(context, "com.lenovo.anyshare")) {
                try {
                    HomepageToolsFragmentnew.launchApp("com.lenovo.anyshare", getPackageManager(), context);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.anyshare_launch_failed, Toast.LENGTH_LONG).show();
                }
                // The installer copied into the cache by the install dialog is deleted here
                // whether or not the launch above threw, and only if the file is present.
                File f = new File(getCacheDir().getAbsolutePath() + "/AnyShare-Lenovo-Phone-ZENDEREN.apk");
                if (f.exists()) {
                    f.delete();
                }
            } else {
                new CustomDialog.DialogBuilder(context).setTitle(R.string.anyshare_dialog_title).setMessage(R.string.anyshare_dialog_message)
                        .setPositiveButton(R.string.anyshare_install, new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // The bundled installer is copied into the cache dir, and
                                // installation is started only when a file came back and exists on
                                // disk.
                                File file = NetworkUtils.copyToDir(AppsManagerMainActivity.this, "AnyShare-Lenovo-Phone-ZENDEREN.apk", getCacheDir().getAbsolutePath());
                                NetworkUtils.prepareFile(file);
                                if (file != null && file.exists()) {
                                    NetworkUtils.installApk(AppsManagerMainActivity.this, file.getAbsolutePath());
                                }
                            }
                        }).setNeutralButton(R.string.cancel, null).show();
            }
        } else if (id == R.id.apk_layout) {
            // commit writes synchronously, so the flag is stored before the next screen opens, and
            // the dot is hidden on the next onResume.
            prefs.edit().putBoolean("apk_new_point", false).commit();
            {
                Intent intent = new Intent(context, AppMgrApkManagerActivity_new.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The extras are fixed values, so the APK screen opens the same way each time.
                intent.putExtra("firstTab", 1);
                intent.putExtra("ApkInfoDataReady", false);
                startActivity(intent);
            }
        }
    }

    /**
     * Finishes the activity when the title bar back button is pressed; it holds the activity
     * explicitly because the class is static.
     */
    static final class BackClickListener implements View.OnClickListener {
        final AppsManagerMainActivity activity;

        BackClickListener(final AppsManagerMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            this.activity.finish();
        }
    }

    static final class TopIconLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        final AppsManagerMainActivity activity;

        TopIconLayoutListener(final AppsManagerMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onGlobalLayout() {
            // The listener removes itself before doing any work, so the placement runs once for
            // each registration made in onResume.
            activity.topIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            // Second argument 0 selects the internal bar; BottomIconLayoutListener passes 1 for
            // the external one.
            int top = AppStorageUtils.getIndicatorTop(activity.topIcon.getHeight(), 0);
            ((RelativeLayout.LayoutParams) activity.internalStatusIcon.getLayoutParams()).topMargin = top;
            Log.i("StorageBar", "top/" + ((float) top / (float) activity.topIcon.getHeight()));
            // The level comes from the margin as a fraction of bar height: with height 200, top 20
            // gives 0.1 and low, top 30 gives 0.15 and middle, top 60 gives 0.3 and high. The
            // message reaches the handler 80 ms later.
            if ((float) top / (float) activity.topIcon.getHeight() <= 0.1) {
                activity.handler.sendMessageDelayed(activity.handler.obtainMessage(0, Integer.valueOf(0)), 80);
            } else if ((float) top / activity.topIcon.getHeight() <= 0.2) {
                activity.handler.sendMessageDelayed(activity.handler.obtainMessage(0, Integer.valueOf(1)), 80);
            } else {
                activity.handler.sendMessageDelayed(activity.handler.obtainMessage(0, Integer.valueOf(2)), 80);
            }
        }
    }

    static final class BottomIconLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        final AppsManagerMainActivity activity;

        BottomIconLayoutListener(final AppsManagerMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onGlobalLayout() {
            // Removed first for the same reason as in TopIconLayoutListener, so each registration
            // places the external indicator only once.
            activity.bottomIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            int top = AppStorageUtils.getIndicatorTop(activity.bottomIcon.getHeight(), 1);
            ((RelativeLayout.LayoutParams) activity.externalStatusIcon.getLayoutParams()).topMargin = top;
            // Uses the same 0.1 and 0.2 thresholds and 80 ms delay as the internal bar, but posts
            // with what 1 so that the handler redraws the external indicator.
            if ((float) top / activity.topIcon.getHeight() <= 0.1) {
                activity.handler.sendMessageDelayed(activity.handler.obtainMessage(1, Integer.valueOf(0)), 80);
            } else if ((float) top / activity.topIcon.getHeight() <= 0.2) {
                activity.handler.sendMessageDelayed(activity.handler.obtainMessage(1, Integer.valueOf(1)), 80);
            } else {
                activity.handler.sendMessageDelayed(activity.handler.obtainMessage(1, Integer.valueOf(2)), 80);
            }
        }
    }
}
