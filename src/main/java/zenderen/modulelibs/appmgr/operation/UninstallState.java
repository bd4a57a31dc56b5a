/*
 * Mutable progress record for a batch uninstall: setUpdated marks one package as in progress with
 * its position, setFinished stores the result lists, and setState covers the remaining statuses.
 * Setters return this for chaining.
 */
package zenderen.modulelibs.appmgr.operation;

import java.util.ArrayList;

public final class UninstallState {

	public static enum UninstallStatus {
		UNINSTALL_START,
		UNINSTALL_UPTATED,
		UNINSTALL_FINISHED,
		UNINSTALL_LIST_EMPTIED,
		UNINSTALL_NO_ROOT_PERMISSION_FINISH;
	}
	
	private UninstallStatus state = null;
	private String          name;
	/**
	 * Stays -1, with name null, until setUpdated is called.
	 */
	private int             index = -1;
	
	private ArrayList<String> successList = null;
	private ArrayList<String> faildList   = null;
	
	public final UninstallState setState(UninstallStatus state){
		this.state = state;
		return this;
	}
	
	public final UninstallState setUpdated(int index, String name){
		this.state = UninstallStatus.UNINSTALL_UPTATED;
		this.index = index;
		this.name  = name;
		return this;
	}
	
	/**
	 * Both lists are kept by reference and stay null until this is called.
	 */
	public final UninstallState setFinished(ArrayList<String> successList,
											ArrayList<String> faildList){
		this.state = UninstallStatus.UNINSTALL_FINISHED;
		this.successList = successList;
		this.faildList   = faildList;
		return this;
	}

	public final UninstallStatus getState() {
		return state;
	}
	
	public final int getIndex() {
		return index;
	}
	
	public final String getName() {
		return name;
	}
	
	public final ArrayList<String> getSuccessList() {
		return successList;
	}
}
