/*
 * Mutable progress record for a batch enable run; setUpdated and setFinished switch the status
 * themselves, so setState is only needed for the start, emptied-list and no-root cases. Setters
 * return this for chaining.
 */
package zenderen.modulelibs.appmgr.operation;

import java.util.List;

public final class EnableState {
	
	public static enum EnableStatus {
		ENABLE_START,
		ENABLE_UPTATED,
		ENABLE_FINISHED,
		DISABLE_LIST_EMPTIED,
		ENABLE_NO_ROOT_PERMISSION;
	}
	
	private EnableStatus state;
	/**
	 * Index stays -1 and name null until setUpdated; both lists stay null until setFinished.
	 */
	private int index = -1;
	private String name = null;
	private List<String> successList = null;
	private List<String> faildList = null;
	
	public final EnableState setState(EnableStatus state){
		this.state = state;
		return this;
	}
	
	public final EnableState setUpdated(int index, String name){
		this.state = EnableStatus.ENABLE_UPTATED;
		this.index = index;
		this.name  = name;
		return this;
	}
	
	/**
	 * Stores the caller's lists by reference, so changes made afterwards are visible to readers.
	 */
	public final EnableState setFinished(List<String> successList,
										 List<String> faildList){
		this.state = EnableStatus.ENABLE_FINISHED;
		this.successList = successList;
		this.faildList = faildList;
		return this;
	}
	
	public final EnableStatus getState() {
		return state;
	}
	public final int getIndex() {
		return index;
	}
	public final String getName() {
		return name;
	}
	public final List<String> getSuccessList() {
		return successList;
	}
	public final List<String> getFaildList() {
		return faildList;
	}
}
