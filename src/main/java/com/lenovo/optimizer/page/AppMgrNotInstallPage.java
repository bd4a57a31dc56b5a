/*
 * Shows a list of apk files from storage, tags each one by comparing its version code with the
 * installed package's, and lets the user check items to install or delete them. setUnInstalledList
 * builds the real ApkAdapter, and the select methods, the select-all checkbox and item clicks
 * change which items are checked. The Delete button path runs through deleteSelectedApks, while
 * installs run on a separate thread that drives a progress dialog through listenerHandler messages
 * and ends in a result dialog. The adapter's checked flags, selectedSize and the two button labels
 * are shared state that each of these paths updates together. initialize inflates the views and
 * creates the handlers that the other methods look up, so it has to run first.
 */
package com.lenovo.optimizer.page;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.galdevio.ui.AbsViewHelper;
import com.galdevio.ui.CustomAlertDialog;
import com.galdevio.ui.ProgressBarDialog;

import com.lenovo.optimizer.adapter.ApkAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galdevio.app.GaldevioActivity;
import galdevio.services.IGaldevioPackageInstallObserver;
import galdevio.text.ColoredText;

import zenderen.modulelibs.resources.ApkInfo;
import zenderen.modulelibs.resources.ApkInfoManager;
import com.lenovo.safecenter.R;

