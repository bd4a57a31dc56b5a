/*
 * Wires the health panel's views to a HealthUiController, which owns the check items and reports
 * back through the two EventBus methods. onEventMainThread(CheckEvent) moves the progress, score,
 * tip and result list, and onEventMainThread(Notice) opens the page a result asks for.
 * Construction starts the first scan at once. The host activity must pass its onResume, onPause
 * and onDestroy through so the controller can re-check, pause and stop.
 */
package com.lenovo.safecenter.HealthCheck;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.HealthCheck.model.CheckEvent;
import com.lenovo.safecenter.HealthCheck.model.Notice;
import com.lenovo.safecenter.MainTab.CircleProgressCustomView;
import com.lenovo.safecenter.dialog.PasswordDialogs;

import java.util.Arrays;
import java.util.List;

/**
 * The health check on the main screen (layout health_check_panel): the score in the middle of the
 * circle progress, the current step under it, the grouped results below, and one button that
 * checks again or, once a check is done, runs the one-key fix. It is the EventBus subscriber of
 * the controller and opens the pages that the items' notices ask for.
 */
public final class HealthCheckPanel {
  /**
   * Keys of the check items the controller sets up; they match the status codes the items write
   * into their results, such as 1, 14 and 21.
   */
  private static final List<Integer> ITEM_KEYS =
      Arrays.asList(0, 1, 2, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 20, 21);
  private static final String ANTI_THEFT_SETTINGS = "com.lenovo.safecenter.AgainstTheftSet";

  private final Activity activity;
  private final HealthUiController controller;
  private final ResultListAdapter adapter;
  private final CircleProgressCustomView progressView;
  private final TextView scoreView;
  private final TextView tipView;
  private final Button actionButton;
  /**
   * Replaced by each ON_STARTED and kept at least 1, because progress events are divided by it.
   */
  private int maxProgress = 100;

  public HealthCheckPanel(Activity activity, View root) {
    this.activity = activity;
    progressView = (CircleProgressCustomView) root.findViewById(R.id.health_progress);
    scoreView = (TextView) root.findViewById(R.id.health_score);
    tipView = (TextView) root.findViewById(R.id.health_tip);
    actionButton = (Button) root.findViewById(R.id.health_action);
    // The adapter takes the controller, so the controller is made first.
    controller = new HealthUiController(activity, this);
    controller.setupItems(activity, ITEM_KEYS);
    adapter = new ResultListAdapter(activity, controller);
    ((ExpandableListView) root.findViewById(R.id.health_result_list)).setAdapter(adapter);
    actionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The button stays disabled until ON_FINISHED turns it on again, so a second run can't
        // start while one is going.
        actionButton.setEnabled(false);
        controller.startScan();
      }
    });
    actionButton.setEnabled(false);
    controller.startScan();
  }

  public void onEventMainThread(CheckEvent event) {
    switch (event.getType()) {
      case ON_STARTED:
        // A maxProgress of 0 or less becomes 1.
        maxProgress = Math.max(1, event.getInt("maxProgress"));
        progressView.setProgress(0);
        break;
      case ON_PROGRESS_CHANGED:
        // Scaled to percent: with maxProgress 50, progress 20 shows as 40.
        progressView.setProgress(event.getInt("progress") * 100 / maxProgress);
        break;
      case ON_SCORE_CHANGED:
        scoreView.setText(String.valueOf(event.getInt("score")));
        break;
      case ON_OPERATION_TIPS_UPDATED:
        tipView.setText(event.getResult().getTitleDetail());
        break;
      case SET_PROGRESSBAR_INDETERMINATE:
        tipView.setText(R.string.health_fixing);
        break;
      case ON_RESULT:
      // New results and replaced ones both go to updateData.
      case ON_PACKAGE_SCAN_UPDATED:
        adapter.updateData(event.getResult());
        break;
      case ON_STATUS_CHANGED:
        adapter.refresh();
        break;
      case ON_FINISHED:
        // Forced to 100 even if the steps stopped short; the button then offers the fix.
        progressView.setProgress(100);
        tipView.setText(R.string.health_done);
        actionButton.setText(R.string.health_fix_action);
        actionButton.setEnabled(true);
        adapter.refresh();
        break;
    }
  }

  public void onEventMainThread(Notice notice) {
    Intent intent;
    switch (notice.getType()) {
      case NO_SET_TRAFFIC_LIMIT:
        intent = new Intent().setClassName(activity, "com.lenovo.safecenter.net.ui.TrafficMainUi");
        intent.putExtra("sim_slot", notice.getInt("sim_slot"));
        intent.putExtra("from", notice.getInt("from"));
        break;
      case NO_PASSWORD_PROTECT_THIEF:
        intent = new Intent(ANTI_THEFT_SETTINGS);
        break;
      case NO_SAFE_PHONE_NUMBER_PROTECT_THIEF:
        // a password is set: the anti-theft settings open behind it
        PasswordDialogs.showPasswordDialog(ANTI_THEFT_SETTINGS, activity, 1);
        return;
      case SHOW_BOOT_SPEED_PAGE:
        intent = new Intent().setClassName(activity, "com.lenovo.performancecenter.autorun.AutoRunActivity");
        break;
      // Any other notice, KILL_VIRUS among them, opens the antivirus main page with operate 1.
      default:
        intent = new Intent().setClassName(activity, "com.lenovo.safecenter.antivirus.MainActivity");
        intent.putExtra("operate", 1);
        break;
    }
    // Every branch except the password dialog reaches this start.
    activity.startActivity(intent);
  }

  /** From the main screen's onResume: items that sent the user to a page check again. */
  public void onResume() {
    controller.resume();
  }

  public void onPause() {
    controller.pause();
  }

  public void onDestroy() {
    controller.exit();
  }
}
