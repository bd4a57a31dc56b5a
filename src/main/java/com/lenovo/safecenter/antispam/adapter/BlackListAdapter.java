/*
 * Shows black-list or white-list entries as expandable groups. Each group shows the entry's name,
 * its number and a reported mark. Its single child carries the report, edit and delete buttons.
 * The same three listeners are attached in every child, so a listener cannot tell from its view
 * which entry it is for.
 */
package com.lenovo.safecenter.antispam.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.lenovoAntiSpam.domain.BlackInfo;

import java.util.List;

/**
 * One group per list entry (name, number and, on the black list, whether it was reported); its one
 * child holds the entry's actions: report (black list only), edit and delete. The pages find the
 * entry an action is for by the group they saw expand.
 */
public class BlackListAdapter extends BaseExpandableListAdapter {
	/** The mode of the black list; the white list is 4. */
	public static final int MODE_BLACK = 2;

	private final Context context;
	private final List<BlackInfo> list;
	private final int mode;
	/**
	 * A null report listener hides the report button, which is how the white list goes without it.
	 */
	private final View.OnClickListener report;
	private final View.OnClickListener edit;
	private final View.OnClickListener delete;

	public BlackListAdapter(Context context, List<BlackInfo> list, int mode, View.OnClickListener report,
			View.OnClickListener edit, View.OnClickListener delete) {
		this.context = context;
		this.list = list;
		this.mode = mode;
		this.report = report;
		this.edit = edit;
		this.delete = delete;
	}

	public int getGroupCount() {
		// A null list gives no groups, but getGroup and the views still index it directly.
		return list == null ? 0 : list.size();
	}

	public int getChildrenCount(int groupPosition) {
		// Every entry has exactly one child, the row of action buttons.
		return 1;
	}

	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		// The child stands for the same entry as its group.
		return list.get(groupPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		// Ids are positions, so they are not stable across list changes.
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.black_list_group, parent, false);
		}
		BlackInfo info = list.get(groupPosition);
		((TextView) convertView.findViewById(R.id.blacklist_name)).setText(TextUtils.isEmpty(info.getName())
				? context.getString(R.string.no_name) : info.getName());
		((TextView) convertView.findViewById(R.id.blacklist_number)).setText(info.getPhoneNumber());
		// The mark appears only in black mode and only when isupload is exactly 1; other upload
		// states and the white list hide it.
		convertView.findViewById(R.id.blacklist_reported).setVisibility(
				mode == MODE_BLACK && info.getIsUpload() == 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * The child row is identical for every group apart from the listeners it carries.
	 */
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.black_list_child, parent, false);
		}
		View reportButton = convertView.findViewById(R.id.blacklist_report);
		reportButton.setVisibility(report == null ? View.GONE : View.VISIBLE);
		reportButton.setOnClickListener(report);
		convertView.findViewById(R.id.blacklist_edit).setOnClickListener(edit);
		convertView.findViewById(R.id.blacklist_delete).setOnClickListener(delete);
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
