/*
 * Wraps reads and writes of single values in one private SharedPreferences store, opened through
 * either an Activity or a Service. The constructor records which context was given in intPreType.
 * getNewSettings switches on that value to open the store again for every read and write, and no
 * SharedPreferences instance is kept. When a key is missing, readers return a fallback: the
 * caller's value for booleans, an empty string, or 0. Writers commit synchronously and report only
 * whether a store could be opened.
 */
package com.evnemex.util;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PreferenceUsage {
	
	public Activity actPreference;
	public Service srvSource;
	public String strPreferenceName;
	private String strPreType;
	public String TAG_PRE_NAME="TagPreName";
	/**
	 * The Activity constructor sets 1 and the Service constructor sets 2, so the initial 0 never
	 * survives construction.
	 */
	private int intPreType=0;

	public PreferenceUsage(Activity actPreferenceInit ,String strPreferenceNameInit)
	{
		actPreference=actPreferenceInit;
		strPreferenceName=strPreferenceNameInit;
		intPreType=1;
	}

	public PreferenceUsage(Service srvSourceInput ,String strPreferenceNameInput)
	{
		srvSource=srvSourceInput;
		strPreferenceName=strPreferenceNameInput;
		intPreType=2;
	}
	
	public Boolean readSingleBoolVar(String strVarName,Boolean boolDefaultVar){
    	SharedPreferences settings = getNewSettings();
		Boolean boolReturn=settings.getBoolean(strVarName, boolDefaultVar);//boolDefaultVar為此TagName的預設值(第一次使用時的值)
		
		return boolReturn;
	}

	public String readSingleStrVar(String strVarName){
		SharedPreferences settings = getNewSettings();
		String strReturn=settings.getString(strVarName, "");
		return strReturn;
	}

	public Integer readSingleIntVar(String strVarName){
		SharedPreferences settings = getNewSettings();
		// A key that was never written reads as 0.
		Integer intReturn=settings.getInt(strVarName, 0);
		return intReturn;
	}
	
	public Boolean writeSingleBoolVar(String strVarName,Boolean boolVarValue){
		SharedPreferences settings = getNewSettings();
		Boolean boolReturn=false;
		// If the Service was null or opening the store threw, nothing is written and false is
		// returned.
		if(settings != null){
			SharedPreferences.Editor editor=settings.edit();
			editor.putBoolean(strVarName, boolVarValue);// true yes, false no
			// commit writes synchronously, but its own success flag is ignored, so true means only
			// that a store was found.
			editor.commit();
			boolReturn=true;
		}
		return boolReturn;
	}

	public Boolean writeSingleStringVar(String strVarName,String strVarValue){
		SharedPreferences settings = getNewSettings();
		Boolean boolReturn=false;
		if(settings != null){
			SharedPreferences.Editor editor=settings.edit();
			editor.putString(strVarName, strVarValue);
			editor.commit();
			boolReturn=true;
		}
		return boolReturn;
	}

	public Boolean writeSingleIntVar(String strVarName,Integer intVarValue){
		SharedPreferences settings = getNewSettings();
		Boolean boolReturn=false;
		if(settings != null){
			SharedPreferences.Editor editor=settings.edit();
			editor.putInt(strVarName, intVarValue);
			editor.commit();
			boolReturn=true;
		}
		return boolReturn;
	}
	
	public SharedPreferences getNewSettings(){
		SharedPreferences settingReturn=null;
        try{
			// Case 1 uses the Activity and case 2 the Service; any other value falls back to the
			// Activity.
			switch (intPreType) {
				case 1:
					settingReturn = (actPreference.getSharedPreferences(strPreferenceName, Context.MODE_PRIVATE));
					break;
				case 2:
					if (srvSource != null) {
						settingReturn = (srvSource.getSharedPreferences(strPreferenceName, Context.MODE_PRIVATE));
					}else{
						settingReturn=null;
					}
					break;
				default:
					settingReturn = (actPreference.getSharedPreferences(strPreferenceName, Context.MODE_PRIVATE));
					break;
			}
		}catch (Exception e){
			// Any exception, for example from a null Activity, is only logged, and null is
			// returned.
			Log.i("Preference", "Catch Event!!");
		}
        return settingReturn;
	}

	
	
}
