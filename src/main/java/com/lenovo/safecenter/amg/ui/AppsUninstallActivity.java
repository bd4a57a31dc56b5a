/*
 * Lists the device's apps, lets the user tick some, uninstalls them in bulk and then offers to
 * delete the leftover files of the removed packages. onResume starts initApplication, which loads
 * the app list and total size on a worker thread and posts MSG_INIT_APP_FINISH so that `handler`
 * builds the adapter. The adapter and this activity share one selectedApps map, keyed by package
 * name. Its keys become the list handed to AppManager.uninstall. AppManager then reports progress
 * as UninstallState events to onEventMainThread, which drives a progress dialog, scans for
 * remnants when done and triggers a reload. The uninstalling flag stops onResume from reloading
 * while an uninstall is running.
 */
package com.lenovo.safecenter.amg.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.amg.utils.AppStorageUtils;
import com.lenovo.safecenter.amg.base.AppItem;
import com.lenovo.safecenter.amg.base.AppListAdapter;
import com.lenovo.safecenter.amg.base.AppProgress;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.utils.ActivityTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import galdevio.app.GaldevioActivity;
import galdevio.app.GaldevioPackageManager;

import zenderen.modulelibs.appmgr.AppManager;
import zenderen.modulelibs.appmgr.operation.UninstallState;
import zenderen.modulelibs.diskmgr.PackageJunkSummary;
import zenderen.modulelibs.diskmgr.database.RemnantFileManager;
import zenderen.modulelibs.diskmgr.scan.FileUtils2;

public class AppsUninstallActivity extends GaldevioActivity implements View.OnClickListener
{
    /**
     * Message codes for `handler`. Worker threads and event callbacks post these so that view
     * updates happen on the handler's thread; the remnant-cleaning thread posts
     * MSG_TRASH_CLEAR_OVER when it finishes.
     */
    private static final int             MSG_INIT_APP_FINISH  = 0;
    private static final int             MSG_NOTI_DATA_CHANGE = 1;
    private static final int             MSG_UNINSTALL_UPDATE = 2;
    private static final int             MSG_UNINSTALL_FINISH = 3;
    private static final int 			 MSG_TRASH_CLEAR_OVER = 4;
    private TextView                     countText;
    private TextView                     sizeText;
    private ListView                     appList;
    private TextView                     uninstallButton;
    CheckBox                             selectAllCheckBox;
    /**
     * Replaced by the worker thread on every load and read by the handler and by the select-all
     * branch of onClick.
     */
    private List<AppItem>                apps;
    /**
     * Created once, holding only this app's own package name, and passed to every loadApps call.
     */
    private List<String>                 packageNames;
    /**
     * The same map instance is given to each new AppListAdapter, so row ticks and select-all both
     * edit it. Its size feeds the button label, the confirm message and the progress denominator.
     */
    Map<String, AppItem>                 selectedApps;
    AppManager                           appManager;
    private LayoutInflater               inflater;
    private AppListAdapter               adapter;
    private Context                      context;
    private PackageManager               packageManager;
    private Map<Integer, String>         indexNames;
    private RelativeLayout               emptyLayout;
    private RelativeLayout               listContainer;
    private ProgressBar                  progressBar;
    private RelativeLayout               footerLayout;
    private boolean                      loaded               = false;
    /**
     * A formatted size string written by the worker thread and shown by MSG_INIT_APP_FINISH.
     */
    private String                       totalSize            = "";
    /**
     * True from UNINSTALL_START until UNINSTALL_FINISHED, and checked by onResume to skip
     * reloading during that time.
     */
    private boolean                      uninstalling         = false;
    /**
     * Stays null until the first UNINSTALL_START; onDestroy dismisses its dialog only if it has
     * been set.
     */
    private CustomDialog.DialogBuilder   uninstallDialog;
    /**
     * Views inside the progress dialog, set on UNINSTALL_START and written by
     * MSG_UNINSTALL_UPDATE.
     */
    private TextView                     titleText;
    private TextView                     detailText;

