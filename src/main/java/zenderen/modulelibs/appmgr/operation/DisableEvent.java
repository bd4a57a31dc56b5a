/*
 * Mutable progress event for a batch disable run; the status says which fields are meaningful, and
 * every setter returns this so state and data can be set in one chained call.
 */
package zenderen.modulelibs.appmgr.operation;

import java.util.List;

public final class DisableEvent {
	
	
	public static enum DisableStatus {
		DISABLE_START,
		DISABLE_UPTATED,
		DISABLE_FINISHED,
		DISABLE_LIST_EMPTIED,
		DISABLE_NO_ROOT_PERMISSION;
	}
	
	
	private DisableStatus state;
	/**
	 * -1 and null until setUpdated supplies the current item's position and name.
	 */
	private int index = -1;
	private String name = null;
	private List<String> successList = null;
	private List<String> faildList   = null;

	
	public final DisableEvent setState(DisableStatus state){
		this.state = state;
		return this;
	}
	
	public final DisableEvent setUpdated(int index, String name){
		this.state = DisableStatus.DISABLE_UPTATED;
		this.index = index;
		this.name  = name;
		return this;
	}
	
	/**
	 * Keeps the given lists themselves, not copies, so later changes by the caller show through
	 * the getters.
	 */
	public final DisableEvent setFinished(List<String> successList,
										  List<String> faildList){
		this.state = DisableStatus.DISABLE_FINISHED;
		this.successList = successList;
		this.faildList   = faildList;
		return this;
	}
	
	public final DisableStatus getState() {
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
