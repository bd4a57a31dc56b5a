/*
 * Groups broadcast-receiver components by package, each with the action it answers and an enabled
 * flag; the package counts as enabled when any of its components is. getComponents hands out the
 * list itself, so callers that flip component flags change what isEnabled reports.
 */
package com.lenovo.performancecenter.autorun;

import android.content.ComponentName;

import java.util.ArrayList;

public final class AutoRunApp {
	
	private String packageName;
	private ArrayList<AutoRunComponent> components = new ArrayList<AutoRunComponent>();
	
	public AutoRunApp(String packageName) {
		this.packageName = packageName;
	}
	
	public final void addComponent(String action, ComponentName componentName, boolean enabled) {
		
		AutoRunComponent comItem = new AutoRunComponent(action, componentName, enabled);
		components.add(comItem);
	}
	
	public final String getPackageName() {
		return this.packageName;
	}
	
	/**
	 * Returns true at the first enabled component; an app with no components reports false.
	 */
	public final boolean isEnabled() {
		
		for (AutoRunComponent component : components) {
			if (component.isEnabled()) {
				return true;
			}
		}
		
		return false;
	}
	
	public final ArrayList<AutoRunComponent> getComponents() {
		
		return components;
	}
	
	public static final class AutoRunComponent {
		
		private ComponentName componentName;
		private String action;
		/**
		 * This default is always replaced by the constructor argument.
		 */
		private boolean enabled = true;
		
		public AutoRunComponent(String action, ComponentName componentName, boolean enabled) {
			this.action = action;
			this.componentName = componentName;
			this.enabled = enabled;
		}
		
		public final ComponentName getComponentName() {
			return this.componentName;
		}
		
		public final void setEnabled(boolean enable) {
			this.enabled = enable;
		}
		
		public final boolean isEnabled() {
			return this.enabled;
		}
	}
}
