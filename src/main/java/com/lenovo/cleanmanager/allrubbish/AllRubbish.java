/*
 * Shows three swipeable pages of junk found by a shared CacheManager scan: app caches, leftover
 * remnant groups, and five junk-file groups. onCreate pulls the lists from CacheManager, inflates
 * each page, binds an adapter, and wires clear buttons and item clicks. It then puts the pages in
 * a ViewPager tied to a tab bar. Each page has a refresh method (initApplication, updateLostBar,
 * updateFileBar) that rewrites its summary, size switcher and button text from adapter state, and
 * adapter callbacks call it after selection changes and cleans. Root status picks the cache page
 * layout and whether caches are cleared by selection or all at once.
 */
package com.lenovo.cleanmanager.allrubbish;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.galdevio.ui.CustomTabPage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import galdevio.app.GaldevioActivity;
import galdevio.text.ColoredText;

import zenderen.modulelibs.diskmgr.CacheCheckItem;
import zenderen.modulelibs.diskmgr.RemanentGroup;
import zenderen.modulelibs.diskmgr.scan.CacheManager;
import zenderen.modulelibs.diskmgr.scan.JunkGroup;
import zenderen.modulelibs.diskmgr.scan.JunkKinds.JunkKind;
import com.lenovo.safecenter.R;

/**
 * Also serves as the ViewFactory for the three size TextSwitchers, which build their child views
 * through makeView.
 */
