/*
 * Mutable progress record for a batch move of apps, carrying the current item's index, name and a
 * numeric type while running and the success and failure lists at the end. Each setter returns
 * this so calls can be chained.
 */
package zenderen.modulelibs.appmgr.operation;

import java.util.List;

public final class MoveState {

	public static enum MoveStatus {
		MOVE_START,
		MOVE_UPTATED,
		MOVE_FINISHED,
		MOVE_LIST_EMPTIED,
		MOVE_NO_ROOT_PERMISSION_FINISHED;
	}
	
	private MoveStatus state  = null;
	private int        index  = -1;
	private String     name;
	/**
	 * -1 until setUpdated or setType assigns it; setType changes it without touching the status.
	 */
	private int        type = -1;
	
	private List<String> successList = null;
	private List<String> faildList = null;
	
	public final MoveState setState(MoveStatus state){
		this.state = state;
		return this;
	}
	
	public final MoveState setUpdated(int index, String name, int type){
		this.state = MoveStatus.MOVE_UPTATED;
		this.index = index;
		this.name  = name;
		this.type  = type;
		return this;
	}
	
	/**
	 * Holds the passed lists by reference, not copies.
	 */
	public final MoveState setFinished(List<String> successList,
									   List<String> faildList){
		this.state = MoveStatus.MOVE_FINISHED;
		this.successList = successList;
		this.faildList   = faildList;
		return this;
	}
	
	public final MoveStatus getState() {
		return state;
	}
	
	public final int getIndex() {
		return index;
	}
	
	public final String getName() {
		return name;
	}
	
	public final MoveState setType(int type){
		this.type = type;
		return this;
	}
	
	public final int getType(){
		return this.type;
	}

	public final List<String> getSuccessList() {
		return successList;
	}

	public final List<String> getFaildList() {
		return faildList;
	}
	
}
