/*
 * Builds a grid of tool shortcuts, where each ToolItem carries a title, an icon, a badge flag and
 * its own activate action. onCreate fills the item list in a fixed order, adding some entries only
 * when the device supports guest mode, is rooted or has the stock browser. ToolAdapter renders
 * each item and routes row clicks to activate. Password-protected entries open a password dialog
 * and post message 1 to the handler half a second later to toggle the soft keyboard. onResume
 * refreshes the private zone entry from stored values, and onStop dismisses any open password
 * dialog.
 */
package com.lenovo.safecenter.MainTab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.permission.AppInstallChecker;
import com.lenovo.safecenter.dialog.PasswordDialogs;
import com.lenovo.safecenter.platform.BaseTitleActivity;
import com.lenovo.safecenter.systeminfo.ui.activity.SystemInfoActivity;
import com.lenovo.safecenter.systeminfo.ui.activity.SystemExamActivity;
import com.lenovo.safecenter.utils.ActivityStack;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.Const;
import com.lenovo.safecenter.utils.NetworkUtils;
import com.lenovo.safecenter.utils.PasswordUtils;

import java.util.ArrayList;

import galdevio.app.GaldevioContext;
import com.lenovo.safecenter.R;

public class DailyToolsActivity extends BaseTitleActivity {

    private ToolAdapter adapter;

    private ArrayList<DailyToolsActivity.ToolItem> items;
    private boolean featureEnabled = false;

    private DailyToolsActivity.ToolItem privateZoneItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout
        setContentView(R.layout.daily_tools);
        initTitleBar(Integer.valueOf(R.drawable.ic_daily_tools_title), R.string.daily_tools_title, null);
        GridView grid = (GridView) findViewById(R.id.tools_grid);

        GaldevioContext ctx = (GaldevioContext) getApplicationContext();
        // Root status decides whether the safe page entry is offered further down.
        featureEnabled = ctx.isRooted();

        items = new ArrayList<ToolItem>();

        // Guest mode and child mode entries appear together, and only when guest mode is
        // supported.
        if (NetworkUtils.isGuestModeSupported()) {
            ToolItem item = new ToolItem() {
                public final void activate() {
                    startActivity(new Intent(DailyToolsActivity.this, DailyToolsGuestmodeActivity.class));
                }
            };
            item.title = getString(R.string.guest_mode);
            item.iconRes = R.drawable.ic_guest_mode;
            items.add(item);

            item = new ToolItem() {
                public final void activate() {
                    // The action branches on the setting at click time, while the title below is
                    // fixed once in onCreate.
                    if (isChildModeOn()) {
                        if (PasswordUtils.isPasswordSet(DailyToolsActivity.this)) {
                            PasswordDialogs.showPasswordDialog("com.lenovo.safecenter.view.ForbiddenApplication", DailyToolsActivity.this, 1);
                            // The delay gives the dialog time to show before the handler toggles
                            // the keyboard.
                            handler.sendEmptyMessageDelayed(1, 500);
                        } else {
                            NetworkUtils.startActivityByAction(getApplicationContext(), "com.lenovo.safecenter.view.ForbiddenApplication", 0);
                        }
                    } else {
                        if (PasswordUtils.isPasswordSet(DailyToolsActivity.this)) {
                            PasswordDialogs.showPasswordDialog("com.lenovo.intent.action.kidmode", DailyToolsActivity.this, 1);
                            handler.sendEmptyMessageDelayed(1, 500);
                        } else {
                            NetworkUtils.startActivityByAction(getApplicationContext(), "com.lenovo.intent.action.kidmode", 0);
                        }
                    }
                }
            };
            // Both branches use the same icon; only the title differs between forbidden
            // applications and kid mode.
            if (isChildModeOn()) {
                item.title = getString(R.string.forbidden_applications);
                item.iconRes = R.drawable.ic_child_mode;
                items.add(item);
            } else {
                item.title = getString(R.string.kid_mode);
                item.iconRes = R.drawable.ic_child_mode;
                items.add(item);
            }
        }

        // Kept in a field so onResume can update its title and icon after the user renames or
        // re-icons the zone.
        privateZoneItem = new ToolItem() {
            public final void activate() {
                if (PasswordUtils.isPasswordSet(DailyToolsActivity.this)) {
                    PasswordDialogs.showPasswordDialog("com.lenovo.safecenter.privatezone", DailyToolsActivity.this, 1);
                    handler.sendEmptyMessageDelayed(1, 500);
                } else {
                    NetworkUtils.startActivityByAction(DailyToolsActivity.this, "com.lenovo.safecenter.privatezone", 0);
                }
            }
        };
        privateZoneItem.title = getChangeTitle();
        privateZoneItem.iconRes = getChangeIconRes();
        items.add(privateZoneItem);

        ToolItem item;

        item = new ToolItem() {
            public final void activate() {
                startActivity(new Intent(DailyToolsActivity.this, SystemExamActivity.class));
            }
        };
        item.title = getString(R.string.system_info);
        item.iconRes = R.drawable.ic_system_info;
        items.add(item);

