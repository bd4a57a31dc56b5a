/*
 * Keeps one static update preference for the whole class, readable and writable either as the enum
 * or as its ordinal number; both setter forms write the same field, so the last call wins.
 */
package com.lenovo.lps.sus.beans;

public class SUSSettings {
	public enum UpdateActionType{
		UPDATEACTION_NORMAL,
		UPDATEACTION_LASTVERSION,
		UPDATEACTION_FORBID_ONEWEEK,
		UPDATEACTION_NEVERPROMPT,
	}
	
	public static SUSSettings.UpdateActionType mUserUpdateActionType = SUSSettings.UpdateActionType.UPDATEACTION_NORMAL;
	
	/**
	 * Maps ordinals 0, 2 and 3 to their constants, so 2 selects UPDATEACTION_FORBID_ONEWEEK; 1
	 * (UPDATEACTION_LASTVERSION) or any other number leaves the setting unchanged.
	 */
	public static void setUserUpdateActionType(int updateActionTypeValue){
		if(updateActionTypeValue == UpdateActionType.UPDATEACTION_NORMAL.ordinal()){
			mUserUpdateActionType = UpdateActionType.UPDATEACTION_NORMAL;
		}else if(updateActionTypeValue == UpdateActionType.UPDATEACTION_FORBID_ONEWEEK.ordinal()){
			mUserUpdateActionType = UpdateActionType.UPDATEACTION_FORBID_ONEWEEK;
		}else if(updateActionTypeValue == UpdateActionType.UPDATEACTION_NEVERPROMPT.ordinal()){
			mUserUpdateActionType = UpdateActionType.UPDATEACTION_NEVERPROMPT;
		}
	}
	
	public static void setUserUpdateActionType(UpdateActionType updateActionType){
		mUserUpdateActionType = updateActionType;
	}
	
	/**
	 * Throws NullPointerException if null was stored through the enum setter.
	 */
	public static int getUserUpdateActionTypeValue(){
		return mUserUpdateActionType.ordinal();
	}
	
	public static UpdateActionType getUserUpdateActionType(){
		return mUserUpdateActionType;
	}
}
