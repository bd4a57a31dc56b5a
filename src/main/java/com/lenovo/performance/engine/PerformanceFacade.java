package com.lenovo.performance.engine;

import android.content.Context;

import com.lenovo.performance.whitelist.AppItem;
import com.lenovo.performance.whitelist.WhiteListManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Class PerformanceFacade.
 */
public final class PerformanceFacade {
	/** The current context */
	private Context context;
	
	/** The white list manager. */
	private WhiteListManager manager;
	
	/**
	 * Instantiates a new performance facade.
	 * 
	 * @param context the current context
	 */
	public PerformanceFacade(Context context) {
		this.context = context;
	}

	/**
	 * Saves each package's protection state (index 0 of its value) in the whitelist database.
	 * @param map the states by package name
	 */
	public void setMemoryMap(HashMap<String, int[]> map) {
		// Whichever of the three methods runs first creates the manager, and later calls reuse it.
		// The states are written at once; later loads read them back from the database.
		if (manager == null) {
			manager = new WhiteListManager(context);
		}
		manager.updateStates(map);
	}

	/**
	 * Returns all the app items.
	 * @return the items
	 */
	public ArrayList<AppItem> getItems() {
		if (manager == null) {
			manager = new WhiteListManager(context);
		}
		return manager.loadAppItems();
	}
	
	/** 
	 * Filter the loaded items with a certain flag.
	 * 
	 * @param items the loaded items
	 * @param flag the filter flag
	 * @return the result items after filter
	 */
	public ArrayList<AppItem> filterItems(ArrayList<AppItem> items, int flag) {
		if (manager == null) {
			manager = new WhiteListManager(context);
		}
		return manager.filterByFlag(items, flag);
	}
	
}
