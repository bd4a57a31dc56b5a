/*
 * Wires a SlidingMenu into an activity's lifecycle. onCreate builds the menu, then
 * setBehindContentView and registerAboveContentView are called in either order. onPostCreate then
 * replaces the content view in its parent with the menu, makes that view the menu's content and
 * restores the saved menu state. findViewById searches only the behind view, and onKeyUp closes an
 * open menu on Back.
 */
package zenderen.baseui.slidingmenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Puts an activity's content view into a {@link SlidingMenu} above its behind view, and routes the
 * activity's lookups, state and back key to the menu.
 */
public class SlidingMenuManager {
	private static final String KEY_MENU_SHOWING = "SlidingMenuManager.menuShowing";
	private final Activity activity;
	private SlidingMenu slidingMenu;
	private View aboveView;

	public SlidingMenuManager(Activity activity) {
		this.activity = activity;
	}

	public void onCreate() {
		slidingMenu = new SlidingMenu(activity);
	}

	public void registerAboveContentView(View v) {
		aboveView = v;
	}

	public void setBehindContentView(View v) {
		// Needs onCreate first, since slidingMenu is null until then.
		slidingMenu.setMenu(v);
	}

	public void onPostCreate(Bundle savedInstanceState) {
		if (aboveView == null)
			throw new IllegalStateException("setContentView must be called before onPostCreate");
		// A content view without a parent still becomes the content, but the menu is then not
		// attached anywhere by this code.
		ViewGroup parent = (ViewGroup) aboveView.getParent();
		if (parent != null) {
			parent.removeView(aboveView);
			parent.addView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		slidingMenu.setContent(aboveView);
		// Only the menu flag is restored; a missing key reads as false, so the content shows.
		if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_MENU_SHOWING))
			slidingMenu.showMenu();
	}

	public View findViewById(int id) {
		View menu = slidingMenu == null ? null : slidingMenu.getMenu();
		return menu == null ? null : menu.findViewById(id);
	}

	public void onSaveInstanceState(Bundle outState) {
		// Saved under the key onPostCreate reads back.
		outState.putBoolean(KEY_MENU_SHOWING, slidingMenu.isMenuShowing());
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public boolean onKeyUp(int keyCode) {
		// True tells the caller Back was used to close the menu; false leaves the key to the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
			return true;
		}
		return false;
	}
}