public class AllRubbish extends GaldevioActivity implements
        ViewSwitcher.ViewFactory {

	private Context context;
	private List<View> pageViews;
	private ViewPager pager;
	private LayoutInflater inflater;
	CustomTabPage tabBar;
	LinearLayout fileBottomBar;
	private View cachePage;
	private View lostPage;
	private View fileGroupPage;
	private ListView cacheListView;
	private ListView lostListView;
	private ListView fileListView;
	private Button cacheClearButton;
	private Button fileClearButton;
	private Button lostClearButton;
	private CheckBox cacheSelectAll;
	private CheckBox lostSelectAll;
	private TextView cacheSummary;
	private TextView fileSummary;
	private TextView lostSummary;
	private ImageView backButton = null;
	/**
	 * Selects between the post-clean summary and the item-count summary in initApplication; the
	 * cache adapter's onCleared resets it to false.
	 */
	private boolean cleaned;

	/**
	 * Only delegates to the base class; onCreate and initApplication call super.isRooted()
	 * directly, while the cache click handlers call this method.
	 */
	@Override
	public final boolean isRooted() {
		return super.isRooted();
	}

	private TextSwitcher cacheSizeText;
	private TextSwitcher lostSizeText;
	private TextSwitcher fileSizeText;
	CacheListAdapter cacheAdapter;
	LostFileAdapter lostFileAdapter;
	FileGroupAdapter fileGroupAdapter;
	/**
	 * These initial lists are replaced in onCreate by the lists CacheManager returns, and the
	 * adapters are built on those same list objects.
	 */
	private List<CacheCheckItem> cacheItems = new ArrayList<CacheCheckItem>();
	private LinkedList<RemanentGroup> lostItems = new LinkedList<RemanentGroup>();
	private List<JunkGroup> fileGroups = null;

	/**
	 * Routes CacheAdapter's clean and selection callbacks back into initApplication so the cache
	 * page's bottom bar stays current.
	 */
	public final class CacheListAdapter extends CacheAdapter {
		public CacheListAdapter(Context context, List<CacheCheckItem> results) {
			super(context, results);
		}

		@Override
		public final void onCleared() {
			cleaned = false;
			// The toast is the formatted cleaned-count string with the adapter's formatted size
			// appended directly after it.
			String toastText = getResources()
					.getString(R.string.cleaned_summary,
							cacheAdapter.getCleanedCount());
			toastText += cacheAdapter.getFormattedSize();
			Log.d("yhh", "cache size = " + toastText + " realsize "
					+ cacheAdapter.getCleanedSize());
			// Adds this clean to the running total kept by saveCleanedSize before the list and
			// summary are refreshed.
			saveCleanedSize(cacheAdapter.getCleanedSize());
			Toast toast = Toast.makeText(AllRubbish.this.getContext(), toastText, Toast.LENGTH_SHORT);
			toast.show();
			cacheAdapter.notifyDataSetChanged();
			initApplication();
		}

		@Override
		public final void onSelectionChanged() {
			initApplication();
		}
	}

	/**
	 * Keeps the remnant page's bar in step with RubbishListAdapter selection and clean events
	 * through updateLostBar.
	 */
	public final class LostFileAdapter extends RubbishListAdapter {
		public LostFileAdapter(Context context, LinkedList<RemanentGroup> results) {
			super(context, results);
		}

		@Override
		public final void onCleared() {
			// Refreshes the bar first, so an emptied list switches the page to its empty view
			// before the toast appears.
			updateLostBar();
			String toastText = getResources()
					.getString(R.string.cleaned_summary,
							lostFileAdapter.getCleanedFileCount());
			toastText += lostFileAdapter.getFormattedCleanedSize();
			saveCleanedSize(lostFileAdapter.getCleanedSize());
			Toast toast = Toast.makeText(this.getContext(), toastText,
					Toast.LENGTH_SHORT);
			toast.show();
		}

		@Override
		public final void onSelectionChanged() {
			updateLostBar();
		}
	}

	/**
	 * Bridges TrashCategoryAdapter events to the junk-file page: selection changes refresh the
	 * bar, and a finished clean empties checked groups.
	 */
	public final class FileGroupAdapter extends TrashCategoryAdapter {
		public FileGroupAdapter(Context context, List<JunkGroup> results) {
			super(context, results);
		}

		@Override
		public final void onCleanFinished() {
			// drop the files of every checked group
			for (int i = 0; i < 5; i++) {
				if (this.getCategory(i).isChecked()) {
					this.getCategory(i).getFiles().clear();
				}
			}

			// Hides the cleaning layout that the clear button made visible when the clean started.
			fileBottomBar.setVisibility(View.GONE);
			notifyDataSetChanged();
			updateFileBar();
			String toastText = getResources()
					.getString(R.string.cleaned_summary,
							fileGroupAdapter.getCleanedFileCount());
			toastText += fileGroupAdapter.getFormattedCleanedSize();
			saveCleanedSize(fileGroupAdapter.getCleanedSize());
			Toast toast = Toast.makeText(AllRubbish.this.getContext(), toastText,
					Toast.LENGTH_SHORT);
			toast.show();
		}

		@Override
		public final void onSelectionChanged() {
			updateFileBar();

		}

	}

	/**
	 * Serves the three prebuilt views in pageViews; each view is its own page key, so no new view
	 * is created per position.
	 */
	final class TabPagerAdapter extends PagerAdapter {

		public void destroyItem(View collection, int position, Object view) {
			if (collection instanceof ViewPager) {
				((ViewPager) collection).removeView(pageViews.get(position));
			}
		}

		public int getCount() {
			return pageViews.size();
		}

		/**
		 * Adds the stored view at index 0 with fill-parent size and returns that same view as the
		 * page key, which isViewFromObject then matches by identity.
		 */
		public Object instantiateItem(View collection, int position) {

			if (collection instanceof ViewPager) {
				((ViewPager) collection).addView(pageViews.get(position), 0,
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
			}
			return pageViews.get(position);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_rubbish);
		ImageView titleSet = (ImageView) findViewById(R.id.title_set);
		backButton = (ImageView) findViewById(R.id.title_back);
		backButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AllRubbish.this.finish();

			}
		});
		titleSet.setVisibility(View.INVISIBLE);
		// All three pages read data that CacheManager already holds, so the scan must have filled
		// it before this activity starts.
		cacheItems = CacheManager.getInstance().getCacheItems();
		lostItems = CacheManager.getInstance().getRemanentGroups();
		// The five groups are added in a fixed order, and onCleanFinished's loop over indices 0 to
		// 4 relies on that count.
		fileGroups = new ArrayList<JunkGroup>();
		fileGroups.add(new JunkGroup(JunkKind.TEMP_FILE, CacheManager.getInstance()
				.getTempFiles()));
		fileGroups.add(new JunkGroup(JunkKind.THUMB_FILE, CacheManager
				.getInstance().getThumbFiles()));
		fileGroups
				.add(new JunkGroup(JunkKind.LOG_FILE, CacheManager.getInstance().getLogFiles()));
		fileGroups
				.add(new JunkGroup(JunkKind.LOST_FILE, CacheManager.getInstance().getLostFiles()));
		fileGroups.add(new JunkGroup(JunkKind.EMPTY_DIR, CacheManager.getInstance()
				.getEmptyDirs()));
		Log.d("yhh",
				"nnnnnn = " + cacheItems.size() + " empty num = "
						+ CacheManager.getInstance().getEmptyDirs().size());
		inflater = getLayoutInflater();
		context = getContext();
		((TextView) findViewById(R.id.title_text)).setText(R.string.all_rubbish_title);
		// A rooted device gets a separate cache layout that contains the select-all checkbox used
		// below.
		if (super.isRooted()) {
			cachePage = inflater.inflate(R.layout.cache_page_rooted, null);
		} else {
			cachePage = inflater.inflate(R.layout.cache_page, null);
		}
		cacheAdapter = new CacheListAdapter(this.getContext(), cacheItems);
		// cacheSelectAll is only assigned on rooted devices, and initApplication only touches it
		// inside its own isRooted check.
		if (super.isRooted()) {

			cacheSelectAll = (CheckBox) cachePage.findViewById(R.id.select_all);
			cacheSelectAll.setChecked(true);
			cacheSelectAll.setVisibility(View.VISIBLE);
		}
		// On a fresh onCreate the field is null, so this branch runs; the factory must be set
		// before the first setText, which happens in initApplication.
		if (cacheSizeText == null || cacheSizeText.getChildCount() == 0) {
			cacheSummary = (TextView) cachePage.findViewById(R.id.bottom_bar_left);
			cacheSizeText = (TextSwitcher) cachePage
					.findViewById(R.id.bottom_bar_right);
			Log.d("yhh", "mbottom_bar_right = " + cacheSizeText);
			cacheSizeText.setFactory(this);
			Animation in = AnimationUtils.loadAnimation(getContext(),
					R.anim.text_in);
			Animation out = AnimationUtils.loadAnimation(getContext(),
					R.anim.text_out);
			cacheSizeText.setInAnimation(in);
			cacheSizeText.setOutAnimation(out);
		}

		// Needs cacheAdapter, cacheSummary and cacheSizeText assigned above, because it reads all
		// three at once.
		initApplication();
		cacheClearButton = (Button) cachePage.findViewById(R.id.clear_button);
		cacheClearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Does nothing when no cache is counted as checked. Rooted devices clear only the
				// selected entries, while others clear every cache through the context.
				if (cacheAdapter.getCheckedCount(isRooted()) > 0) {
					if (AllRubbish.this.isRooted()) {
						cacheAdapter.clearSelectedCaches();
					} else {
						cacheAdapter.clearAllCaches(AllRubbish.this.getContext());
					}

					initApplication();
				}

			}

		});
		cacheListView = (ListView) cachePage.findViewById(R.id.list);
		cacheListView.setAdapter(cacheAdapter);
		// Per-item toggling and the count on the clear button exist only on rooted devices,
		// matching the rooted layout's select-all box.
		if (super.isRooted()) {
			cacheListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					cacheAdapter.getItemAt(position).toggleChecked();
					cacheAdapter.notifyDataSetChanged();
					initApplication();
				}
			});
			cacheClearButton.setText(getResources().getString(
					R.string.clear_count,
					cacheAdapter.getCheckedCount(true)));
		}

		// The remnant page always shows its select-all box and starts it checked, before
		// updateLostBar recomputes the real state.
		lostPage = inflater.inflate(R.layout.remnant_page, null);
		lostListView = (ListView) lostPage.findViewById(R.id.list);
		lostFileAdapter = new LostFileAdapter(AllRubbish.this.getContext(),
				lostItems);
		lostListView.setAdapter(lostFileAdapter);
		lostSelectAll = (CheckBox) lostPage.findViewById(R.id.select_all);
		lostSelectAll.setChecked(true);
		lostSelectAll.setVisibility(View.VISIBLE);
		if (lostSizeText == null || lostSizeText.getChildCount() == 0) {
			lostSummary = (TextView) lostPage.findViewById(R.id.bottom_bar_left);
			lostSizeText = (TextSwitcher) lostPage
					.findViewById(R.id.bottom_bar_right);
			Log.d("yhh", "mbottom_bar_right = " + cacheSizeText);
			lostSizeText.setFactory(this);
			Animation in = AnimationUtils.loadAnimation(getContext(),
					R.anim.text_in);
			Animation out = AnimationUtils.loadAnimation(getContext(),
					R.anim.text_out);
			lostSizeText.setInAnimation(in);
			lostSizeText.setOutAnimation(out);
		}

		// Called before lostClearButton is looked up, which works because updateLostBar finds the
		// button through lostPage itself.
		updateLostBar();
		lostClearButton = (Button) lostPage.findViewById(R.id.clear_button);
		lostClearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cleaning finishes through the adapter's onCleared callback, which refreshes the
				// bar and shows the toast.
				lostFileAdapter.cleanSelected();
				lostFileAdapter.notifyDataSetChanged();

			}

		});
		lostListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				lostFileAdapter.getItemAt(position).toggleChecked();
				lostFileAdapter.notifyDataSetChanged();
				updateLostBar();
			}
		});

		// The junk-file page has no select-all box; selection is toggled per group through
		// getCategory(position).toggle().
		fileGroupPage = inflater.inflate(R.layout.junk_file_page, null);
		fileListView = (ListView) fileGroupPage.findViewById(R.id.list);
		fileGroupAdapter = new FileGroupAdapter(this.getContext(), fileGroups);
		fileListView.setAdapter(fileGroupAdapter);
		if (fileSizeText == null || fileSizeText.getChildCount() == 0) {
			fileSummary = (TextView) fileGroupPage.findViewById(R.id.bottom_bar_left);
			fileSizeText = (TextSwitcher) fileGroupPage
					.findViewById(R.id.bottom_bar_right);
			fileSizeText.setFactory(this);
			Animation in = AnimationUtils.loadAnimation(getContext(),
					R.anim.text_in);
			Animation out = AnimationUtils.loadAnimation(getContext(),
					R.anim.text_out);
			fileSizeText.setInAnimation(in);
			fileSizeText.setOutAnimation(out);
		}
		updateFileBar();
		// fileBottomBar is assigned after updateFileBar because only the clear button and
		// onCleanFinished use it.
		fileBottomBar = (LinearLayout) fileGroupPage.findViewById(R.id.cleaning_layout);
		fileClearButton = (Button) fileGroupPage.findViewById(R.id.clear_button);
		fileClearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The cleaning layout is shown before cleanSelected starts, and onCleanFinished
				// hides it again.
				fileBottomBar.setVisibility(View.VISIBLE);
				fileGroupAdapter.cleanSelected();

			}

		});
		fileListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				fileGroupAdapter.getCategory(position).toggle();
				fileGroupAdapter.notifyDataSetChanged();
				updateFileBar();
			}
		});
		// Page order is cache, remnant, junk file, and it must match the order of the tab labels
		// passed to bindViewPager.
		pageViews = new ArrayList<View>();
		pageViews.add(cachePage);
		pageViews.add(lostPage);
		pageViews.add(fileGroupPage);
		pager = (ViewPager) findViewById(R.id.pager);

		pager.setAdapter(new TabPagerAdapter());
		tabBar = (CustomTabPage) findViewById(R.id.tab_page);
		tabBar.bindViewPager(new int[] { R.string.tab_cache,
				R.string.tab_remnant, R.string.tab_junk_file }, pager);

		pager.setOnPageChangeListener(new SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {

				// Keeps the tab indicator under the page the user swiped to.
				tabBar.moveIndicator(position);
			}
		});
	}

	/**
	 * Refreshes the cache page: the summary text, the size switcher, and either the empty view or,
	 * when rooted, the clear-button count and select-all state.
	 */
	final void initApplication() {

		TextView summary = cacheSummary;
		String format = null;
		CharSequence formattedString = null;
		// After a clean, the summary shows the cleaned count with the span from index 2 to
		// format.length() - 1 highlighted; otherwise it shows the adapter's item count in the
		// highlight color.
		if (cleaned) {
			format = getResources().getString(
					R.string.cleaned_summary,
					cacheAdapter.getCleanedCount());
			ColoredText ct = new ColoredText(format);
			ct.applyColor(getResources().getColor(R.color.highlight),
					2, format.length() - 1);
			formattedString = ct.build();
		} else {
			format = getResources()
					.getString(R.string.cache_count,
							cacheAdapter.getCount());
			ColoredText ct = new ColoredText(format, getResources().getColor(
					R.color.highlight));
			formattedString = ct.build();
		}

		summary.setText(formattedString);
		// Shows the cleaned size after a clean, otherwise the total size as computed for the
		// device's root status.
		cacheSizeText
				.setText(cleaned ? cacheAdapter.getFormattedSize() : cacheAdapter
						.formatTotalSize(super.isRooted()));
		// An empty adapter hides the list content and shows the cache_empty view instead.
		if ((cacheAdapter == null || cacheAdapter.getCount() == 0)) {
			cachePage.findViewById(R.id.content).setVisibility(View.GONE);
			cachePage.findViewById(R.id.cache_empty).setVisibility(View.VISIBLE);
		} else {
			if (super.isRooted()) {
				int cnt = cacheAdapter.getCheckedCount(true);

				cacheClearButton = (Button) cachePage.findViewById(R.id.clear_button);
				cacheClearButton.setText(getResources()
						.getString(R.string.clear_count, cnt));

				// Select-all is checked only when every item is checked and there is at least one;
				// for example 3 of 3 gives checked, and 2 of 3 gives unchecked.
				boolean checked = cnt == cacheAdapter.getCount()
						&& cnt != 0;
				cacheSelectAll.setChecked(checked);
				// Listeners are attached after setChecked. On the first call that change fires
				// nothing, and on later calls the nested refresh sets the same state, so no
				// further callback follows.
				cacheSelectAll.setOnCheckedChangeListener(cacheSelectChangeListener);
				cacheSelectAll.setOnClickListener(cacheSelectClickListener);
			}

			Button clearBtn = (cacheAdapter == null ? null : cacheClearButton);

		}
	}

	/**
	 * Rewrites the junk-file summary with the total file count, highlighting from index 5 to
	 * format.length() - 1, and shows the total formatted size.
	 */
	final void updateFileBar() {
		String format = getResources().getString(R.string.junk_file_count,
				fileGroupAdapter.getTotalFileCount());
		ColoredText ct = new ColoredText(format);
		ct.applyColor(getResources().getColor(R.color.highlight), 5,
				format.length() - 1);
		CharSequence formattedString = ct.build();
		fileSummary.setText(formattedString);
		fileSizeText
				.setText(fileGroupAdapter.getFormattedTotalSize());
	}

	/**
	 * Refreshes the remnant page in the same way initApplication refreshes the cache page, but
	 * without any root condition.
	 */
	final void updateLostBar() {
		// With no remnant groups, the list content is replaced by the remnant_empty view and no
		// counts are written.
		if ((lostFileAdapter == null || lostFileAdapter.getCount() == 0)) {
			lostPage.findViewById(R.id.content).setVisibility(View.GONE);
			lostPage.findViewById(R.id.remnant_empty).setVisibility(View.VISIBLE);
		} else {
			String format = getResources().getString(R.string.remnant_count,
					lostFileAdapter.getCount());
			ColoredText ct = new ColoredText(format);
			ct.applyColor(getResources().getColor(R.color.highlight), 5,
					format.length() - 1);
			CharSequence formattedString = ct.build();
			lostSummary.setText(formattedString);
			lostSizeText.setText(lostFileAdapter.getFormattedTotalSize());
			int selectedCount = lostFileAdapter.getCheckedCount();
			Button mClearBtn = ((Button) lostPage.findViewById(R.id.clear_button));
			mClearBtn.setText(getResources().getString(R.string.clear_count,
					selectedCount));
			// Same all-checked rule as the cache page: 4 selected of 4 checks the box, and 0 of 4
			// leaves it unchecked.
			boolean checked = selectedCount == lostFileAdapter.getCount()
					&& selectedCount != 0;
			lostSelectAll.setChecked(checked);
			lostSelectAll.setOnCheckedChangeListener(lostSelectChangeListener);
			lostSelectAll.setOnClickListener(lostSelectClickListener);
		}
	}

	/**
	 * Keeps a running total of cleaned size under key rubbish_size in the private
	 * Delete_Rubbish_Size preferences. allSize is unboxed for the addition, so it must not be
	 * null.
	 */
	private void saveCleanedSize(Long allSize) {
		SharedPreferences settings = getSharedPreferences(
				"Delete_Rubbish_Size", MODE_PRIVATE);
		Long rubbishsize = settings.getLong("rubbish_size", 0);
		SharedPreferences.Editor prefsPrivateEditor = settings.edit();
		// For example, a stored 1000 plus a clean of 250 commits 1250, and the first clean adds to
		// the default of 0.
		prefsPrivateEditor.putLong("rubbish_size", allSize + rubbishsize)
				.commit();
	}

	@Override
	protected void onResume() {
		Log.d("yhh", "clear cache resume");
		// When the cache adapter reports an app name, it asks the adapter to query that package's
		// size again on return to the activity.
		if (this.cacheAdapter.getAppName() != null) {
			this.cacheAdapter.queryPackageSize(cacheAdapter.getAppName());
		}
		super.onResume();
	}

	@Override
	public View makeView() {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.RIGHT);
		tv.setTextColor(getResources().getColor(R.color.highlight));
		return tv;
	}

	/**
	 * Refreshes the cache list and bar whenever the rooted select-all box changes state, including
	 * changes made by setChecked in initApplication.
	 */
	private OnCheckedChangeListener cacheSelectChangeListener = new OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			cacheAdapter.notifyDataSetChanged();
			initApplication();
		}
	};

	/**
	 * Reads the box state, sets the box to the opposite value, applies that same value to every
	 * cache item, then redraws and refreshes the bar.
	 */
	private OnClickListener cacheSelectClickListener = new OnClickListener() {

		public void onClick(View v) {
			int cnt = cacheAdapter.getCount();
			boolean isChecked = cacheSelectAll.isChecked();
			cacheSelectAll.setChecked(!isChecked);

			for (int i = 0; i < cnt; i++) {
				cacheAdapter.getItemAt(i).setChecked(!isChecked);
			}

			cacheAdapter.notifyDataSetChanged();
			initApplication();
		}

	};
	/**
	 * Refreshes the remnant list and bar whenever its select-all box changes state.
	 */
	private OnCheckedChangeListener lostSelectChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			lostFileAdapter.notifyDataSetChanged();
			updateLostBar();
		}
	};
	/**
	 * Mirrors cacheSelectClickListener for the remnant groups: it sets the opposite of the box's
	 * current state on the box and on each group, then refreshes.
	 */
	private OnClickListener lostSelectClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int cnt = lostFileAdapter.getCount();
			boolean isChecked = lostSelectAll.isChecked();
			lostSelectAll.setChecked(!isChecked);

			for (int i = 0; i < cnt; i++) {
				lostFileAdapter.getItemAt(i).setChecked(!isChecked);
			}

			lostFileAdapter.notifyDataSetChanged();
			updateLostBar();

		}

	};
}
