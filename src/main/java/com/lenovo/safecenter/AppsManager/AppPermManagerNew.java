/*
 * Shows and edits the permission states of one installed app, whose package name comes from the
 * "pkgname" intent extra. onCreate loads the app's label, icon, trust flag and permission items
 * through AppSafeFacade, then posts message 0 so the handler paints the trust switch and binds
 * PermAdapter to the list. Taps on the switch, the rows or the popup menu change AppItem fields in
 * place and redraw the list. onPause writes the items back and broadcasts a refresh. A background
 * thread restores permissions through checkLog and reports to the handler, and a package-removed
 * receiver closes the screen when that app is uninstalled.
 */
package com.lenovo.safecenter.AppsManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.AppSafeFacade;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.permission.AppPermissionUtil;
import com.lenovo.safecenter.util.AntiTapLog;
import com.lenovo.safecenter.util.AppItem;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.ApkChecker;

import java.util.List;

import galdevio.app.GaldevioContext;
import com.lenovo.safecenter.R;

public class AppPermManagerNew extends Activity implements OnClickListener{

    /**
     * uid holds the value from AppSafeFacade.getPermission and is passed back unchanged to
     * updateUid in onPause. uninstallState comes from getState, and a value of 1 makes message 0
     * show the restore button as already restored and disabled.
     */
    private int uid,uninstallState;
    
    /**
     * packageName identifies the target app in every AppSafeFacade call and is compared with the
     * package named in removal broadcasts.
     */
    private String packageName,fromSource;
    
    private TextView titleView;

    private TextView appNameView;
    
    /**
     * switchOn is the current trust state, flipped by the switch. initialSwitchOn is its value at
     * load. Both back paths compare the two and return result 4 when the state changed or 3 when
     * it did not.
     */
    boolean switchOn,initialSwitchOn;
    
    private ImageView appIconView, permSwitch;
    
    ListView permList;
    
    /**
     * permItems is loaded once in onCreate and read directly by PermAdapter, so edits made in
     * place appear after invalidateViews. selectedIndex indexes into this list.
     */
    List<AppItem> permItems;
    
    private TextView tipText,tipText2;
    
    private TextView removeButton,deleteButton,switchLabel;
    
    private PackageRemovedReceiver packageRemovedReceiver;
    
    /**
     * A new progress dialog is created for each restore, and its dismiss listener sets this field
     * back to null.
     */
    ProgressDialog progressDialog;
    
    AppSafeFacade permStore;
    
    private PackageManager packageManager;
        
    Context context;
    
    /**
     * pkgInfo comes from AppSafeFacade.getLog. When it is null the restore button only shows a
     * toast; otherwise it is the argument to checkLog.
     */
    AntiTapLog pkgInfo;
    
    /**
     * Holds the "sendmms" item's size as loaded; onPause compares the current size against it to
     * decide whether MMS settings must be reapplied. It stays 0 if no such item exists.
     */
    private int originalMmsSelect;
    
    private final int 
        STATE_ALL = 0,
        STATE_NONE = 1,
        STATE_PARTIAL = 2,
        STATE_MIXED = 3;
    
    /**
     * PermAdapter.isEnabled returns this for every row, so all rows become unclickable while the
     * app is trusted (false) and clickable otherwise (true).
     */
    private boolean itemsEnabled;
    