    GaldevioPackageManager galdevioPackageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apps_uninstall);
        context = this;
        appManager = AppManager.getInstance(this);
        // Registration lets AppManager deliver UninstallState events to onEventMainThread;
        // onDestroy makes the matching unregister call.
        appManager.register(this);
        packageManager = getPackageManager();
        // Looked up by a service name string and cast; it is handed on to AppManager.uninstall
        // together with the package list.
        galdevioPackageManager = (GaldevioPackageManager) getSystemService("galdevio_package");
        inflater = getLayoutInflater();
        TextView tv = (TextView) findViewById(R.id.title_text);
        tv.setText(R.string.apps_uninstall_title);
        ImageView backView = (ImageView) findViewById(R.id.back_button);
        backView.setOnClickListener(this);

        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        // The notice fills emptyLayout, which the handler shows only when a load returns no apps.
        emptyLayout.addView(
                AppStorageUtils.createNoticeView(inflater, R.drawable.empty_icon,
                        R.string.no_apps_empty, -1), LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);

        listContainer = (RelativeLayout) findViewById(R.id.list_container);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress);
        footerLayout = (RelativeLayout) findViewById(R.id.footer_layout);
        countText = (TextView) findViewById(R.id.app_count_text);
        sizeText = (TextView) findViewById(R.id.app_size_text);
        appList = (ListView) findViewById(R.id.app_list);
        uninstallButton = (TextView) findViewById(R.id.uninstall_button);
        // Back, uninstall and select-all all route to onClick, which tells them apart by view id.
        uninstallButton.setOnClickListener(this);
        selectAllCheckBox = (CheckBox) findViewById(R.id.select_all_checkbox);
        selectAllCheckBox.setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    	ActivityTracker.trackResume(this);
        // Each resume reloads so the list reflects installs and removals made elsewhere, except
        // while an uninstall is still running.
        if (!uninstalling)
        {
            showLoading(true);
            initApplication();
        }
    }

    @Override
    protected void onPause()
    {
    	ActivityTracker.trackPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // If a progress dialog was ever created, it is dismissed before the activity goes away.
        if (uninstallDialog != null)
        {
        	uninstallDialog.getDialog().dismiss();
        }
        appManager.unregister(this);
        super.onDestroy();
    }

    /**
     * Reacts to AppManager's uninstall lifecycle. It touches views directly, so it relies on being
     * called on the main thread.
     */
    public void onEventMainThread(UninstallState s)
    {
        switch (s.getState())
        {
            case UNINSTALL_START:
            	// Called with false at the start of an uninstall and with true in each terminal
            	// branch below.
            	RemnantFileManager.saveFromThirdParty(context, false);
                Log.i("amr", "UNINSTALL_START");
                uninstalling = true;
			    View uninstallView = LayoutInflater.from(context).inflate(R.layout.uninstall_progress_dialog, null);
			    titleText = (TextView) uninstallView.findViewById(R.id.progress_title);
			    detailText = (TextView) uninstallView.findViewById(R.id.progress_detail);
			    titleText.setText(R.string.uninstall_preparing);
			    // The neutral button has no listener, and hideButtonPanel hides it. The dialog can
			    // therefore only be closed in code, by UNINSTALL_FINISHED or onDestroy.
			    uninstallDialog = new CustomDialog.DialogBuilder(context)
			            .setTitle(R.string.uninstall_progress_title).setCustomView(uninstallView)
			            .setNeutralButton(R.string.uninstall_confirm, null);
			    final CustomDialog dlg = uninstallDialog.show();
			    uninstallDialog.hideButtonPanel();
		        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
			    
		        // Swallow the back key so the progress dialog can't be closed while uninstalling
		        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Only the back key is consumed; any other key returns false and gets the
						// dialog's default handling.
						boolean onKey = false;
						if (keyCode == KeyEvent.KEYCODE_BACK){
							Log.i("devlog", "dialog back " + event.getRepeatCount());
							onKey=true;
						}
						return onKey;
					}		        
				});
                break;
            case UNINSTALL_UPTATED:
                Log.i("amr", "UNINSTALL_UPTATED INDEX :" + s.getIndex());
                // The detail text is index over selection size. For example, the second of five
                // selected apps shows "2/5". The denominator holds steady because selectedApps is
                // cleared only on UNINSTALL_FINISHED.
                handler.sendMessage(handler.obtainMessage(MSG_UNINSTALL_UPDATE,new AppProgress(getString(R.string.uninstalling_app) + s.getName(),
                        s.getIndex() + "/" + selectedApps.size())));
                break;
            case UNINSTALL_FINISHED: 
            	RemnantFileManager.saveFromThirdParty(context, true);
                Log.i("amr", "UNINSTALL_FINISHED");
                // The selection is cleared before the reload, so the rebuilt adapter starts with
                // no ticks and the button shows its plain label.
                selectedApps.clear();
                uninstalling = false;
                
                if( null!= uninstallDialog && uninstallDialog.getDialog().isShowing()){
                uninstallDialog.getDialog().dismiss();
                }
                
                // Only packages that AppManager reports as successfully removed are scanned. Sizes
                // are summed: leftovers of 1 MB and 3 MB give 4 MB, formatted for the dialog. A
                // zero total skips the dialog.
                ArrayList<PackageJunkSummary> rlis = RemnantFileManager.scanPackageListRemnants(context, s.getSuccessList());
                long tmpsize = 0l;
                for(PackageJunkSummary rli:rlis){
                	tmpsize += rli.getTotalSize();
                }
                if( tmpsize > 0 ){
                	showRemanentDialog(rlis, Formatter.formatFileSize(context, tmpsize));
                }
                
                // The reload is routed through the handler: MSG_UNINSTALL_FINISH shows the spinner
                // and calls initApplication.
                handler.sendMessage(handler.obtainMessage(MSG_UNINSTALL_FINISH));
                break;
            case UNINSTALL_LIST_EMPTIED:
            	RemnantFileManager.saveFromThirdParty(context, true);
                Log.i("amr", "UNINSTALL_LIST_EMPTIED");
                // AppManager reported an empty list to uninstall, so the user only gets a toast.
                Toast.makeText(context, R.string.no_app_selected, Toast.LENGTH_LONG)
                        .show();
                break;
            case UNINSTALL_NO_ROOT_PERMISSION_FINISH:
            	RemnantFileManager.saveFromThirdParty(context, true);
                Log.i("amr", "UNINSTALL_NO_ROOT_PERMISSION_FINISH");
                // Unlike UNINSTALL_FINISHED, this branch only clears the selection.
                selectedApps.clear();
                break;
            default:

                break;
        }
    }
    
    /**
     * The message is the found-size prompt, then one "label:size,\n" line per package, then the
     * clean prompt. Choosing clean deletes every listed path on a background thread.
     */
    private void showRemanentDialog(final  ArrayList<PackageJunkSummary> rlis, String size){
    	
    	
    	String msg = getString(R.string.remnant_found, size);
    	for(PackageJunkSummary rli:rlis){
    		// Logs the first path of each summary.
    		Log.i("devlog", rli.getLabel() + " path:" + rli.getPaths().get(0));
    		msg += rli.getLabel() + ":" + Formatter.formatFileSize(context, rli.getTotalSize()) + ",\n";
    	}
    	msg += getString(R.string.remnant_clean_prompt);
    	
    	new CustomDialog.DialogBuilder(context)
    	.setTitle(R.string.dialog_title)
    	.setMessage(msg)
    	.setPositiveButton(R.string.clean, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Deletion runs on a new thread so file I/O stays off the UI thread. Missing paths
				// are skipped, plain files are deleted directly and directories go through
				// deleteRecursively. A null or empty list of summaries or paths is skipped. `size`
				// is summed only for the log line.
				new Thread(){
					public void run(){
						ArrayList<PackageJunkSummary>  list = rlis;
						long size = 0;
						if( null != list && list.size() != 0 ){
							for(PackageJunkSummary g1:list){
								ArrayList<String> paths = g1.getPaths();
								size += g1.getTotalSize();
								if( null != paths && paths.size() != 0 ){
									
									for(String path:paths){
										File dirfile = new File(path);
										if (!dirfile.exists()) {
											continue;
										}
										if(dirfile.isFile()){
											dirfile.delete();
										}else if(dirfile.isDirectory()){
											FileUtils2.deleteRecursively(dirfile);
										}
										
									}								
								}
							}
						}
						Log.i("devlog", "remanent over.." + size);
						// Completion is posted to the handler as MSG_TRASH_CLEAR_OVER.
						handler.sendMessage(handler.obtainMessage(MSG_TRASH_CLEAR_OVER));
					}
				}.start();
			}
		})
    	.setPositiveButtonColored(false)
    	.setNegativeButton(R.string.cancel,null)    	
    	.show();
    	
    }

    /**
     * Loads on a worker thread and posts MSG_INIT_APP_FINISH when done. Callers show the spinner
     * first. The collections are created only on the first run, so later reloads keep the same
     * selectedApps map that adapters share.
     */
    private void initApplication()
    {
        new Thread()
        {
            public void run()
            {

                if (packageNames == null)
                {
                    packageNames = new ArrayList<String>();
                    packageNames.add(getPackageName());
                }
                if (selectedApps == null)
                {
                    selectedApps = new HashMap<String, AppItem>();
                }
                if (indexNames == null)
                {
                    indexNames = new HashMap<Integer, String>();
                }
                // loadApps and getTotalSize both receive the literal 1 as their mode argument.
                apps = AppStorageUtils.loadApps(context, packageManager, 1, packageNames);
                totalSize = Formatter.formatFileSize(context, AppStorageUtils.getTotalSize(1));
                handler.sendMessage(handler.obtainMessage(MSG_INIT_APP_FINISH));
            }
        }.start();
    }

    /**
     * A field-initialised Handler binds to the looper of the thread that builds the activity,
     * which is the main thread. Worker threads therefore post here instead of touching views.
     */
    private Handler handler = new Handler()
                            {
                                @Override
                                public final void handleMessage(Message msg)
                                {
                                    switch (msg.what)
                                    {
                                        case MSG_INIT_APP_FINISH:
                                            // Only the empty notice is toggled; the adapter is
                                            // still built, with zero rows, when the list is empty.
                                            if (apps.size() == 0)
                                            {
                                                emptyLayout.setVisibility(View.VISIBLE);
                                            }
                                            else
                                            {
                                                emptyLayout.setVisibility(View.GONE);
                                            }
                                            countText.setText(getString(R.string.app_count, apps.size()));
                                            sizeText
                                                    .setText(getString(
                                                            R.string.apps_total_size, totalSize));
                                            // A fresh adapter is built on every load around the
                                            // shared selectedApps. Its check callback keeps the
                                            // select-all box in step with the flag the adapter
                                            // reports and refreshes the button label.
                                            adapter = new AppListAdapter(context, apps,
                                                    selectedApps);
                                            appList.setAdapter(adapter);
                                            adapter.setCheckListener(new AppListAdapter.CheckListener()
                                                {
                                                    @Override
                                                    public void onCheckChanged(boolean flag)
                                                    {
                                                        selectAllCheckBox.setChecked(flag);
                                                        refreshUninstallButton();
                                                    }
                                                });
                                            refreshUninstallButton();
                                            showLoading(false);
                                            break;
                                        case MSG_NOTI_DATA_CHANGE:
                                            // Redraws the rows after select-all has changed the
                                            // items' checked flags.
                                            adapter.notifyDataSetChanged();
                                            break;
                                        case MSG_UNINSTALL_UPDATE:
                                            AppProgress progress = (AppProgress) msg.obj;
                                            titleText.setText(progress.name);
                                            detailText.setText(progress.progress);
                                            break;
                                        case MSG_UNINSTALL_FINISH:
                                        	// Follows the same reload path as onResume once an
                                        	// uninstall has finished.
                                        	showLoading(true);
                                        	initApplication();
                                        	break;
                                    }
                                }
                            };

    /**
     * Shows the count in brackets, for example the uninstall text followed by "(3)" for three
     * selected apps. An empty selection shows the bare text.
     */
    private void refreshUninstallButton()
    {
        if (selectedApps.size() > 0)
        {
            uninstallButton
                    .setText(getString(R.string.uninstall) + "("
                            + selectedApps.size() + ")");
        }
        else
        {
            uninstallButton.setText(R.string.uninstall);
        }
    }

    /**
     * True hides the container, list and footer and shows the spinner; false does the reverse. It
     * is called before each load and after its results arrive.
     */
    private void showLoading(boolean flag)
    {
        if (flag)
        { // loading
            listContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.GONE);
            appList.setVisibility(View.GONE);
        }
        else
        {
            listContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            footerLayout.setVisibility(View.VISIBLE);
            appList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.back_button)
        {
            finish();
        }
        else if (id == R.id.uninstall_button)
        {
            // At least one app must be ticked; an empty selection only shows a toast.
            if (selectedApps.size() > 0)
            {
                new CustomDialog.DialogBuilder(context)
                        .setTitle(R.string.dialog_title)
                        .setMessage(getString(R.string.uninstall_confirm_message, selectedApps.size()))

                        .setPositiveButton(R.string.uninstall_confirm,
                                new DialogInterface.OnClickListener()
                                {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1)
                                    {
                                    	// Select-all is unticked on confirm. The keys of
                                    	// selectedApps are copied into a list in HashMap iteration
                                    	// order and passed with the package manager to
                                    	// AppManager.uninstall. Progress then arrives as events in
                                    	// onEventMainThread.
                                    	selectAllCheckBox.setChecked(false);
                                        AppManager am = appManager;
                                        Map<String, AppItem> map = selectedApps;
                                        GaldevioPackageManager packageManager = galdevioPackageManager;

                                        List<String> list = new ArrayList<String>();
                                        Set<String> keys = map.keySet();
                                        for(String key:keys){
                                            list.add(key);
                                        }

                                        am.uninstall(list, packageManager);
                                    }
                                }).setPositiveButtonColored(false)
                                .setNegativeButton(R.string.cancel,null)                                
                                .show();
            }
            else
            {
                Toast.makeText(context, R.string.no_app_selected, Toast.LENGTH_LONG)
                        .show();
            }
        }
        else if (id == R.id.select_all_checkbox)
        {
            // Ticking puts every loaded app into the map keyed by package name and marks it
            // checked; re-adding an app that is already selected just overwrites the same key.
            // Unticking clears the map. Both paths refresh the label and ask the handler to redraw
            // the list.
            if (view instanceof CheckBox)
            {
                CheckBox check = (CheckBox) view;
                if (check.isChecked())
                {
                    for (int i = 0; i < apps.size(); i++)
                    {
                        selectedApps.put(apps.get(i).appInfo.packageName, apps.get(i));
                        apps.get(i).checked = true;
                    }
                }
                else
                {
                    selectedApps.clear();
                }
                refreshUninstallButton();
                handler.sendMessage(handler.obtainMessage(MSG_NOTI_DATA_CHANGE));
            }
        }
    }
}
