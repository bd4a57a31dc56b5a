/*
 * Shows health check results as an expandable list: groups are summary rows built from the
 * controller's per-type counts, and the children of a group are the controller's results of the
 * matching odd type. updateData and refresh post messages to a Handler, so rebuilding the groups
 * and notifying the view both happen on the thread whose looper created the adapter. Group rows
 * use even types 0 to 8 and child rows use those types plus one. Children are not cached; every
 * child call asks the controller for a fresh list.
 */
package com.lenovo.safecenter.HealthCheck;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.HealthCheck.model.CheckResult;
import com.lenovo.safecenter.HealthCheck.model.Labels;
import com.lenovo.safecenter.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class ResultListAdapter extends BaseExpandableListAdapter {
  private Context context;
  HealthUiController controller;
  /**
   * Holds only synthetic header results, one for each type whose count is nonzero, rebuilt on
   * every message of what 1.
   */
  private ArrayList<CheckResult> groups = new ArrayList<CheckResult>();
  private LayoutInflater inflater;
  /**
   * Label map from Labels, read with keys 1 to 5 for the five group titles in display order.
   */
  private HashMap<Integer, String> titles;

  private Handler handler = new Handler() {
    @Override
    public final void handleMessage(Message msg) {
      switch (msg.what) {
        // A plain refresh only redraws the list with the current groups.
        case 0:
          notifyDataSetChanged();
          return;
        // What 1 falls through to the rebuild below. The message's item itself is never read.
        case 1:
          break;
        default:
          return;
      }
      // rebuild the group list from the current counts
      int zeroCount = controller.getGroupZeroCount();
      int fourCount = controller.getGroupFourCount();
      int twoCount = controller.getGroupTwoCount();
      int eightCount = controller.getGroupEightCount();
      int sixCount = controller.getGroupSixCount();
      groups.clear();
      // Groups are added in the order zero, two, four, six, eight, and each has a fixed code: 22,
      // 24, 23, 25, 26. Title keys follow that display order, so group four gets title 3.
      if (zeroCount != 0) {
        CheckResult group1 = new CheckResult();
        group1.setStatus(0);
        group1.setType(0);
        group1.setCode(22);
        group1.setTitle(titles.get(Integer.valueOf(1)));
        groups.add(group1);
      }
      if (twoCount != 0) {
        CheckResult group2 = new CheckResult();
        group2.setStatus(0);
        group2.setType(2);
        group2.setCode(24);
        group2.setTitle(titles.get(Integer.valueOf(2)));
        groups.add(group2);
      }
      if (fourCount != 0) {
        CheckResult group4 = new CheckResult();
        group4.setStatus(0);
        group4.setType(4);
        group4.setCode(23);
        group4.setTitle(titles.get(Integer.valueOf(3)));
        groups.add(group4);
      }
      if (sixCount != 0) {
        CheckResult group6 = new CheckResult();
        group6.setStatus(0);
        group6.setType(6);
        group6.setCode(25);
        group6.setTitle(titles.get(Integer.valueOf(4)));
        groups.add(group6);
      }
      if (eightCount != 0) {
        CheckResult group8 = new CheckResult();
        group8.setStatus(0);
        group8.setType(8);
        group8.setCode(26);
        group8.setTitle(titles.get(Integer.valueOf(5)));
        groups.add(group8);
      }
      notifyDataSetChanged();
    }
  };

  public ResultListAdapter(Context context, HealthUiController controller) {
    this.context = context;
    this.controller = controller;
    titles = Labels.buildLabels(this.context);
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * The message is handled on the adapter's looper thread, so this is safe to call from the
   * callback threads.
   */
  public final void refresh() {
    handler.sendEmptyMessage(0);
  }

  /**
   * A null item posts nothing, so the groups are not rebuilt for it.
   */
  public final void updateData(CheckResult item) {
    if (item != null) {
      Message message = new Message();
      message.what = 1;
      message.obj = item;
      handler.sendMessage(message);
    }
  }

  /**
   * Maps a group's even type to its child type by adding one, for example 4 to 5. An unknown group
   * type leaves -1, which is then passed to the controller.
   */
  private ArrayList<CheckResult> getChildList(int groupPosition) {
    int type = -1;
    int itemGroup = groups.get(groupPosition).getType();
    switch (itemGroup) {
      case 0:
        type = 1;
        break;
      case 2:
        type = 3;
        break;
      case 4:
        type = 5;
        break;
      case 6:
        type = 7;
        break;
      case 8:
        type = 9;
        break;
    }
    return controller.getItemsOfType(type);
  }

  @Override
  public final int getChildType(int groupPosition, int childPosition) {
    ArrayList<CheckResult> children = getChildList(groupPosition);

    // An empty or missing child list reports view type 0.
    if (children == null || children.size() == 0) {
      return 0;
    }

    int type = 0;
    try {
      // Type 5 children get view type 1 because they may show an action button instead of an icon.
      if (children.get(childPosition).getType() == 5) {
        type = 1;
      }
    } catch (Exception e) {
      e.printStackTrace();

      // If the position is outside the current list, for example because it shrank between calls,
      // view type 1 is reported.
      type = 1;
    }
    return type;
  }

  @Override
  public final int getChildTypeCount() {
    // Two view types: 0 for icon rows and 1 for type 5 action rows, matching getChildType.
    return 2;
  }

  @Override
  public final Object getChild(int groupPosition, int childPosition) {
    ArrayList<CheckResult> children = getChildList(groupPosition);

    if (children == null || children.size() == 0) {
      return null;
    }

    Object obj = null;
    try {
      // The list is fetched again here, and an out-of-range position yields null instead of
      // throwing.
      obj = getChildList(groupPosition).get(childPosition);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return obj;
  }

  @Override
  public final long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  /**
   * Icon rows show a background drawable and hide the action text.
   */
  private static void bindIconAndHide(TextView iconView, TextView action, int background) {
    iconView.setBackgroundResource(background);
    action.setVisibility(View.GONE);
  }

  @Override
  public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
      View convertView, ViewGroup parent) {
    // The child can be null when the controller's list is empty or shorter than expected; the row
    // is then returned unbound.
    final CheckResult child = (CheckResult) getChild(groupPosition, childPosition);
    View[] views = null;

    View view;
    // New rows cache their three subviews in the tag as an array of title, icon and action.
    // Recycled rows reuse that array.
    if (convertView == null) {
      view = inflater.inflate(R.layout.health_result_child, parent, false);
      views = new View[]{view.findViewById(R.id.item_title),
          view.findViewById(R.id.result_icon), view.findViewById(R.id.result_action)};
      view.setTag(views);
    } else {
      view = convertView;
    }

    views = (View[]) view.getTag();
    if (child != null) {
      TextView textSubject = (TextView) views[0];
      TextView textIcon = (TextView) views[1];
      TextView textAction = (TextView) views[2];
      textSubject.setText(child.getTitleDetail());
      // Types 1, 3, 7 and 9 show an icon; type 5 may show a button-like action.
      switch (child.getType()) {
        case 1:
          bindIconAndHide(textIcon, textAction, R.drawable.result_icon_group_zero);
          break;
        case 3:
          bindIconAndHide(textIcon, textAction, R.drawable.result_icon_group_two);
          break;
        case 5:
          // For type 5, the action is shown only when the scan state is nonzero, and the icon is
          // hidden in that case.
          if (controller.getScanState() != 0) {
            String tip = child.getActionDescription();
            textIcon.setVisibility(View.GONE);
            textAction.setVisibility(View.VISIBLE);
            textAction.setText(tip);
            textAction.setBackgroundResource(R.drawable.result_action_background);
            textAction.setOnClickListener(new View.OnClickListener() {
              @Override
              public final void onClick(View v) {
                // The child's code is used as the item key, and a click calls finish on that item.
                controller.getItem(child.getCode()).finish();
              }
            });
          }
          // In scan state 2, the action text stays visible but no longer accepts clicks.
          if (controller.getScanState() == 2) {
            textAction.setClickable(false);
            break;
          } else {
            break;
          }
        case 7:
        case 9:
          bindIconAndHide(textIcon, textAction, R.drawable.result_icon_group_six_eight);
          break;
      }
    }
    return view;
  }

  @Override
  public final int getChildrenCount(int groupPosition) {
    ArrayList<CheckResult> children = getChildList(groupPosition);
    // Returns zero when the controller gives no list for the group's child type.
    return children == null ? 0 : getChildList(groupPosition).size();
  }

  @Override
  public final Object getGroup(int groupPosition) {
    return groups.get(groupPosition);
  }

  @Override
  public final int getGroupCount() {
    return groups.size();
  }

  @Override
  public final long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public final View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
      ViewGroup parent) {
    View view;
    View[] views;
    if (convertView == null) {
      view = inflater.inflate(R.layout.health_result_group, parent, false);
      views = new View[]{view.findViewById(R.id.item_title),
          view.findViewById(R.id.group_count), view.findViewById(R.id.group_indicator)};
      view.setTag(views);
    } else {
      view = convertView;
    }

    // Group rows show the title and color set for their type, plus a live count read from the
    // controller instead of from the stored header.
    CheckResult checkResult = groups.get(groupPosition);
    views = (View[]) view.getTag();
    TextView subjectTextView = (TextView) views[0];
    TextView countTextView = (TextView) views[1];
    ImageView indicatorImageView = (ImageView) views[2];

    subjectTextView.setText(checkResult.getTitle());
    int count = 0;
    switch (checkResult.getType()) {
      case 0:
        count = controller.getGroupZeroCount();
        subjectTextView.setTextColor(context.getResources()
            .getColor(R.color.group_title_zero));
        countTextView.setBackgroundResource(R.drawable.count_background_group_zero);
        break;
      case 2:
        count = controller.getGroupTwoCount();
        subjectTextView.setTextColor(context.getResources()
            .getColor(R.color.group_title_two));
        countTextView.setBackgroundResource(R.drawable.count_background_group_two);
        break;
      case 4:
        count = controller.getGroupFourCount();
        subjectTextView.setTextColor(context.getResources()
            .getColor(R.color.group_title_four));
        countTextView.setBackgroundResource(R.drawable.count_background_group_four);
        break;
      case 6:
        count = controller.getGroupSixCount();
        subjectTextView.setTextColor(context.getResources()
            .getColor(R.color.group_title_six_eight));
        countTextView.setBackgroundResource(R.drawable.count_background_group_six_eight);
        break;
      case 8:
        count = controller.getGroupEightCount();
        subjectTextView.setTextColor(context.getResources()
            .getColor(R.color.group_title_six_eight));
        countTextView.setBackgroundResource(R.drawable.count_background_group_six_eight);
        break;
    }
    // Types outside 0 to 8 leave the count at 0.
    countTextView.setText(count + "");

    if (isExpanded) {
      indicatorImageView.setImageResource(R.drawable.indicator_expanded);
    } else {
      indicatorImageView.setImageResource(R.drawable.indicator_collapsed);
    }

    return view;
  }

  @Override
  public final boolean hasStableIds() {
    // IDs are plain positions, as given by getGroupId and getChildId.
    return true;
  }

  @Override
  public final boolean isChildSelectable(int groupPosition, int childPosition) {
    // Rows are not selectable; type 5 rows take their action only through the action view's click
    // listener.
    return false;
  }
}
