/*
 * Hosts a SlidingMenuManager inside a support FragmentActivity so that subclasses get a sliding
 * menu behind their main content. onCreate builds the manager, and onPostCreate and
 * onSaveInstanceState pass their bundles on to it. Every setContentView overload funnels into the
 * two-argument form, which also registers the view with the manager as the content above the menu.
 * findViewById falls back to the manager when the activity's own view hierarchy has no match, and
 * onKeyUp offers each key to the manager first.
 */
package com.lenovo.safecenter.MainTab.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import zenderen.baseui.slidingmenu.SlidingMenu;
import zenderen.baseui.slidingmenu.SlidingMenuManager;

public class SlidingFragmentActivity extends FragmentActivity  {
	/**
	 * Created in onCreate and used by every other method here, so none of them may run before
	 * onCreate.
	 */
	private SlidingMenuManager slidingMenuManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenuManager = new SlidingMenuManager(this);
		slidingMenuManager.onCreate();
	}

	@Override
	public void  onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		slidingMenuManager.onPostCreate(savedInstanceState);
	}

	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		if (v != null)
			return v;
		return slidingMenuManager.findViewById(id);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		slidingMenuManager.onSaveInstanceState(outState);
	}

	/**
	 * 设置主屏区View
	 * 
	 * @param id 主屏区布局资源
	 */ 
	@Override
	public void setContentView(int id) {
		// Inflating with a null parent means the layout's root layout parameters are dropped, and
		// the fill-parent parameters from the one-argument overload apply instead.
		setContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setContentView(View v) {
		setContentView(v,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		super.setContentView(v, params);
		slidingMenuManager.registerAboveContentView(v);
	}

	public void setBehindContentView(View v) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		slidingMenuManager.setBehindContentView(v);
	}

	/**
	 * 获取滑动菜单
	 * 
	 * @return The SlidingMenu
	 */
	public final SlidingMenu getSlidingMenu() {
		return slidingMenuManager.getSlidingMenu();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean b = slidingMenuManager.onKeyUp(keyCode);
		
		// The activity's default key handling runs only when the manager reports that it did not
		// consume the key.
		if (!b) b = super.onKeyUp(keyCode, event);
		return b;
	}

	
	
}