public final class AppMgrNotInstallPage
  extends AbsViewHelper
{
  /**
   * These are the message codes handled by listenerHandler; MSG_INSTALL_FINISHED goes to
   * finishHandler instead, so its value 0 does not clash with MSG_MOVE_TO_INSTALLED.
   */
  static final int MSG_EXIT_DIALOG = 1;
  static final int MSG_INSTALL_FINISHED = 0;
  static final int MSG_INSTALL_UPDATE = 7;
  static final int MSG_MOVELIST_TO_INSTALLED = 4;
  static final int MSG_MOVE_TO_INSTALLED = 0;
  static final int MSG_SHOW_CANCEL_DIALOG = 2;
  static final int MSG_REMOVE_CANCEL_DIALOG = 3;
  static final int MSG_SHOW_ERROR_DIALOG = 5;
  static final int MSG_START_INSTALL = 6;
  /**
   * Static, so every instance shares it; it holds the visit time stored by the previous
   * construction, not the current one.
   */
  private static long lastVisitTime = 0L;
  private Handler updateHandler;
  ArrayList<ApkInfo> appList;
  ApkAdapter adapter = null;
  GaldevioActivity activity2;
  /**
   * Counts MSG_INSTALL_UPDATE messages in the current install run and doubles as the index of the
   * next entry in selectedPackages whose name is shown.
   */
  int progress;
  ProgressBarDialog progressDialog;
  ProgressBarDialog cancelDialog;
  /**
   * Each map holds the package under the key "packageName"; its size is the total that the
   * progress and result dialogs compare against.
   */
  ArrayList<Map<String, Object>> selectedPackages = null;
  ArrayList<ApkInfo> items = null;
  Handler finishHandler;
  Handler listenerHandler;
  /**
   * Filled lazily by getInstalledVersion so each installed package is queried from PackageManager
   * once.
   */
  private HashMap<String, Integer> versionCache = null;
  TextSwitcher sizeSwitcher = null;
  /**
   * Byte total of the checked items, shown in sizeSwitcher; every path that changes a checked flag
   * adjusts it and rewrites the switcher text.
   */
  Long selectedSize = Long.valueOf(0L);
  /**
   * createResultDialog reads checkedCount as the number of successful installs and pendingCount as
   * the number of failures; both are zeroed after the result dialog is shown.
   */
  int checkedCount = 0;
  int pendingCount = 0;
  boolean cancelled = false;
  myInstallTaskObserver installObserver = null;
  private InstalledAppPage.AppListCallback callback = null;
  SharedPreferences settings;
  /**
   * Stays false until setUnInstalledList has replaced the placeholder adapter, so selectByType,
   * selectByStatus and onItemClick do nothing before then.
   */
  private boolean adapterReady = false;
  
  public AppMgrNotInstallPage(GaldevioActivity activity, InstalledAppPage.AppListCallback listCallback)
  {
    super(activity);
    activity2 = activity;
    callback = listCallback;
    settings = activity2.getSharedPreferences("sync_setting", 0);
    // This placeholder adapter has a null list, so code that only checks adapter != null can run
    // before setUnInstalledList supplies the real list.
    adapter = new ApkAdapter(activity2, null, new SelectAllController());
    // The previous visit time has to be read before the next line overwrites the key with the
    // current time.
    lastVisitTime = settings.getLong("activity_last_visit_time", 0L);
    settings.edit().putLong("activity_last_visit_time", new Date().getTime()).commit();
  }
  
  @Override
  public final void initialize()
  {
    inflateLayout(R.layout.notInstallPage);
    Button button = (Button)findViewInRoot(R.id.okButton);
    button.setVisibility(View.VISIBLE);
    // Both button labels start with a count of 0 and are later rewritten from the adapter's
    // checked count.
    button.setText(getHostResources().getString(R.string.okButtonLabel, new Object[] { Integer.valueOf(0) }));
    button.setOnClickListener(new InstallButtonListener(this));
    Button button2 = (Button)findViewInRoot(R.id.deleteButton);
    button2.setText(getHostResources().getString(R.string.deleteButtonLabel, new Object[] { Integer.valueOf(0) }));
    button2.setOnClickListener(new DeleteButtonListener(this));
    finishHandler = new InstallFinishHandler(this);
    // Ignores the message contents and only refreshes both button labels; onItemClick posts to it
    // with a 100 ms delay so the labels update after the item has been removed.
    updateHandler = new Handler() {
      @Override
      public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        AppMgrNotInstallPage.this.updateDeleteButton();
        AppMgrNotInstallPage.this.updateOkButton();
      }
    };
    listenerHandler = new Handler() {
      @Override
      public final void handleMessage(Message msg) {
        switch (msg.what)
        {
        // After the item leaves this list, exactly one of two things happens: with the clear_apk
        // setting on, its file is deleted; otherwise it is handed to the callback's list.
        case MSG_MOVE_TO_INSTALLED:
          Log.d("dev", "MSG_MOVE_TO_INSTALLED");
          moveToInstalled((ApkInfo)msg.obj);
          if (isClearApkEnabled()) {
            deleteApkFile((ApkInfo)msg.obj);
            break;
          }
          callback.addItem((ApkInfo)msg.obj);
          break;
        case MSG_EXIT_DIALOG:
          callback.selectDuplicateApks();
          break;
        case MSG_SHOW_CANCEL_DIALOG:
          Log.i("AppMgrNotInstallPage", "mListenerHandler.sendEmptyMessage(MSG_SHOW_CANCEL_DIALOG) ");
          // The cancelling dialog only appears while packages remain, e.g. progress 1 of 3; if the
          // run has already reached the end, nothing is shown.
          if (progress < selectedPackages.size()) {
            cancelDialog = new ProgressBarDialog(activity2);
            cancelDialog.show();
            cancelDialog.disableCounts();
            cancelDialog.setTitle(R.string.cancellingTitle);
            cancelDialog.setMax(1);
            cancelDialog.setMessageRes(R.string.cancellingMessage);
            cancelDialog.setProgress(1);
            cancelDialog.setCancelable(false);
            cancelDialog.hideButton();
          }
          break;
        // The result dialog is built before checkedCount and pendingCount are zeroed, because
        // createResultDialog reads them.
        case MSG_REMOVE_CANCEL_DIALOG:
          Log.i("AppMgrNotInstallPage", "mListenerHandler.sendEmptyMessage(MSG_REMOVE_CANCEL_DIALOG)");
          cancelDialog.setProgress(1);
          cancelDialog.dismiss();
          cancelled = false;
          listenerHandler.sendEmptyMessage(MSG_EXIT_DIALOG);
          updateDeleteButton();
          updateOkButton();
          createResultDialog().show();
          checkedCount = 0;
          pendingCount = 0;
          break;
        // Same as MSG_MOVE_TO_INSTALLED but for a whole list: it is removed here, then either its
        // files are deleted or the list goes to the callback.
        case MSG_MOVELIST_TO_INSTALLED:
          Log.d("dev", "MSG_MOVELIST_TO_INSTALLED");
          moveListToInstalled((List<ApkInfo>)msg.obj);
          if (isClearApkEnabled()) {
            deleteApkFiles((List<ApkInfo>)msg.obj);
            break;
          }
          callback.addItems((List)msg.obj);
          break;
        case MSG_SHOW_ERROR_DIALOG:
          createErrorDialog((String)msg.obj, msg.arg1).show();
          break;
        // The dialog's maximum is the checked count, and msg.obj is shown as the name of the first
        // package being installed.
        case MSG_START_INSTALL:
          progressDialog = new ProgressBarDialog(activity2);
          progressDialog.show();
          progressDialog.setContentView(R.layout.installProgressDialog);
          progressDialog.setTitle(R.string.installingLabel);
          progressDialog.setMax(getSelectCount2());
          progress = 0;
          progressDialog.setProgress(0);
          progressDialog.setCancelable(false);
          progressDialog.setMessage(getHostResources().getString(R.string.installingLabel) + "\" " + msg.obj + "\" ");
          // A cancel button is offered only when more than one package is checked; pressing it
          // sets cancelled, closes the progress dialog and asks for the cancelling dialog.
          if ((getSelectCount2() > 1) && (progress < selectedPackages.size())) {
            progressDialog.setButtonListener(new View.OnClickListener() {
              @Override
              public final void onClick(View view) {
                cancelled = true;
                progressDialog.dismiss();
                listenerHandler.sendEmptyMessage(MSG_SHOW_CANCEL_DIALOG);
              }
            });
            break;
          }
          // For a single package there is nothing to count, so the dialog shows itself as full and
          // hides its button and header.
          if (getSelectCount2() == 1) {
            progressDialog.hideButton();
            progressDialog.setProgress(1);
            progressDialog.hideHeader();
          }
          break;
        // Example with 3 selected packages: the first update makes progress 1 and shows
        // selectedPackages[1]; the third makes progress 3, which reaches the size, so the finish
        // message is sent instead.
        case MSG_INSTALL_UPDATE:
          if (progressDialog != null)
          {
            progress++;
            Log.d("dev", "MSG_ISTALL_UPDATE mProgress = " + progress + " getSelectCount() = " + getSelectCount2());
            progressDialog.updateProgress(progress);
            if (progress >= selectedPackages.size())
            {
              Log.d("dev", "mprogress!!!!!!!!!!!!");
              // The finish goes to finishHandler after 100 ms rather than being handled inline
              // here.
              finishHandler.sendEmptyMessageDelayed(MSG_INSTALL_FINISHED, 100L);
              break;
            }
            Log.d("dev", "name = " + selectedPackages.get(progress).get("packageName").toString());
            progressDialog.setMessageText(getHostResources().getString(R.string.installingLabel) + "\" " + selectedPackages.get(progress).get("packageName").toString() + "\" ");
          }
          break;
        default:
          break;
        }
      }
    };
  }
  
  /** Removes all checked apk files from storage and from the list. */
  final void deleteSelectedApks()
  {
    // Checked items are collected first and removed from the adapter only after the index loop
    // ends, so removal cannot shift positions that are still being read.
    ArrayList<ApkInfo> deleted = new ArrayList<>();
    long deletedSize = 0L;
    for (int i = 0; i < this.adapter.getCount(); i++)
    {
      ApkInfo item = (ApkInfo)this.adapter.getItem(i);
      if (item.isChecked())
      {
        File file = new File(item.getPath());
        deleted.add(item);
        // The entry is dropped from ApkInfoManager even when the file no longer exists; only the
        // size total and the file deletion depend on existence.
        ApkInfoManager.getInstance().removeApk(file.getAbsolutePath());
        if (file.exists())
        {
          deletedSize += item.getFileSize();
          // Build.VERSION.SDK is a string, so it is parsed to compare with API level 14.
          if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 14)
          {
            // also drop the file from the media store index
            Uri uri = Uri.parse("content://media/external/file");
            getContext().getContentResolver().delete(uri, "_data=?", new String[] { file.getAbsolutePath() });
          }
          file.delete();
        }
      }
    }
    for (ApkInfo item : deleted)
    {
      this.adapter.remove(item);
      // The adapter's checked count drops once for each removed item, since every removed item was
      // checked.
      this.adapter.decrementCheckedCount();
    }
    this.selectedSize = Long.valueOf(0L);
    this.sizeSwitcher.setText(Formatter.formatFileSize(getContext(), this.selectedSize.longValue()));
    String message = getHostResources().getString(R.string.deleteResultToast, new Object[] { Integer.valueOf(deleted.size()), Formatter.formatFileSize(getContext(), deletedSize) });
    SharedPreferences deletePrefs = this.activity2.getSharedPreferences("Delete_Apk_Size", 0);
    // A running total of bytes deleted over all sessions is kept, e.g. a stored 10 MB plus 4 MB
    // deleted now is written back as 14 MB.
    Long previousTotal = deletePrefs.getLong("apk_size", 0L);
    deletePrefs.edit().putLong("apk_size", deletedSize + previousTotal).commit();
    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    deleted.clear();
    this.adapter.notifyDataSetChanged();
    updateDeleteButton();
    updateOkButton();
    refreshEmptyView();
  }
  
  /**
   * Builds the install failure dialog; each recognised return code picks a reason string, and any
   * other code falls back to the package name with a generic failure suffix.
   */
  final Dialog createErrorDialog(String packageName, int errorCode)
  {
    String message;
    switch (errorCode)
    {
    case -104:
      message = getHostResources().getString(R.string.installFailedWithReason, new Object[] { packageName, getHostResources().getString(R.string.reasonInconsistentCertificates) });
      break;
    case -16:
      message = getHostResources().getString(R.string.installFailedWithReason, new Object[] { packageName, getHostResources().getString(R.string.reasonCpuAbiIncompatible) });
      break;
    case -12:
      message = getHostResources().getString(R.string.installFailedWithReason, new Object[] { packageName, getHostResources().getString(R.string.reasonOlderSdk) });
      break;
    case -4:
      message = getHostResources().getString(R.string.installFailedStorage, new Object[] { packageName });
      break;
    case -2:
      message = getHostResources().getString(R.string.installFailedWithReason, new Object[] { packageName, getHostResources().getString(R.string.reasonInvalidApk) });
      break;
    case -1:
      message = "" + errorCode;
      break;
    default:
      message = packageName + getHostResources().getString(R.string.installFailedSuffix);
      break;
    }
    // Confirming the dialog is handled by InstallErrorOkListener with this page.
    CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity2);
    builder.setTitle(R.string.installErrorTitle).setMessage(message).setPositiveButton(R.string.buttonOk, new InstallErrorOkListener(this));
    CustomAlertDialog dialog = builder.create();
    Log.d("dev", "packageName : " + packageName + " , ErrorCode : " + errorCode);
    return dialog;
  }
  
  /**
   * Removes every item in the list from the adapter, and subtracts the size of each checked one
   * from selectedSize.
   */
  final void moveListToInstalled(List<ApkInfo> installed)
  {
    if (this.adapter != null)
    {
      for (ApkInfo item : installed)
      {
        if (item.isChecked())
        {
          this.selectedSize = Long.valueOf(this.selectedSize - item.getFileSize());
          // One MSG_EXIT_DIALOG message is sent for each checked item in the list.
          this.listenerHandler.sendEmptyMessage(MSG_EXIT_DIALOG);
        }
        this.adapter.remove(item);
      }
      // Clamps the total at zero, e.g. a 3 MB total minus a 5 MB item would give -2 MB and is
      // shown as 0.
      if (this.selectedSize <= 0L) {
        this.selectedSize = Long.valueOf(0L);
      }
      this.sizeSwitcher.setText(Formatter.formatFileSize(getContext(), this.selectedSize.longValue()));
      // The checked count is decremented once for the whole list, whatever its length.
      this.adapter.decrementCheckedCount();
      this.adapter.notifyDataSetChanged();
      refreshEmptyView();
    }
  }
  
  /**
   * Single-item form of moveListToInstalled, which also refreshes the empty view.
   */
  final void moveToInstalled(ApkInfo item)
  {
    if (this.adapter != null)
    {
      if (item.isChecked()) {
        this.selectedSize = Long.valueOf(this.selectedSize - item.getFileSize());
      }
      this.adapter.remove(item);
      if (this.selectedSize <= 0L) {
        this.selectedSize = Long.valueOf(0L);
      }
      this.sizeSwitcher.setText(Formatter.formatFileSize(getContext(), this.selectedSize.longValue()));
      this.adapter.decrementCheckedCount();
      this.adapter.notifyDataSetChanged();
      refreshEmptyView();
      // The item's checked flag is read again after removal, and MSG_EXIT_DIALOG is sent only for
      // a checked item.
      if (item.isChecked()) {
        this.listenerHandler.sendEmptyMessage(MSG_EXIT_DIALOG);
      }
    }
  }
  
  /**
   * Unlike deleteSelectedApks, the ApkInfoManager entry is removed only when the file still
   * exists.
   */
  static void deleteApkFiles(List<ApkInfo> apks)
  {
    for (ApkInfo item : apks)
    {
      File file = new File(item.getPath());
      if (file.exists())
      {
        ApkInfoManager.getInstance().removeApk(file.getAbsolutePath());
        file.delete();
      }
    }
  }
  
  static void deleteApkFile(ApkInfo item)
  {
    File file = new File(item.getPath());
    if (file.exists())
    {
      ApkInfoManager.getInstance().removeApk(file.getAbsolutePath());
      file.delete();
    }
  }
  
  /**
   * There are three outcomes: all succeeded when checkedCount equals the selected total, all
   * failed when it is 0, and otherwise both the success count and the failure count are shown.
   */
  final Dialog createResultDialog()
  {
    CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity2);
    builder.setTitle(R.string.installResultTitle);
    if (checkedCount == selectedPackages.size())
    {
      builder.setMessage(getHostResources().getString(R.string.installSuccessCount, new Object[] { Integer.valueOf(selectedPackages.size()) }));
    }
    else if (checkedCount == 0)
    {
      String failMessage = getHostResources().getString(R.string.installFailCount, new Object[] { Integer.valueOf(pendingCount) });
      // progress == -1 selects a message naming the first selected package instead of a failure
      // count.
      builder.setMessage(progress == -1
          ? selectedPackages.get(0).get("packageName").toString() + getHostResources().getString(R.string.installFailedSuffix)
          : failMessage);
    }
    else
    {
      builder.setMessage(getHostResources().getString(R.string.installSuccessCount, new Object[] { Integer.valueOf(checkedCount) }) + "\n" + getHostResources().getString(R.string.installFailCount, new Object[] { Integer.valueOf(pendingCount) }));
    }
    builder.setPositiveButton(R.string.buttonOk, new InstallResultOkListener(this));
    return builder.create();
  }
  
  final boolean isClearApkEnabled()
  {
    // Reads the clear_apk flag from sync_setting, defaulting to false, so installed apk files are
    // kept unless it is set.
    return settings.getBoolean("clear_apk", false);
  }
  
  /** Counts checked apks with status 3 (no package name could be read). */
  final int countSelectedBrokenApks()
  {
    int count = 0;
    if (this.adapter != null)
    {
      count = 0;
      for (int i = 0; i < this.adapter.getCount(); i++)
      {
        if (((ApkInfo)this.adapter.getItem(i)).isChecked() && ((ApkInfo)this.adapter.getItem(i)).getStatus() == 3) {
          count++;
        }
      }
    }
    return count;
  }
  
  /**
   * The install itself runs on ApkInstallThread, off the UI thread; its progress comes back
   * through listenerHandler messages.
   */
  final void startInstall()
  {
    new ApkInstallThread(this).start();
  }
  
  /**
   * Asks for confirmation with the current checked count; the OK and Cancel responses go to
   * DeleteConfirmOkListener and DeleteConfirmCancelListener.
   */
  final Dialog createConfirmDialog()
  {
    CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity2);
    builder.setTitle(R.string.confirmTitle)
        .setMessage(getHostResources().getString(R.string.confirmMessage, new Object[] { Integer.valueOf(getSelectCount2()) }))
        .setPositiveButton(R.string.buttonOk, new DeleteConfirmOkListener(this))
        .setNegativeButton(R.string.buttonCancel, new DeleteConfirmCancelListener(this));
    return builder.create();
  }
  
  public final void setUnInstalledList(ArrayList<ApkInfo> unInstalled)
  {
    Log.i("AppMgrNotInstallPage", "setApkStatus begin");
    // In the first pass, items with no package name get status 3, and the others compare the
    // installed version code with their own.
    if ((unInstalled != null) && (!unInstalled.isEmpty()))
    {
      for (ApkInfo apkInfo : unInstalled)
      {
        if (apkInfo.getPackageName() == null)
        {
          apkInfo.setStatus(3);
        }
        else
        {
          // Example: installed 5 and apk 7 gives status 1; installed 9 and apk 7 gives 2; equal
          // codes or a package that is not installed (-1) leave the status unchanged.
          int i = getInstalledVersion(apkInfo.getPackageName());
          if (i != -1)
          {
            if (i < apkInfo.getVersionCode()) {
              apkInfo.setStatus(1);
            } else if (i > apkInfo.getVersionCode()) {
              apkInfo.setStatus(2);
            }
          }
        }
      }
      Log.i("AppMgrNotInstallPage", "setApkStatus end");
    }
    Log.i("AppMgrNotInstallPage", "setDuplicateStatus begin");
    // In the second pass, the first item with a given version label is kept and every later item
    // with the same label is flagged; items without a package name are skipped.
    if ((unInstalled != null) && (!unInstalled.isEmpty()))
    {
      List<String> seen = new ArrayList<>();
      for (ApkInfo apkInfo : unInstalled)
      {
        if (apkInfo.getPackageName() != null)
        {
          String str = apkInfo.getVersionLabel();
          if (seen.contains(str)) {
            apkInfo.markFlagged();
          } else {
            seen.add(str);
          }
        }
      }
      seen.clear();
      Log.i("AppMgrNotInstallPage", "setDuplicateStatus end");
    }
    // The adapter is replaced on every call, so earlier checked states and counts do not carry
    // over.
    this.adapter = new ApkAdapter(this.activity2, unInstalled, new SelectAllController());
    this.adapterReady = true;
    LinearLayout contentLayout = (LinearLayout)findViewInRoot(R.id.contentLayout);
    // 4 is View.INVISIBLE, so a hidden content area is made visible once a list arrives.
    if (contentLayout.getVisibility() == 4) {
      contentLayout.setVisibility(View.VISIBLE);
    }
    ListView listView = (ListView)findViewInRoot(R.id.apkListView);
    this.adapter.getCount();
    listView.setAdapter(this.adapter);
    listView.setOnItemClickListener(new ApkCheckToggleListener(this));
    View listBar = findViewInRoot(R.id.notInstallListBar);
    View bottomLayout = findViewInRoot(R.id.listViewBottomLayout);
    TextView countTitle = (TextView)findViewInRoot(R.id.countTitle);
    AppMgrNotInstallPage.TextViewFactory textViewFactory = new AppMgrNotInstallPage.TextViewFactory(this.activity2);
    // setFactory creates the switcher's child views, so it is called only for the first list.
    if (this.sizeSwitcher == null)
    {
      this.sizeSwitcher = ((TextSwitcher)findViewInRoot(R.id.sizeSwitcher));
      this.sizeSwitcher.setFactory(textViewFactory);
    }
    if ((this.adapter == null) || (this.adapter.getCount() == 0))
    {
      ((LinearLayout)findViewInRoot(R.id.noInstallLayout)).setVisibility(View.VISIBLE);
      listView.setVisibility(8);
      listBar.setVisibility(8);
      bottomLayout.setVisibility(8);
    }
    else
    {
      String str = getContext().getString(R.string.apkCountTitle, new Object[] { String.valueOf(this.adapter.getCount()) });
      ColoredText coloredText = new ColoredText(str);
      // Highlights the title from character index 4 to its end.
      coloredText.applyColor(getHostResources().getColor(R.color.highlight), 4, str.length());
      countTitle.setText(coloredText.build());
    }
    Animation inAnimation = AnimationUtils.loadAnimation(this.activity2, R.anim.sizeIn);
    Animation outAnimation = AnimationUtils.loadAnimation(this.activity2, R.anim.sizeOut);
    this.sizeSwitcher.setInAnimation(inAnimation);
    this.sizeSwitcher.setOutAnimation(outAnimation);
    // A new list starts with nothing checked, so the size shown resets to 0.
    selectedSize = Long.valueOf(0L);
    this.sizeSwitcher.setText(Formatter.formatFileSize(getContext(), 0L));
  }
  
  /**
   * Checks exactly the items whose status equals type and unchecks all others, then passes the
   * count to the adapter so the labels, the select-all box and the size agree.
   */
  public final void selectByType(int type)
  {
    if (this.adapterReady)
    {
      this.adapter.checkVersionCount(type);
      this.adapter.sortByVersionType(type);
      int i = 0;
      for (int j = 0; j < this.adapter.getCount(); j++)
      {
        if (((ApkInfo)this.adapter.getItem(j)).getStatus() == type)
        {
          ((ApkInfo)this.adapter.getItem(j)).setChecked(true);
          i++;
        }
        else
        {
          ((ApkInfo)this.adapter.getItem(j)).setChecked(false);
        }
      }
      this.adapter.setCheckedCount(i);
      ((CheckBox)findViewInRoot(R.id.selectAllCheckBox)).setChecked(this.adapter.isAllChecked());
      updateDeleteButton();
      updateOkButton();
      updateSelectedSize();
    }
  }
  
  public final void selectByStatus()
  {
    if (this.adapterReady)
    {
      // Same as selectByType, but the items checked are those whose flags equal 4, after sorting
      // by duplication status.
      this.adapter.checkVersionCount(4);
      this.adapter.sortByDuplicationStatus();
      int i = 0;
      for (int j = 0; j < this.adapter.getCount(); j++)
      {
        if (((ApkInfo)this.adapter.getItem(j)).getFlags() == 4)
        {
          ((ApkInfo)this.adapter.getItem(j)).setChecked(true);
          i++;
        }
        else
        {
          ((ApkInfo)this.adapter.getItem(j)).setChecked(false);
        }
      }
      this.adapter.setCheckedCount(i);
      ((CheckBox)findViewInRoot(R.id.selectAllCheckBox)).setChecked(this.adapter.isAllChecked());
      updateDeleteButton();
      updateOkButton();
      updateSelectedSize();
    }
  }
  
  /**
   * Recomputes the total from scratch instead of adjusting it, so earlier drift in selectedSize is
   * discarded.
   */
  private void updateSelectedSize()
  {
    this.selectedSize = Long.valueOf(0L);
    for (int i = 0; i < this.adapter.getCount(); i++)
    {
      if (((ApkInfo)this.adapter.getItem(i)).isChecked()) {
        this.selectedSize = Long.valueOf(this.selectedSize + ((ApkInfo)this.adapter.getItem(i)).getFileSize());
      }
    }
    this.sizeSwitcher.setText(Formatter.formatFileSize(getContext(), this.selectedSize.longValue()));
  }
  
  final void refreshEmptyView()
  {
    // An empty or absent adapter shows the empty layout, any other shows the list and its bars
    // again.
    if ((this.adapter == null) || (this.adapter.getCount() == 0))
    {
      LinearLayout noInstallLayout = (LinearLayout)findViewInRoot(R.id.noInstallLayout);
      ListView listView = (ListView)findViewInRoot(R.id.apkListView);
      View listBar = findViewInRoot(R.id.notInstallListBar);
      View bottomLayout = findViewInRoot(R.id.listViewBottomLayout);
      noInstallLayout.setVisibility(View.VISIBLE);
      listView.setVisibility(View.GONE);
      listBar.setVisibility(View.GONE);
      bottomLayout.setVisibility(View.GONE);
      return;
    }
    // With a non-empty adapter, the list views are shown again and the count title is rebuilt the
    // same way as in setUnInstalledList.
    findViewInRoot(R.id.noInstallLayout).setVisibility(View.GONE);
    findViewInRoot(R.id.apkListView).setVisibility(View.VISIBLE);
    findViewInRoot(R.id.notInstallListBar).setVisibility(View.VISIBLE);
    findViewInRoot(R.id.listViewBottomLayout).setVisibility(View.VISIBLE);
    TextView countTitle = (TextView)findViewInRoot(R.id.countTitle);
    String str = getContext().getString(R.string.apkCountTitle, new Object[] { String.valueOf(this.adapter.getCount()) });
    ColoredText coloredText = new ColoredText(str);
    coloredText.applyColor(getHostResources().getColor(R.color.highlight), 4, str.length());
    countTitle.setText(coloredText.build());
  }
  
  /**
   * Counts checked items by scanning the adapter, whereas the button labels use the adapter's own
   * getCheckedCount; a null adapter counts as 0.
   */
  final int getSelectCount2()
  {
    int i = 0;
    if (this.adapter == null) {
      return 0;
    }
    for (int j = 0;; j++)
    {
      if (j >= this.adapter.getCount()) {
        return i;
      }
      if (((ApkInfo)this.adapter.getItem(j)).isChecked()) {
        i++;
      }
    }
  }
  
  /** Unchecks what an install run left selected and resets the selected size and button labels. */
  final void clearSelectCount()
  {
    this.adapter.setAllChecked(false);
    this.selectedSize = Long.valueOf(0L);
    this.sizeSwitcher.setText(Formatter.formatFileSize(getContext(), 0L));
    ((CheckBox)findViewInRoot(R.id.selectAllCheckBox)).setChecked(false);
    updateDeleteButton();
    updateOkButton();
  }
  
  public final void onItemClick(int position)
  {
    // Ignores clicks before the real list is set and positions outside 0..count-1.
    if ((this.adapter == null) || (this.adapter.isEmpty()) || (position < 0) || (position >= this.adapter.getCount()) || (!this.adapterReady)) {
      return;
    }
    ApkInfo apkInfo = (ApkInfo)this.adapter.getItem(position);
    if (this.callback != null)
    {
      Message message = new Message();
      message.obj = apkInfo;
      // The item is not removed here; the move happens in listenerHandler when this message is
      // processed.
      message.what = MSG_MOVE_TO_INSTALLED;
      if (this.listenerHandler != null) {
        this.listenerHandler.sendMessage(message);
      }
      this.updateHandler.sendEmptyMessageDelayed(0, 100L);
    }
  }
  
  /**
   * Adds the apk back to the list, for example after it has been moved out, and shows the list
   * again if it was empty.
   */
  public final void updateItem(ApkInfo apkInfo)
  {
    this.adapter.addApk(apkInfo);
    this.adapter.notifyDataSetChanged();
    refreshEmptyView();
  }
  
  /**
   * Returns the installed version code, or -1 when the package is not installed or no info is
   * returned.
   */
  private int getInstalledVersion(String packageName)
  {
    try
    {
      if ((this.versionCache != null) && (this.versionCache.containsKey(packageName)))
      {
        int j = this.versionCache.get(packageName).intValue();
        return j;
      }
      // getPackageInfo throws NameNotFoundException for absent packages; that ends in -1 and is
      // not cached, so the lookup repeats on later calls.
      PackageInfo packageInfo = this.activity2.getPackageManager().getPackageInfo(packageName, 0);
      if (packageInfo == null) {
        return -1;
      }
      int i = packageInfo.versionCode;
      if (this.versionCache == null) {
        this.versionCache = new HashMap<>();
      }
      this.versionCache.put(packageName, Integer.valueOf(i));
      return i;
    }
    catch (PackageManager.NameNotFoundException notFound) {}
    return -1;
  }
  
  /**
   * The label takes its number from the adapter's checked count, not from getSelectCount2.
   */
  final void updateDeleteButton()
  {
    Button button = (Button)findViewInRoot(R.id.deleteButton);
    int i = this.adapter.getCheckedCount();
    button.setText(getHostResources().getString(R.string.deleteButtonLabel, new Object[] { Integer.valueOf(i) }));
  }
  
  final void updateOkButton()
  {
    Button button = (Button)findViewInRoot(R.id.okButton);
    int i = this.adapter.getCheckedCount();
    button.setText(getHostResources().getString(R.string.okButtonLabel, new Object[] { Integer.valueOf(i) }));
  }
  
  /**
   * Drives the select-all checkbox and keeps selectedSize and the labels in step when single items
   * are checked or unchecked.
   */
  public final class SelectAllController
    implements View.OnClickListener
  {
    /**
     * This initializer runs before the constructor body, so the checkbox is already looked up when
     * the touch listener is attached.
     */
    private CheckBox checkBox = (CheckBox)findViewInRoot(R.id.selectAllCheckBox);
    
    public SelectAllController()
    {
      this.checkBox.setOnTouchListener(new View.OnTouchListener()
      {
        private boolean busy = false;
        
        @Override
        public final boolean onTouch(View view, MotionEvent event)
        {
          boolean handled = true;
          // Only ACTION_UP is handled, and it returns true so the checkbox's own click toggle does
          // not also run; other actions return false and keep default handling.
          if (event.getAction() == MotionEvent.ACTION_UP)
          {
            // busy blocks a nested toggle while setAllChecked is updating the adapter.
            if ((!this.busy) && (adapter != null))
            {
              this.busy = true;
              boolean bool = !checkBox.isChecked();
              checkBox.setChecked(bool);
              adapter.setAllChecked(bool);
              this.busy = false;
              if (bool)
              {
                // Selecting all sets the total to the adapter's full size instead of summing the
                // items again.
                selectedSize = Long.valueOf(adapter.getTotalSize());
                sizeSwitcher.setText(Formatter.formatFileSize(getContext(), selectedSize.longValue()));
              }
              else
              {
                selectedSize = Long.valueOf(0L);
                sizeSwitcher.setText(Formatter.formatFileSize(getContext(), 0L));
              }
              updateDeleteButton();
              updateOkButton();
            }
          }
          else
          {
            handled = false;
          }
          return handled;
        }
      });
    }
    
    public final void syncCheckBox()
    {
      if (adapter != null) {
        checkBox.setChecked(adapter.isAllChecked());
      }
    }
    
    /**
     * Adds the size for a newly checked item or subtracts it for an unchecked one; unlike
     * moveToInstalled, it does not clamp at zero.
     */
    public final void adjustSelectedSize(boolean isChecked, Long size)
    {
      if (adapter != null)
      {
        if (isChecked) {
          selectedSize = Long.valueOf(selectedSize + size.longValue());
        } else {
          selectedSize = Long.valueOf(selectedSize - size.longValue());
        }
        sizeSwitcher.setText(Formatter.formatFileSize(getContext(), selectedSize.longValue()));
        updateDeleteButton();
        updateOkButton();
      }
    }
    
    /**
     * A click only syncs the checkbox with the adapter's all-checked state.
     */
    @Override
    public final void onClick(View view)
    {
      syncCheckBox();
    }
  }
  
  /**
   * Receives the install result through the Galdevio observer binder interface, which may call it
   * on another thread.
   */
  class myInstallTaskObserver
    extends IGaldevioPackageInstallObserver.Stub
  {
    boolean finished;
    int result;
    
    myInstallTaskObserver() {}
    
    @Override
    public void packageInstalled(String packageName, int returnCode)
      throws RemoteException
    {
      Log.d("dev", " new  packageInstalled !!!!!!!!!!!!!");
      // The fields are set under the observer's lock and notifyAll wakes any thread waiting on it,
      // which can then read result once finished is true.
      synchronized (this)
      {
        this.finished = true;
        this.result = returnCode;
        notifyAll();
      }
    }
  }
  
  /**
   * Creates the TextViews that the size TextSwitcher rotates between.
   */
  public final class TextViewFactory
    implements ViewSwitcher.ViewFactory
  {
    private Context context;
    
    public TextViewFactory(Context context)
    {
      this.context = context;
    }
    
    @Override
    public final View makeView()
    {
      TextView textView = new TextView(this.context);
      // 48 is Gravity.TOP.
      textView.setGravity(48);
      textView.setTextColor(getHostResources().getColor(R.color.highlight));
      return textView;
    }
  }
  
  /**
   * A callback type that receives one ApkInfo per action.
   */
  public interface ItemListener
  {
    void onItemAction(ApkInfo apkInfo);
  }
}
