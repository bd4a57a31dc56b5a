package com.lenovo.performance.startup;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * This class provides some generic description of a application, including its 
 * information (like name/icon), its underlying components (service, activity, etc.),
 * a whole will be used to construct the startup item entry, which manage the action
 * aspects' widely.
 *
 */
public final class StartupItem {
	/** A simple tag entry */
	public static final class ComponentEntry {
		/** The system-wide action, like Intent.BOOT_COMPLETED */
		private String action;
		/** The component's name */
		private ComponentName component;
		/** Whether the component is enabled */
		private boolean enabled = true;

		/**
		 * Instantiates a new component entry.
		 * 
		 * @param action the system-wide action
		 * @param cn the component's name
		 * @param enabled whether the component is enabled
		 */
		protected ComponentEntry(String action, ComponentName cn, boolean enabled) {
			this.action = action;
			this.component = cn;
			this.enabled = enabled;
		}
		/** Returns the component name */
		public ComponentName getComponent() {
			return component;
		}
	}

	/** Application's package name */
	private String packageName;
	/** Application's component info entries */
	private ArrayList<ComponentEntry> entries;
	
	// Inner information
	private String label;
	private Bitmap icon;

	/**
	 * Instantiates a new startup item.
	 * 
	 * @param packageName the package name
	 */
	protected StartupItem(String packageName) {
		entries = new ArrayList<ComponentEntry>();
		this.packageName = packageName;
	}

	/**
	 * Adds the entry to this entry.
	 * 
	 * @param action the string representing a system-wide broadcast action
	 * @param cn the component's name
	 * @param enabled whether the component is enabled
	 */
	protected void addEntry(String action, ComponentName cn, boolean enabled) {
		// No duplicate check; the same component can appear once per action it was matched for.
		ComponentEntry entry = new ComponentEntry(action, cn, enabled);
		entries.add(entry);
	}

	/** Returns the application's package name. */
	public String getPackageName() {
		return packageName;
	}	
	
	/** 
	 * Returns whether this entry has concluded enabled components.
	 * 
	 * @return the boolean
	 */
	public boolean hasEnabledComponent() {
		// False for an item with no entries.
		for (ComponentEntry entry : entries) {
			if (entry.enabled) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets all the entries' enable states.
	 * 
	 * @param enabled the new enable state
	 */
	public void setEnabled(boolean enabled) {
		
		// Only changes the in-memory flags; the system's component state is left as it is.
		for (ComponentEntry entry : entries) {
			entry.enabled = enabled;
		}
	}
	
	/** Returns all the actions in this entry. */
	public ArrayList<String> getActions() {
        // Keeps the order in which actions were first seen and drops repeats.
        ArrayList<String> result = new ArrayList<String>();
        for (ComponentEntry entry : entries) {
        	String action = entry.action;
        	if (!result.contains(action)) {
        		result.add(action);
        	}
        }
        result.trimToSize();
        return result;
	}

	/**
	 * Returns whether the component in this package
	 * registers BOOT_COMPLETED action.
	 * 
	 * @return whether the package contains boot_completed action
	 */
	public boolean hasBootCompletedAction() {
		for (ComponentEntry entry : entries) {
			// Calls equals on the entry's action, so every entry must carry a non-null action, as
			// the intents built by the callers do.
			if (entry.action.equals(Intent.ACTION_BOOT_COMPLETED)) {
				return true;
			}
		}
		return false;
	}
	
	/** Returns all internal component entries. */
	public ArrayList<ComponentEntry> getEntries() {
		// Returns the live list, not a copy, so changes made through it alter this item.
		return entries;
	}

	//-------------------------------------------------------------------------
	
	/**
	 * Sets the label and icon of this startup item.
	 * 
	 * @param label the about label's text
	 * @param icon the about label's icon
	 */
	public void setLabelAndIcon(String label, Bitmap icon) {
		this.label = label;
		this.icon = icon;
	}
	
	/** Returns the label's text. */
	public String getLabel() {
		return label;
	}
	
	/** Returns the label's icon bitmap. */
	public Bitmap getIcon() {
		return icon;
	}
	
}
