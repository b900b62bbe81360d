/*
 * Holds the music and sound-effect switches and the chosen effect number, loads them from a named
 * preference store through PreferenceUsage and saves them back, and plays the chosen effect.
 * initMusicAndEffectValue should run before checkAndPlayEffect so the fields hold the saved
 * values. Each save method writes one field only.
 */
package com.evnemex.util;

import android.app.Activity;
import android.media.MediaPlayer;

public class MusicSettings {
	
	Activity actSource;
    public boolean boolIsMusicEnable=false;//default
    public boolean boolIsEffectEnable=false;//default
    public int intEffect=1;//default
    public String TAG_ENABLE_MUSIC="TagEnableMusic";
    public String TAG_ENABLE_EFFECT="TagEnableEffect";
    public String TAG_EFFECT_NUM="TagEffectNum";
	String PRES_NAME="";
	String TAG_LOG_MUSIC="TAG_LOG_MUSIC";
	/**
	 * Effect n plays the player at index n-1, so the array needs an entry for every effect number
	 * used, up to three.
	 */
	MediaPlayer[] mpArr;

	public MusicSettings(Activity actSourceInput , String PRES_NAME_Input ,
						 MediaPlayer[] mpArrayInput){
		actSource=actSourceInput;
		PRES_NAME=PRES_NAME_Input;
		mpArr=mpArrayInput;
	};

	//===========music and sound effect===========//
	public void initMusicAndEffectValue(){
		PreferenceUsage pu=new PreferenceUsage(actSource,PRES_NAME);
    	boolIsMusicEnable=pu.readSingleBoolVar(TAG_ENABLE_MUSIC,false);
    	boolIsEffectEnable=pu.readSingleBoolVar(TAG_ENABLE_EFFECT, false);
		// An effect number that was never saved reads as 0, which checkAndPlayEffect treats as no
		// effect.
		intEffect=pu.readSingleIntVar(TAG_EFFECT_NUM);
	}

	public void saveEffectChoice(){
		PreferenceUsage pu=new PreferenceUsage(actSource,PRES_NAME);
		pu.writeSingleIntVar(TAG_EFFECT_NUM,intEffect);
	}

	public void saveEnableMusic(){
		PreferenceUsage pu=new PreferenceUsage(actSource,PRES_NAME);
		pu.writeSingleBoolVar(TAG_ENABLE_MUSIC,boolIsMusicEnable);
	}

	public void saveEnableEffect(){
		PreferenceUsage pu=new PreferenceUsage(actSource,PRES_NAME);
		pu.writeSingleBoolVar(TAG_ENABLE_EFFECT,boolIsEffectEnable);
	}

	public void checkAndPlayEffect(){
		// Only effects 1 to 3 can play; for example, intEffect 2 starts mpArr[1].
		if (boolIsEffectEnable && intEffect > 0 && intEffect < 4) {
			mpArr[intEffect - 1].start();
		}
	}
}
