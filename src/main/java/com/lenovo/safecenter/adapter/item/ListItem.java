/*
 * Abstract base for one row of an action list: subclasses supply the bind, click and action
 * behaviour, while the final accessors hold the row's view type, progress flag, icons, action text
 * and two description lines. Most setters push each change to the shared adapter through
 * notifyDataSetChanged, so the whole list is redrawn, not only this row; setActionIcon does so
 * only when asked.
 */
package com.lenovo.safecenter.adapter.item;

import android.graphics.drawable.Drawable;

import com.lenovo.safecenter.adapter.ActionListAdapter;

public abstract class ListItem {

	/**
	 * May be null; the setters then only store the new value and nothing is redrawn.
	 */
	private ActionListAdapter adapter;

	/**
	 * Set once by the constructor; there is no setter for it.
	 */
	private int viewType = 0;

	private boolean progressVisible = false;

	private Drawable icon = null;

	private Drawable actionIcon = null;

	private String actionText = null;

	private CharSequence desc1 = null;

	private CharSequence desc2 = null;

	public ListItem(int viewType, CharSequence desc1, CharSequence desc2,
			ActionListAdapter adapter) {
		this.adapter = adapter;
		this.viewType = viewType;
		this.icon = null;
		this.desc1 = desc1;
		this.desc2 = desc2;
	}

	public abstract void onBind();

	public abstract void onClick();

	public abstract void onAction();

	final public boolean isProgressVisible() {
		return this.progressVisible;
	}

	final public void setProgressVisible(boolean isShowCircularProgressBar) {
		this.progressVisible = isShowCircularProgressBar;
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}

	}

	final public int getViewType() {
		return this.viewType;
	}

	final public String getActionText() {
		return this.actionText;
	}

	public final void setActionText(String actionText) {
		this.actionText = actionText;
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
			android.util.Log.i("test@", "number = ");
		}
	}

	final public Drawable getActionIcon() {
		return this.actionIcon;
	}

	/**
	 * With refresh false the new icon is stored but appears only after some later
	 * notifyDataSetChanged call.
	 */
	final public void setActionIcon(Drawable action_icon, boolean refresh) {
		this.actionIcon = action_icon;
		if (this.adapter != null && refresh) {
			this.adapter.notifyDataSetChanged();
		}
	}

	final public Drawable getIcon() {
		return icon;
	}

	/**
	 * 获取第一个描述
	 * 
	 * @return CharSequence
	 */
	final public CharSequence getDesc1() {
		return desc1;
	}

	/**
	 * 获取第二个描述
	 * 
	 * @return CharSequence
	 */
	final public CharSequence getDesc2() {
		return desc2;
	}

	final public void setDesc2(CharSequence describe2) {
		this.desc2 = describe2;
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
			android.util.Log.i("NetSetting", "touch refresh");
		}
	}
}