    // 0: initial load, 2: trust switch toggled, 6: result of restoring permissions
    Handler handler = new Handler() {
        // The Handler is created with the activity on the main thread, so these cases run there
        // even when the restore thread posts them. Case 0 also stamps every item's flags to match
        // the switch, and case 2 only repaints the switch because onClick has already updated the
        // items.
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                if (switchOn) {
                    permSwitch.setBackgroundResource(R.drawable.switch_on);
                    switchLabel.setText(R.string.perm_trusted);
                    itemsEnabled = false;
                } else {
                    permSwitch.setBackgroundResource(R.drawable.switch_off);
                    switchLabel.setText(R.string.perm_untrusted);
                    itemsEnabled = true;
                }
                if (switchOn) {
                    for (AppItem temp : permItems) {
                        // flags 1 makes getView draw the summary in the trusted text color, and
                        // flags 0 draws it in the normal color.
                        temp.flags = 1;   
                    }
                } else {
                    for (AppItem temp : permItems) {
                        temp.flags = 0;      
                    }
                }
                // A fresh adapter is bound here, and message 0 is posted only once from onCreate;
                // later changes redraw through invalidateViews instead.
                permList.setAdapter(new PermAdapter(context));
                if (uninstallState == 1) {
                    removeButton.setEnabled(false);
                    removeButton.setText(R.string.perm_restored);
                }
                break;
            case 2:
                if (switchOn) {
                    permSwitch.setBackgroundResource(R.drawable.switch_on);
                    switchLabel.setText(R.string.perm_trusted);
                    itemsEnabled = false;
                } else {
                    permSwitch.setBackgroundResource(R.drawable.switch_off);
                    switchLabel.setText(R.string.perm_untrusted);
                    itemsEnabled = true;
                }
                if (switchOn) {
                    // Trust is reported to ActivityTracker only when the switch turns on, not when
                    // it turns off.
                    ActivityTracker.trackTrust(packageName,context);
                }
                break;
            case 6:
                if (msg.arg1 == 2) {
                    try {
                        // If the dialog was dismissed first, its listener has already set
                        // progressDialog to null; the resulting exception is caught and logged so
                        // the toast and button update still run.
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(context, R.string.perm_restore_success, Toast.LENGTH_SHORT).show();
                    AppSafeFacade.hasPackage(packageName);
                    removeButton.setText(R.string.perm_restored);
                    removeButton.setEnabled(false);
                } else if (msg.arg1 == 3) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                      Toast.makeText(context, R.string.perm_restore_failed, Toast.LENGTH_SHORT).show();
                      removeButton.setEnabled(true);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * supported mirrors the application's isRooted result. When false, the tip texts show, the
     * switch is disabled and row taps are ignored, so the popup menu can never open.
     */
    boolean supported = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_perm_manager);
        context = this;
        // The application object must be a GaldevioContext or this cast throws.
        supported = ((GaldevioContext) context.getApplicationContext()).isRooted();
        permStore = AppSafeFacade.getInstance(this);
        packageManager = getPackageManager();
        packageName = getIntent().getStringExtra("pkgname");
        fromSource = getIntent().getStringExtra("from");
        titleView = (TextView)findViewById(R.id.title_text);
        titleView.setText(R.string.app_perm_title);
        findViewById(R.id.title_action).setVisibility(View.INVISIBLE);
        // The title back button uses the same result rule as the hardware back key in onKeyDown.
        findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (initialSwitchOn != switchOn) {
					setResult(4);
				} else {
					setResult(3);
				}
				finish();
			}
		});
        appNameView = (TextView)findViewById(R.id.app_name);
        appIconView = (ImageView)findViewById(R.id.app_icon);
        
        try {
            // GET_UNINSTALLED_PACKAGES lets the lookup also match packages that are uninstalled
            // but still have data kept. If the name is not found, the label and icon keep their
            // layout defaults and the screen still opens.
            ApplicationInfo tempAppInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            appNameView.setText(tempAppInfo.loadLabel(packageManager).toString());
            appIconView.setBackgroundDrawable(tempAppInfo.loadIcon(packageManager));
        } catch (NameNotFoundException e1) {
            e1.printStackTrace();
        }
        
        tipText = (TextView)findViewById(R.id.tip_text);
        tipText2 = (TextView)findViewById(R.id.tip_text2);
        permSwitch = (ImageView) findViewById(R.id.perm_switch);
        if (supported) {
        	tipText.setVisibility(View.GONE);
        	tipText2.setVisibility(View.GONE);
            permSwitch.setClickable(true);
            permSwitch.setEnabled(true);
        } else {
        	tipText.setVisibility(View.VISIBLE);
        	tipText2.setVisibility(View.VISIBLE);
            permSwitch.setClickable(false);
            permSwitch.setEnabled(false);
        }
        
        removeButton = (TextView) findViewById(R.id.remove_button);
        deleteButton = (TextView) findViewById(R.id.delete_button);
        switchLabel = (TextView) findViewById(R.id.switch_label);
        
        permList = (ListView) findViewById(R.id.perm_list);
        permList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	// Row taps act only on supported devices. While the app is trusted, isEnabled
            	// returns false, so taps do not reach this listener.
            	if (supported) {
                    AppItem info = permItems.get(position);
                    // these permissions have three states and are chosen from a popup menu
                    if (info.label.equals("sendmessage")
                            || info.label.equals("3g")
                            || info.label.equals("wifi")
                            || info.label.equals("bluetooth")) {
                        // The row position is stored so that the popup item handlers in onClick
                        // know which item to change.
                        selectedIndex = position;
                        showPopupMenu(view);
                    } else {
                        // Two-state items toggle between 0 and 1, so 0 becomes 1, 1 becomes 0, and
                        // a stored 2 becomes 0.
                        info.size = info.size == 0 ? 1 : 0;
                        // invalidateViews redraws the visible rows from permItems without
                        // rebinding the adapter.
                        permList.invalidateViews();
                    }
            	}
            }
        });
        permSwitch.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        
        uid = AppSafeFacade.getPermission(packageName);
        // A getUid value of 1 means the app starts trusted; any other value means untrusted.
        if (AppSafeFacade.getUid(packageName) == 1) {
        	switchOn = true;
        } else {
        	switchOn = false;
        }
        initialSwitchOn = switchOn;
        uninstallState = AppSafeFacade.getState(packageName);
        ContentResolver contentResolver = getContentResolver();
        permItems = AppSafeFacade.getAppsByResolver(contentResolver, packageName);
        // If more than one "sendmms" item were present, the last one's size would be kept.
        for (AppItem appItem:permItems) {
            if (appItem.label.equals("sendmms")) {
                originalMmsSelect = appItem.size;
            }
        }
        pkgInfo = AppSafeFacade.getLog(packageName);
        // Posting rather than painting directly makes the switch and list setup run on the next
        // pass of the main loop, after onCreate returns.
        handler.sendMessage(handler.obtainMessage(0));
        
        packageRemovedReceiver = new PackageRemovedReceiver();
        IntentFilter pkgFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        // Package-removed broadcasts carry a package: URI, and a filter without a data scheme does
        // not match intents that carry data, so this line is needed for the receiver to fire.
        pkgFilter.addDataScheme("package");
        registerReceiver(packageRemovedReceiver, pkgFilter);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (initialSwitchOn != switchOn) {
				setResult(4);
			} else {
				setResult(3);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
    /**
     * Reads the activity's permItems live, uses each position as its item id, and takes row
     * clickability from itemsEnabled.
     */
    private final class PermAdapter extends BaseAdapter {

        private Context context;
        
        public PermAdapter(Context context) {
            this.context = context;
        }
        
        @Override
        public final int getCount() {
            return permItems.size();
        }

        @Override
        public final Object getItem(int position) {
            return permItems.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final boolean isEnabled(int position) {
            return itemsEnabled;
        }
        
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView == null) {
                LayoutInflater mInflater = LayoutInflater.from(context);
                v = mInflater.inflate(R.layout.perm_list_item, null);
                PermItemHolder holder = new PermItemHolder();
                holder.titleText = (TextView)v.findViewById(R.id.item_title);
                holder.summaryText = (TextView)v.findViewById(R.id.item_summary);
                holder.statusText = (TextView)v.findViewById(R.id.item_status);
                holder.descText = (TextView)v.findViewById(R.id.item_desc);
                holder.iconView = (ImageView)v.findViewById(R.id.item_icon);
                v.setTag(holder);
            } else {
                v = convertView;
            }
            PermItemHolder holder = (PermItemHolder) v.getTag();

            AppItem tempAppPermisson = permItems.get(position);
            if (tempAppPermisson.label == "sendmms") {
                holder.titleText.setVisibility(View.GONE);
            }
            // Items with checked set carry a group header above them, chosen from getAppTypeGroup
            // values 0, 1 or 2. All other rows hide the header.
            if (tempAppPermisson.checked) {
                holder.titleText.setVisibility(View.VISIBLE);
                if (AppPermissionUtil.getAppTypeGroup(tempAppPermisson.label) == 0) {
                	holder.titleText.setText(R.string.perm_group_header_0);
                } else if (AppPermissionUtil.getAppTypeGroup(tempAppPermisson.label) == 1) {
                	holder.titleText.setText(R.string.perm_group_header_1);
                } else if (AppPermissionUtil.getAppTypeGroup(tempAppPermisson.label) == 2) {
                	holder.titleText.setText(R.string.perm_group_header_2);
                }
            } else {
                holder.titleText.setVisibility(View.GONE);
            }
            
            holder.summaryText.setText(AppPermissionUtil.getAppTypeLabel(context, tempAppPermisson.label));
            if (tempAppPermisson.flags == 0){
                holder.summaryText.setTextColor(getResources().getColor(R.color.perm_normal_text));
            } else {
                holder.summaryText.setTextColor(getResources().getColor(R.color.perm_trusted_text));
            }
            String string = AppPermissionUtil.getAppTypeLabel(context, tempAppPermisson.label);
            // size selects the state prefix and icon. For example, size 2 gives the state2 prefix
            // followed by the permission label, together with the state2 icon.
            if (tempAppPermisson.size == 0) {
                holder.descText.setText(context.getString(R.string.perm_state0_prefix)+string);
                holder.iconView.setBackgroundResource(R.drawable.ic_perm_state0);
            } else if (tempAppPermisson.size == 1) {
                holder.descText.setText(context.getString(R.string.perm_state1_prefix)+string);
                holder.iconView.setBackgroundResource(R.drawable.ic_perm_state1);
            } else if (tempAppPermisson.size == 2) {
                holder.descText.setText(context.getString(R.string.perm_state2_prefix)+string);
                holder.iconView.setBackgroundResource(R.drawable.ic_perm_state2);
            }

            // show the original state when the current one differs from it
            if (tempAppPermisson.size != tempAppPermisson.priority) {
                // A priority of -1 means there is no original state to show. For example, size 1
                // with priority 0 shows the badge with the original-state0 text and color.
                if (tempAppPermisson.priority == -1) {
                    holder.statusText.setVisibility(View.INVISIBLE);
                } else if (tempAppPermisson.priority == 0) {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.perm_original_state0_text));
                    holder.statusText.setText(R.string.perm_original_state0);
                }
                else if (tempAppPermisson.priority == 1)
                {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.perm_original_state1_text));
                    holder.statusText.setText(R.string.perm_original_state1);
                }
            } else {
                holder.statusText.setVisibility(View.INVISIBLE);
            }
            
            return v;
        }
    }

    /**
     * Caches the row's child views so getView does not call findViewById on recycled rows.
     */
    final class PermItemHolder {
        TextView titleText;
        TextView summaryText;
        TextView statusText;
        TextView descText;
        ImageView iconView;
    }
    
    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        if (viewId == R.id.title_back) {
            finish();
        } else if (viewId == R.id.perm_switch) {
            // Turning trust on saves it at once through setTrust, sets every item to state 0 and
            // flags 1. Turning it off reverts each item to its priority, or to 1 when priority is
            // -1. For example, an item with priority 2 returns to state 2, and one with priority
            // -1 becomes state 1.
            switchOn = !switchOn;
            if (switchOn) {
                AppSafeFacade.setTrust(packageName,1);
                // Message 2 repaints the switch and updates itemsEnabled after onClick returns,
                // and the item loop below updates the data that the redraw reads.
                handler.sendMessage(handler.obtainMessage(2));
                
                for (AppItem temp : permItems) {
                	temp.size = 0;
                    temp.flags = 1;
                }
                permList.invalidateViews();
            } else {
                AppSafeFacade.setTrust(packageName,0);
                handler.sendMessage(handler.obtainMessage(2));
                
                for (AppItem temp : permItems) {
                	if (temp.priority == -1) {
                		temp.size = 1;
                	} else {
                		temp.size = temp.priority;
                	}
                	temp.flags = 0;
                }
                permList.invalidateViews();
            }
        } else if (viewId == R.id.remove_button) {
            // Without a record from getLog there is nothing to restore, so only a toast is shown.
            if (pkgInfo == null) {
                Toast.makeText(context, R.string.perm_no_restore_record, Toast.LENGTH_LONG).show();
            } else {
                int requestCode = 0;
                // action is always 0, so confirming the dialog always starts the restore.
                final int action = requestCode;
                String message = getString(R.string.perm_restore_confirm_message);

                new CustomDialog.DialogBuilder(this).setTitle(R.string.perm_restore_confirm_title)
                        .setMessage(message)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (action == 0) {
                                    progressDialog = new ProgressDialog(AppPermManagerNew.this);
                                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            progressDialog = null;
                                        }
                                    });
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    progressDialog.setMessage(getString(R.string.perm_restoring));
                                    // The spinner stays up until message 6 arrives or the user
                                    // dismisses it.
                                    progressDialog.show();
                                    // checkLog runs off the main thread, and its result comes back
                                    // as message 6 with arg1 2 for success or 3 for failure. If
                                    // checkLog throws, no message is posted and the progress dialog
                                    // stays up.
                                    new Thread() {
                                        public void run() {
                                        	try {
	                                        	boolean isSuccess = AppSafeFacade.checkLog(pkgInfo);
	                                        	if (isSuccess) {
	                                        	    Message msg = handler.obtainMessage(6);
	                                        	    msg.arg1 = 2;
	                                        	    handler.sendMessage(msg);
	                                        	} else {
	                                        		Message msg = handler.obtainMessage(6);
                                        	        msg.arg1 = 3;
                                        	        handler.sendMessage(msg);
	                                        	}
                                        	} catch (Exception e) {
                                        		e.printStackTrace();
                                        	}
                                        }
                                    }.start();
                                }
                            }
                        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                
                            }
                        }).show();
            }
        } else if (viewId == R.id.delete_button) {
            // Opens the system uninstall screen for this package. If the uninstall completes,
            // PackageRemovedReceiver finishes this activity.
            Uri packageURI = Uri.parse("package:" + packageName);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            startActivity(uninstallIntent);
        } else if (viewId == R.id.popup_item_state0) {
            // Dismissing first fires the popup's listener, which clears menuPopup and menuShowing.
            // The chosen state is then written to the row recorded in selectedIndex: state0 sets
            // 0, state2 sets 2 and state1 sets 1.
            menuPopup.dismiss();
            permItems.get(selectedIndex).size = 0;
            permList.invalidateViews();
        } else if (viewId == R.id.popup_item_state2) {
        	menuPopup.dismiss();
        	permItems.get(selectedIndex).size = 2;
        	permList.invalidateViews();
        } else if (viewId == R.id.popup_item_state1) {
            menuPopup.dismiss();
            permItems.get(selectedIndex).size = 1;
            permList.invalidateViews();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.trackPause(this);
        
        // Hands all current item states back together with the uid read in onCreate.
        AppSafeFacade.updateUid(uid,permItems);
        
        for (AppItem temp : permItems) {
            String label = temp.label;
            int grant = temp.size;
            if (label.equals("sendmms")) {
                // MMS settings are reapplied on a separate thread, and only when the "sendmms"
                // state differs from the value at load.
                if (originalMmsSelect != grant) {
                    new Thread(){
                        public void run() {
                            ApkChecker.applySendMmsSettings(context);
                        }
                    }.start();
                }
            }
        }
        AppSafeFacade.startSafeService();
        
        // Broadcasts the refresh action so that listening screens can reload the app list after
        // these changes.
        Intent intent = new Intent("com.lenovo.safecenter.refreshAppsManager");
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered in onCreate and removed here, so it stays active while the
        // activity is paused and can still close it after an uninstall.
        unregisterReceiver(packageRemovedReceiver);
    }

    /**
     * menuPopup is non-null only while the popup is showing; its dismiss listener clears it.
     */
    PopupWindow menuPopup;
    
    /**
     * selectedIndex stays -1 until a three-state row is tapped.
     */
    int selectedIndex = -1;
    
    boolean menuShowing = false;
    /**
     * Toggles the popup: a call while it is closed builds and shows it, and a call while it is
     * open dismisses it. The dismiss listener resets menuShowing, so closing it by an outside tap
     * still lets the next tap reopen it.
     */
    public void showPopupMenu(final View view) {
        menuShowing = !menuShowing;
        if (menuShowing) {
            LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            View contentView = layoutInflater.inflate(R.layout.perm_popup_menu, null);
            contentView.findViewById(R.id.popup_icon_state0).setBackgroundResource(R.drawable.ic_perm_state0);
            contentView.findViewById(R.id.popup_icon_state2).setBackgroundResource(R.drawable.ic_perm_state2);
            contentView.findViewById(R.id.popup_icon_state1).setBackgroundResource(R.drawable.ic_perm_state1);
            // favButton, rmButton and cancelButton are the state0, state2 and state1 items
            // respectively. Each one routes to onClick by its view id.
            LinearLayout favButton = ((LinearLayout)contentView.findViewById(R.id.popup_item_state0));
            LinearLayout rmButton = ((LinearLayout)contentView.findViewById(R.id.popup_item_state2));
            LinearLayout cancelButton = ((LinearLayout)contentView.findViewById(R.id.popup_item_state1));
            
            favButton.setBackgroundResource(R.drawable.popup_item_bg);
            rmButton.setBackgroundResource(R.drawable.popup_item_bg);
            cancelButton.setBackgroundResource(R.drawable.popup_item_bg);
            
            favButton.setOnClickListener(this);
            rmButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            
            menuPopup = new PopupWindow(contentView,android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
            menuPopup.setAnimationStyle(R.style.popup_animation);
            // A PopupWindow needs a background drawable for outside touches to dismiss it, so an
            // empty one is set here.
            menuPopup.setBackgroundDrawable(new BitmapDrawable());

            menuPopup.setFocusable(true);
            menuPopup.setOutsideTouchable(true);
            menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    menuPopup = null;
                    menuShowing = false;
                }
            });
            // Anchors the menu just below the tapped row.
            menuPopup.showAsDropDown(view);
            menuPopup.update();
        } else {
            if (menuPopup != null) {
                menuPopup.dismiss();
            }
        }
    }
    
    /**
     * Finishes this screen when the package being edited is uninstalled, and ignores removals of
     * other packages.
     */
    private final class PackageRemovedReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // strip the "package:" prefix
                String uninstalledPackageName = intent.getDataString().substring(8);
                // For example, a data string of "package:com.example.app" becomes
                // "com.example.app", because "package:" is eight characters long.
                if (uninstalledPackageName.equals(packageName)) {
                    finish();
                }
            }
        }
    }

}
