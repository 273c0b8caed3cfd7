package com.lanlelor.android.raw.database.objects;

import com.parse.ParseObject;

import java.util.ArrayList;

/**
 * 
 * Object parsed from Parse VoicePackages table containing information about a
 * VoicePackage
 * 
 */
public class VoicePackageObject {
	public ArrayList<VoicePackage>	voicePackage;
	public ParseObject 		professionalObject;
	
	 
}