        item = new ToolItem() {
            public final void activate() {
                startActivity(new Intent().setClassName(DailyToolsActivity.this, "com.lenovo.safecenter.systeminfo.ui.activity.CommonNumberActivity"));
            }
        };
        item.title = getString(R.string.common_numbers);
        item.iconRes = R.drawable.ic_common_numbers;
        items.add(item);

        item = new ToolItem() {
            public final void activate() {
                startActivity(new Intent().setClassName(DailyToolsActivity.this, "com.lenovo.safecenter.lenovoAntiSpam.newview.NumberArea"));
            }
        };
        item.title = getString(R.string.number_area);
        item.iconRes = R.drawable.ic_number_area;
        items.add(item);

        item = new ToolItem() {
            public final void activate() {
                startActivity(new Intent().setClassName(DailyToolsActivity.this, "com.lenovo.safecenter.lenovoAntiSpam.newview.IPCallSetting"));
            }
        };
        item.title = getString(R.string.ip_call);
        item.iconRes = R.drawable.ic_ip_call;
        items.add(item);

        // Both conditions are required, so a rooted device without the stock browser, or an
        // unrooted one with it, gets no safe page entry.
        if (AppInstallChecker.isInstalled(this, "com.android.browser") && featureEnabled) {
            item = new ToolItem() {
                public final void activate() {
                    startActivity(new Intent(DailyToolsActivity.this, SafePageSetting.class));
                }
            };
            item.title = getString(R.string.safe_page);
            item.iconRes = R.drawable.ic_safe_page;
            items.add(item);
        }

        // The adapter reads the outer items field directly, so the list must be complete before
        // the grid is bound.
        adapter = new ToolAdapter(this);
        grid.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        ActivityTracker.trackPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.trackResume(this);
        // Re-reads the stored name and icon each time the screen returns, then redraws the grid to
        // show them.
        privateZoneItem.title = this.getChangeTitle();
        privateZoneItem.iconRes = this.getChangeIconRes();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        // Closing the dialog when the activity leaves the screen stops it from outliving the
        // visible window.
        PasswordDialogs.dismissPasswordDialog();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    final boolean isChildModeOn() {
        // On SDK levels below 14 this always returns true, so those devices always take the
        // forbidden applications path; otherwise the system setting must equal 1.
        return (Settings.System.getInt(this.getContentResolver(), "child_mode_on", 0) == 1 || Const.SDK_VERSION < 14);
    }

    /**
     * Message 1 is the only case handled: it toggles the soft keyboard (flag 2 is HIDE_NOT_ALWAYS)
     * after a password dialog opens.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    InputMethodManager inputManger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManger.toggleSoftInput(0, 2);
                    break;
            }
        }
    };

    public final class ToolAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ToolAdapter(Context c) {
            inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public final int getCount() {
            // A null list is reported as empty rather than failing.
            return items == null ? 0 : items.size();
        }

        @Override
        public final Object getItem(int position) {
            // Positions at or past the count return null instead of throwing.
            if (items == null || position >= getCount()) {
                return null;
            } else {
                return items.get(position);
            }
        }

        @Override
        public final long getItemId(int id) {
            // The row id is simply the position.
            return id;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            DailyToolsActivity.ToolItem item = items.get(position);

            if (view == null) {
                view = inflater.inflate(R.layout.daily_tools_item, parent, false);
                // The tag caches the title and badge views as an array, so recycled rows skip the
                // lookups; entries 0 and 1 must stay in the order read below.
                view.setTag(new View[] {
                    view.findViewById(R.id.item_name),
                    view.findViewById(R.id.item_new_icon)
                });
            }
            Object tag = view.getTag();
            TextView title = (TextView) ((View[]) tag)[0];
            ImageView newImage = (ImageView) ((View[]) tag)[1];
            title.setText(item.title);
            // The icon is placed above the text as the top compound drawable.
            title.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);

            if (item.showNewBadge) {
                newImage.setVisibility(View.VISIBLE);
            } else {
                // GONE removes the badge from layout, so rows without it take no space for it.
                newImage.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind, so a recycled row always triggers the item
            // now at this position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    item.activate();
                }
            });
            return view;
        }
    }

    /**
     * Declared non-static so the anonymous subclasses in onCreate can call activity methods such
     * as startActivity and read the handler.
     */
    public abstract class ToolItem {
        public String title;
        public int iconRes;
        public boolean showNewBadge;
        public abstract void activate();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();

        // Only the back button in the title bar is handled here; other ids fall through after the
        // base class handling.
        if (id == R.id.title_back) {
            finish();
        }
    }
    
    private int getChangeIconRes() {
        int iconRes;
        // An empty value or "0" keeps the default icon; any other stored value selects the changed
        // icon.
        if (ActivityStack.getValue("changeimg", this).equals("") || ActivityStack.getValue("changeimg", this).equals("0"))
            iconRes = R.drawable.ic_private_zone;
        else
            iconRes = R.drawable.ic_private_zone_changed;

        return iconRes;
    }

    private String getChangeTitle() {
        String title;
        // An empty stored name falls back to the default string; otherwise the stored text itself
        // becomes the title.
        if (ActivityStack.getValue("changeNametitle", this).equals(""))
            title = getString(R.string.private_zone);
        else
            title = ActivityStack.getValue("changeNametitle", this);
        return title;
    }
}
