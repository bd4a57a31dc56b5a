/*
 * Lists the apps returned by AppUtil for the "call_phone" type and lets the user switch each one
 * between selected = 1 and selected = 0, writing every change through AppDatabase. onCreate binds
 * the views, then initApps loads the list on a worker thread and hands back to a main-thread
 * handler that hides the progress bar, fills the tip and installs a PermAdapter. Item clicks
 * toggle one app, while the two bulk buttons set every app to 1 or, after a confirmation dialog,
 * to 0. The shared count field tracks how many apps hold 1, and the field handler turns it into
 * the tip text.
 */
package com.lenovo.safecenter.AppsManager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.adapter.PermAdapter;
import com.lenovo.safecenter.database.AppDatabase;
import com.lenovo.safecenter.database.AppUtil;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.support.AppInfo;
import com.lenovo.safecenter.support.SafeCenterService;
import com.lenovo.safecenter.utils.TrackEvent;

import java.util.ArrayList;

public class CallBlackList extends Activity {

    private AppDatabase database = null;
    private ArrayList<AppInfo> apps;
    /**
     * Number of apps whose selected is 1; getApps sets it from the loaded list, and item clicks
     * and both bulk actions keep it in step.
     */
    private int count = 0;
    /**
     * Size of apps when loaded; 0 shows the empty text and leaves the bulk buttons disabled.
     */
    private int appsize;
    private TextView empty, select_tip;
    private ProgressBar progress;
    private TextView allon;
    private TextView alloff;
    private TextView allinfo;
    private ListView listView;
    private TextView title;
    private ImageView perm_icon;
    /**
     * Set to "call_phone" only inside getApps, so it stays null until the loader thread has run;
     * every database write passes it.
     */
    private String type;

    /**
     * Created with the activity on the main thread, so what 0 rebuilds the tip there even when
     * sent from click listeners.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                setSelectTip();
                break;
            default:
                break;
            }
        }
    };

    private void setSelectTip() {
        // With count 3 the tip reads forbid, then " 3 ", then apps and to_call_back joined.
        String message = getString(R.string.forbid) + " " + count + " " + getString(R.string.apps) + getString(R.string.to_call_back);
        select_tip.setText(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.second_main);
        findViews();

        database = new AppDatabase(this);

        // Must follow findViews, because initApps shows the progress bar and its callback updates
        // select_tip and listView.
        initApps();
    }

    private void findViews() {

        title = (TextView) findViewById(R.id.txt_title);
        title.setText(R.string.call_background);

        select_tip = (TextView) findViewById(R.id.select_tip);

        perm_icon = (ImageView) findViewById(R.id.perm_icon);
        perm_icon.setBackgroundResource(R.drawable.pri_call_big);

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(itemListener);
        empty = (TextView) findViewById(R.id.txt_empty);
        progress = (ProgressBar) findViewById(R.id.progress_bar);

        allon = (TextView) findViewById(R.id.selectall);
        alloff = (TextView) findViewById(R.id.offall);
        allinfo = (TextView) findViewById(R.id.infoall);

        // The bulk buttons stay disabled until showApplications finds at least one app, so their
        // listeners never run before apps is loaded.
        allon.setEnabled(false);
        alloff.setEnabled(false);

        allinfo.setVisibility(View.GONE);

        allon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        alloff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores 1 for each app, then calls updateAllDisabled(type, 1); count becomes
                // appsize, so with 5 apps the tip shows 5.
                try {
                    for (AppInfo info : apps) {
                        info.selected = 1;
                        database.updateApp(info, type);
                    }
                    database.updateAllDisabled(type, 1);
                    count = appsize;
                    handler.sendMessage(handler.obtainMessage(0));
                    listView.invalidateViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    protected void onResume() {
        super.onResume();
        TrackEvent.trackResume(this);
    };

    protected void onPause() {
        super.onPause();
        TrackEvent.trackPause(this);

        // Started on every pause, after this screen's changes have already been written to the
        // database.
        startService(new Intent(this, SafeCenterService.class));
    };

    private void showApplications() {
        if (appsize == 0) {
            empty.setVisibility(View.VISIBLE);

            allon.setEnabled(false);
            alloff.setEnabled(false);
        } else {
            empty.setVisibility(View.GONE);
            // The adapter gets the same list object, so selected values changed in place show up
            // after invalidateViews.
            PermAdapter adapter = new PermAdapter(this, apps);
            listView.setAdapter(adapter);

            allon.setEnabled(true);
            alloff.setEnabled(true);
        }
    }

    public void initApps() {
        progress.setVisibility(View.VISIBLE);
        // This local handler hides the field of the same name; it is built on the main thread and
        // reacts to any message by finishing the load.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progress.setVisibility(View.GONE);

                setSelectTip();
                showApplications();
            }

        };

        new Thread() {
            @Override
            public void run() {
                // Runs off the main thread and writes apps, appsize, count and type; the UI reads
                // them only after the message arrives.
                getApps();
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }.start();

    }

    private void getApps() {
        type = "call_phone";

        apps = AppUtil.getPartAPPInfo(this, type);

        appsize = apps.size();

        // Adds each app holding 1 to count, starting from count's current value.
        for (int i = 0; i < appsize; i++) {
            if (apps.get(i).selected == 1) {
                count++;
            }
        }
    }

    /**
     * Both branches write the same row through updateApp; only the stored selected value differs.
     */
    private void appSetSelected(AppInfo appInfo, boolean isSelected) {

        if (isSelected) {
            appInfo.selected = 1;
            database.updateApp(appInfo, type);
        } else {
            appInfo.selected = 0;
            database.updateApp(appInfo, type);
        }
    }

    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position,
                long arg3) {
            AppInfo app = apps.get(position);

            boolean isSelected = false;

            // Toggle: 0 becomes 1 and raises count, any other value becomes 0 and lowers it; with
            // count 2, tapping an app at 0 gives 3.
            if (app.selected == 0) {
                isSelected = true;
            } else {
                isSelected = false;
            }

            if (isSelected) {
                app.selected = 1;

                count++;
                handler.sendMessage(handler.obtainMessage(0));
            } else {
                app.selected = 0;
                count--;
                handler.sendMessage(handler.obtainMessage(0));
            }

            // The in-memory value and the tip message are set before the database write, and the
            // row is redrawn afterwards.
            appSetSelected(app, isSelected);

            listView.invalidateViews();
        }

    };

    /**
     * Asks before the bulk change to 0; OK mirrors the alloff handler with 0 and resets count to
     * 0, while cancel does nothing.
     */
    private void showDialog() {
        new CustomDialog.DialogBuilder(this)
                .setTitle(R.string.info)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.allow_all_tip)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    for (AppInfo info : apps) {
                                        info.selected = 0;
                                        database.updateApp(info, type);
                                    }
                                    database.updateAllDisabled(type, 0);
                                    count = 0;
                                    handler.sendMessage(handler.obtainMessage(0));
                                    listView.invalidateViews();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
    }
}
