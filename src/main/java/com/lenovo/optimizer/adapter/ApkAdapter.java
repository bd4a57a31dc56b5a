/*
 * List adapter for ApkInfo rows, used by both the not-installed page (mode 0) and the installed
 * page (mode 1). The constructor chosen sets the mode, the page controller that is told about
 * check changes, and the first sort order. Each mode sorts differently: mode 0 puts the newest
 * files first, mode 1 the largest. The adapter keeps a running checkedCount beside each item's own
 * checked flag. The checkbox listener, toggleChecked and setAllChecked keep the two in step and
 * notify the page. Other helpers re-sort by status or duplicate flag, count matches, look up items
 * and sum file sizes.
 */
package com.lenovo.optimizer.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.optimizer.page.AppMgrNotInstallPage;
import com.lenovo.optimizer.page.InstalledAppPage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import zenderen.modulelibs.resources.ApkInfo;
import zenderen.modulelibs.resources.StorageVolume2;
import com.lenovo.safecenter.R;

/**
 * 展示{@link ApkInfo}的列表适配器
 */
public final class ApkAdapter extends ArrayAdapter {
    /**
     * Assigned only when the constructor gets non-null data. checkVersionCount uses it to show
     * toasts.
     */
    private Context context;

    /**
     * Stays -1 when a constructor gets null data. In that case bind shows no status text and check
     * changes notify no controller.
     */
    private int displayMode = -1; // 0:未安装，1：已安装

    /**
     * Only one of these two is set, matching the constructor used. The other stays null.
     */
    private AppMgrNotInstallPage.SelectAllController notInstallPageController = null;
    private InstalledAppPage.CheckAllListener installedPageController = null;

    /**
     * Both fields are filled with storage volume paths by the constructors.
     */
    private String sizeUnit = "";
    private String countUnit = "";
    /**
     * A running counter that is never recomputed from the items. Code that calls
     * ApkInfo.setChecked directly must adjust it through setCheckedCount or decrementCheckedCount.
     */
    private int checkedCount = 0;

    /**
     * Routes every add through addApk, so the list is re-sorted by size after each insert. Passing
     * anything but an ApkInfo fails the cast.
     */
    @Override
    public final void add(Object object) {
        addApk((ApkInfo) object);
    }

    /**
     * Not-installed mode: items are sorted by creation time, newest first. For example, createTime
     * 300 comes before createTime 100. Equal times compare as 0.
     */
    public ApkAdapter(Context context, List<ApkInfo> data, AppMgrNotInstallPage.SelectAllController onItemCheckStateChangedListener) {
        super(context, R.layout.apk_list_item, data);
        if (data != null) {
            this.notInstallPageController = onItemCheckStateChangedListener;
            this.context = context;
            displayMode = 0;
            sizeUnit = StorageVolume2.moveableStorage().getPath();
            countUnit = StorageVolume2.externalStorage().getPath();

            sort(new Comparator() {

                public int compare(Object lhs, Object rhs) {
                    return ((ApkInfo) lhs).getCreateTime() > ((ApkInfo) rhs).getCreateTime() ? -1
                            : ((ApkInfo) lhs).getCreateTime() < ((ApkInfo) rhs).getCreateTime() ? 1 : 0;
                }
            });
        }
    }

    /**
     * Installed mode: items are sorted by file size, largest first.
     */
    public ApkAdapter(Context context, List<ApkInfo> data, InstalledAppPage.CheckAllListener checkStateListener) {
        super(context, R.layout.apk_list_item, data);
        if (data != null) {
            this.installedPageController = checkStateListener;
            this.context = context;
            displayMode = 1;
            sizeUnit = StorageVolume2.moveableStorage().getPath();
            countUnit = StorageVolume2.externalStorage().getPath();

            sort(new Comparator() {

                public int compare(Object lhs, Object rhs) {
                    return ((ApkInfo) lhs).getFileSize() > ((ApkInfo) rhs).getFileSize() ? -1
                            : ((ApkInfo) lhs).getFileSize() < ((ApkInfo) rhs).getFileSize() ? 1 : 0;
                }
            });
        }
    }

