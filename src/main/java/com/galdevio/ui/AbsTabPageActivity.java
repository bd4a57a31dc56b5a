/*
 * Builds a screen whose tab views switch pages inside one content container, with the layout and
 * tabs supplied by a subclass. onCreate calls the subclass hooks in a fixed order: layout, title
 * bar, onInit, then onCreateTabs with a TabPageHolder bound to the content view. It then shows
 * page 0 if the subclass chose none. TabPageHolder keeps tabs and pages in two parallel lists, so
 * index i names the same tab and page in both. Only the chosen page is visible and only its tab is
 * selected.
 */
package com.galdevio.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.safecenter.R;

import java.util.ArrayList;
import java.util.List;

import galdevio.app.GaldevioActivity;

/**
 * A screen of tab pages: each tab is a view of the layout that shows its page, an
 * {@link AbsViewHelper}, in the view R.id.tab_content when clicked.
 */
public abstract class AbsTabPageActivity extends GaldevioActivity {
	/**
	 * Created in onCreate, so getTabController returns null before then.
	 */
	private TabPageHolder tabController;

	protected abstract int getLayoutResId();

	protected abstract void initTitleBar();

	protected abstract void onCreateTabs(TabPageHolder holder);

	protected void onInit(Bundle savedInstanceState) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, because the back button, title bar
		// and content container are all looked up in it.
		setContentView(getLayoutResId());
		View backView = findViewById(R.id.btnBack);
		if (backView != null) {
			backView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
		initTitleBar();
		onInit(savedInstanceState);
		// When the layout has no tab_content view, content is null: pages are still kept and
		// switched but are never added to a parent.
		tabController = new TabPageHolder((ViewGroup) findViewById(R.id.tab_content));
		onCreateTabs(tabController);
		// A page chosen by the subclass in onCreateTabs is kept; with no choice and at least one
		// page, page 0 is shown; with no pages nothing changes.
		if (tabController.getCurrentPage() < 0 && !tabController.pages.isEmpty()) {
			tabController.setCurrentPage(0);
		}
	}

	public final TabPageHolder getTabController() {
		return tabController;
	}

	public void setTitle(int title) {
		TextView titleView = (TextView) findViewById(R.id.function_title_text);
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * Shows or hides the view R.id.progress_bar of the layout.
	 */
	public final void showProgressBar(boolean show) {
		View progress = findViewById(R.id.progress_bar);
		if (progress != null) {
			progress.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public final class TabPageHolder {
		private final ViewGroup content;
		private final List<View> tabs = new ArrayList<View>();
		private final List<AbsViewHelper> pages = new ArrayList<AbsViewHelper>();
		private int currentPage = -1;

		TabPageHolder(ViewGroup content) {
			this.content = content;
		}

		/**
		 * Adds the next page; clicking tab (may be null) shows it.
		 */
		public void addTab(View tab, AbsViewHelper page) {
			// The page's index is the list size before the add, e.g. 0 for the first page, and the
			// click listener keeps that value.
			final int index = pages.size();
			tabs.add(tab);
			pages.add(page);
			if (content != null && page.getRootView() != null) {
				// Pages start hidden; only setCurrentPage makes one visible.
				page.getRootView().setVisibility(View.GONE);
				content.addView(page.getRootView());
			}
			if (tab != null) {
				tab.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						setCurrentPage(index);
					}
				});
			}
		}

		public int getCurrentPage() {
			return currentPage;
		}

		public void setCurrentPage(int index) {
			// The index is not range-checked: a value with no page, such as -1, hides every page
			// and deselects every tab.
			currentPage = index;
			for (int i = 0; i < pages.size(); i++) {
				View root = pages.get(i).getRootView();
				if (root != null) {
					root.setVisibility(i == index ? View.VISIBLE : View.GONE);
				}
				// Entries in tabs may be null, since addTab accepts a null tab.
				if (tabs.get(i) != null) {
					tabs.get(i).setSelected(i == index);
				}
			}
		}
	}
}
