/*
 * FrameLayout holding a menu view at index 0 beneath a content view added on top. One flag decides
 * the look: update either shows the menu and shifts the content right by 80% of the width, or
 * hides the menu and puts the content back. Every setter, toggle and size change calls update.
 */
package zenderen.baseui.slidingmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu view behind the content view: showing the menu slides the content aside and shows the
 * menu; showing the content hides the menu again.
 */
public class SlidingMenu extends FrameLayout {
	private View menu;
	private View content;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMenu(View v) {
		if (menu != null)
			removeView(menu);
		menu = v;
		// Index 0 keeps the menu beneath the content whichever view is set first.
		addView(v, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		update();
	}

	public void setContent(View v) {
		if (content != null)
			removeView(content);
		content = v;
		addView(v, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		update();
	}

	public View getMenu() {
		return menu;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		menuShowing = true;
		update();
	}

	public void showContent() {
		menuShowing = false;
		update();
	}

	public void toggle() {
		menuShowing = !menuShowing;
		update();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		update();
	}

	private void update() {
		if (menu != null)
			menu.setVisibility(menuShowing ? View.VISIBLE : View.GONE);
		if (content != null)
			content.setTranslationX(menuShowing ? getWidth() * 0.8f : 0);
	}
}