    /**
     * sort the data by Duplication Status
     */
    public void sortByDuplicationStatus(){
        // Items whose flags equal 4 are placed before all others. Within each group, larger files
        // come first. For example, A (flag 4, 1 MB) comes before B (flag 0, 5 MB), and B comes
        // before C (flag 0, 2 MB).
        sort(new Comparator() {

            public int compare(Object lhs, Object rhs) {
                if (((ApkInfo) lhs).getFlags() == 4
                        && ((ApkInfo) rhs).getFlags() != 4){
                  //rhs is not special apk.so lhs must be special.
                    return -1;
                } else if (((ApkInfo) rhs).getFlags() == 4
                        && ((ApkInfo) lhs).getFlags() != 4) {
                    //rhs is special apk.so lhs must not special.
                    return 1;
                } else {
                    return ((ApkInfo) lhs).getFileSize() > ((ApkInfo) rhs).getFileSize() ? -1
                            : ((ApkInfo) lhs).getFileSize() < ((ApkInfo) rhs).getFileSize() ? 1 : 0;
                }
            }
        });
    }
    /**
     * 统计列表中指定版本状态的应用的数量
     * 
     * @param verType 应用程序版本状态
     */
    public void checkVersionCount(int verType) {
        // Counts the items matching verType and returns nothing. The only visible result is a
        // toast when the count is zero.
        int ret = 0;
        int toastStrId = 0;
        Log.d("CheckApksStatusCount", "verType=" + verType);
        ApkInfo item = null;
        int countSize = getCount();
        for (int idx = 0; idx < countSize; idx++) {
            item = (ApkInfo) getItem(idx);
            // verType 4 is matched against getFlags(). Every other value is matched against
            // getStatus().
            if (verType == 4) {
                Log.d("CheckApksStatusCount", "item duplicationstatus=" + item.getFlags());
                if (item.getFlags() == verType) {
                    ret++;
                    Log.d("CheckApksStatusCount", "ret=" + ret);
                }
            } else {
                if (item.getStatus() == verType) {
                    ret++;
                }
            }
        }
        // A toast appears only for zero matches and only for types 1 to 4. For example, verType 2
        // with no item of status 2 shows toast_no_update_apk. Other types leave toastStrId at 0,
        // so nothing is shown.
        if (ret == 0) {
            switch (verType) {
                case 1:
                    toastStrId = R.string.toast_no_uninstalled_apk;
                    break;
                case 2:
                    toastStrId = R.string.toast_no_update_apk;
                    break;
                case 3:
                    toastStrId = R.string.toast_no_download_apk;
                    break;
                case 4:
                    toastStrId = R.string.toast_no_original_apk;
                    break;
                default:
                    break;
            }
            if (toastStrId != 0) {
                Toast.makeText(context, toastStrId, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 按照指定的版本状态对列表项进行排序
     * 
     * @param verType 版本状态
     */
    public void sortByVersionType(final int verType) {
        // Items whose status equals verType go first, and each group is ordered by size, largest
        // first. A null on either side compares as equal.
        sort(new Comparator() {

            public int compare(Object lhs, Object rhs) {
                if (lhs == null || rhs == null) {
                    return 0;
                } else if (((ApkInfo) lhs).getStatus() != verType
                        && ((ApkInfo) rhs).getStatus() == verType) {
                    return 1;
                } else if (((ApkInfo) lhs).getStatus() == verType
                        && ((ApkInfo) rhs).getStatus() != verType) {
                    return -1;
                } else {
                    return ((ApkInfo) lhs).getFileSize() > ((ApkInfo) rhs).getFileSize() ? -1
                            : ((ApkInfo) lhs).getFileSize() < ((ApkInfo) rhs).getFileSize() ? 1 : 0;
                }
            }
        });
    }
    
    public void addApk(ApkInfo item) {
        // The whole list is re-sorted by size after every insert. This replaces any order set
        // earlier by a constructor or another sort method.
        super.add(item);
        sort(new Comparator() {

            public int compare(Object lhs, Object rhs) {
                return ((ApkInfo) lhs).getFileSize() > ((ApkInfo) rhs).getFileSize() ? -1
                        : ((ApkInfo) lhs).getFileSize() < ((ApkInfo) rhs).getFileSize() ? 1 : 0;
            }
        });
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            final LayoutInflater mInflater = LayoutInflater
                    .from(getContext());
            convertView = mInflater.inflate(R.layout.apk_list_item, parent, false);
        }

        // The holder is cached on the row view under the view's own id as the tag key. A recycled
        // row reuses its holder, and only bind runs again.
        ViewHolder itemHolder = (ViewHolder) convertView.getTag(convertView.getId());
        if (itemHolder == null) {
            itemHolder = new ViewHolder(convertView);
            convertView.setTag(convertView.getId(), itemHolder);
        }

        itemHolder.bind((ApkInfo) getItem(position));

        return convertView;
    }

    /**
     * Check whether is all checked or not
     * 
     * @return If all item was checked , would return true.otherwise return
     *         false.
     */
    public boolean isAllChecked(){
        // Returns false for an empty list or when nothing is checked. It is true only when the
        // counter equals the item count. For example, 3 of 3 gives true and 2 of 3 gives false.
        if (checkedCount == 0 || getCount() == 0 ) {
        	return false;
        }else if(checkedCount == getCount()){
        	return true;
        }
        return false;
    }

    /**
     * Get Item selected counts
     * 
     * @return the number of Item selected
     */
    public int getCheckedCount(){
        return checkedCount;
    }

    /**
     * Overwrites the counter without touching any item's checked flag.
     */
    public void setCheckedCount(int count) {
        checkedCount = count;
    }

    /**
     * Set checked to all items.
     */
    public void setAllChecked(boolean checked) {
    	// Sets every item's flag, then sets the counter to the full count or 0. No page controller
    	// is notified. Only the list views are refreshed, so their checkboxes rebind.
    	final int itemSum = getCount();
        for (int i = 0; i < itemSum; i++) {
            ((ApkInfo) getItem(i)).setChecked(checked);
        }
        checkedCount = checked ? getCount() : 0;
        notifyDataSetChanged();
    }

    /**
     * Returns the first match in the current sorted order, or null. packagename must be non-null,
     * because equals is called on it.
     */
    public ApkInfo findByPackage(final String packagename) {
    	final int itemSum = getCount();
        ApkInfo apkNow = null;

        for (int i = 0; i < itemSum; i++) {
            if (packagename.equals(((ApkInfo) getItem(i)).getPackageName())) {
                apkNow = (ApkInfo) getItem(i);
                return apkNow;
            }
        }

        return null;
    }

    /**
     * Collects every item with the package, then removes those whose version code differs. For
     * example, items (X,1), (X,2) and (Y,1) with ("X",2) give [(X,2)]. The result is an empty
     * list, never null, when nothing matches.
     */
    public List<ApkInfo> findByPackageAndVersion(final String packagename,final int version){
    	final int itemSum = getCount();
        ApkInfo apkNow = null;
        List<ApkInfo> itemList = new ArrayList<ApkInfo>();
        for (int i = 0; i < itemSum; i++) {
            if (packagename.equals(((ApkInfo) getItem(i)).getPackageName())) {
                apkNow = (ApkInfo) getItem(i);
                itemList.add(apkNow);
            }
        }
        Iterator<ApkInfo> iterator = itemList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getVersionCode() != version) {
                iterator.remove();
            }
        }
        return itemList;
    }

    /**
     * Changes only the counter, not any item's flag.
     */
    public void decrementCheckedCount() {
        checkedCount--;
    }

    /**
     * @return totalSize
     */
    public long getTotalSize()
    {
    	final int itemSum = getCount();
        long totalSize = 0;
        // Adds up every item's size, checked or not, in a long.
        for (int i = 0; i < itemSum; i++)
        {
            totalSize += ((ApkInfo) getItem(i)).getFileSize();
        }
        return totalSize;
    }


    /**
     * Flips the item's flag and moves the counter to match, then notifies the page for the current
     * mode. Unlike the checkbox listener, it reports no size change to the controller.
     */
    public void toggleChecked(int position) {
        final ApkInfo item = (ApkInfo) getItem(position);
        Log.i("AppMgrSdcardApkAdapter", "setChecked()...position=" + position
                + "----pkgName=" + item.getPackageName());
        item.setChecked(!item.isChecked());
        if(item.isChecked()){
            checkedCount++;
        } else {
            checkedCount--;
        }
        if (displayMode == 0) {
            notInstallPageController.syncCheckBox();
        } else if (displayMode == 1) {
            installedPageController.syncCheckState();
        }
        notifyDataSetChanged();
    }
    /**
     * Caches one row's child views. One holder is created per inflated row view and reused on
     * recycling.
     */
    private final class ViewHolder {
        private ImageView icon = null;
        private ImageView statusIcon = null;
        private TextView nameView = null;
        private TextView versionView = null;
        private TextView statusView = null;
        private TextView sizeView = null;
        private CheckBox checkBox = null;

        public ViewHolder(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.apk_icon);
            statusIcon = (ImageView) convertView.findViewById(R.id.apk_status_icon);
            nameView = (TextView) convertView.findViewById(R.id.apk_name);
            versionView = (TextView) convertView
                    .findViewById(R.id.apk_version);
            statusView = (TextView) convertView.findViewById(R.id.apk_status);
            sizeView = (TextView) convertView.findViewById(R.id.apk_size);
            checkBox = (CheckBox) convertView
                    .findViewById(R.id.apk_checkbox);
            // Fires both for user taps and for setChecked calls made in bind.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    // The item comes from the tag that bind sets just before setChecked, so a
                    // recycled row reports the item it currently shows.
                    final ApkInfo item = (ApkInfo) buttonView.getTag();
                    // During bind, the item's flag already equals isChecked, so rebinding a
                    // recycled row changes neither the counter nor the page.
                    if (item.isChecked() != isChecked) {
                        item.setChecked(isChecked);
                        if(isChecked) {
                            checkedCount ++;
                        } else {
                            checkedCount --;
                        }
                        // Mode 0 calls syncCheckBox and adjustSelectedSize, and mode 1 calls
                        // syncCheckState and onSelectionChanged. Each pair passes the checked
                        // state and the item's file size, so the page can add or subtract it.
                        if (displayMode == 0) {
                        notInstallPageController.syncCheckBox();
                        notInstallPageController.adjustSelectedSize(isChecked, item.getFileSize());
                        }else if (displayMode == 1) {
							installedPageController.syncCheckState();
							installedPageController.onSelectionChanged(isChecked,
									item.getFileSize());
                        }
                    }
                }
            });
        }

        public void bind(ApkInfo item) {
            icon.setImageDrawable(item.loadIcon(item.getPath(),getContext()));
            nameView.setText(item.getLabel(getContext()));
            String apkVersion = item.getVersionName();
            // A name starting with "V" or "v" is shown as is, for example "v3.2". "3.2" is wrapped
            // in apk_version_format. A null name shows apk_version_unknown.
            if (apkVersion != null) {
                if ((apkVersion.startsWith("V") || apkVersion
                        .startsWith("v"))) {
                    versionView.setText(apkVersion);
                } else {
                    versionView.setText(getContext().getString(
                            R.string.apk_version_format,
                            apkVersion));
                }
            } else {
                versionView.setText(getContext().getString(
                        R.string.apk_version_unknown));
            }
            // Status text appears only in mode 0. Status 1, 2 or 3 selects a string. Any other
            // value hides the view and clears its text. The download status (3) uses the highlight
            // color, and the other two use the normal color.
            if (displayMode == 0) {
                int statusId = -1;
                if (item.getStatus() == 1) {
                    statusId = R.string.apk_status_uninstalled;
                } else if (item.getStatus() == 2) {
                    statusId = R.string.apk_status_update;
                } else if (item.getStatus() == 3) {
                    statusId = R.string.apk_status_download;
                }
                if (statusId == -1) {
                    statusView.setVisibility(View.GONE);
                    statusView.setText("");
                } else {
                    statusView.setVisibility(View.VISIBLE);
                    if (statusId == R.string.apk_status_download) {
                        statusView.setTextColor(getContext().getResources().getColor(R.color.status_highlight_color));
                    } else {
                        statusView.setTextColor(getContext().getResources().getColor(R.color.status_normal_color));
                    }
                    statusView.setText(statusId);
                }
             }
            // The byte count is shown in readable units through the platform Formatter.
            sizeView.setText(Formatter.formatFileSize(getContext(), item.getFileSize()));
            // The tag must be set before setChecked, because the listener reads the item from it.
            checkBox.setTag(item);
            checkBox.setChecked(item.isChecked());
        }
    }

}
