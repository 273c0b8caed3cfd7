package com.lanlelor.android.raw.database.objects;

import com.parse.ParseFile;
import com.parse.ParseObject;

import org.json.JSONArray;

/**
 * 
 * Object parsed from Parse Professional table containing information about a
 * professional
 * 
 */
public class Professional {
	public ParseObject object;
	public String name;
	public String description;
	public double rating;
	public double price;
	public JSONArray abilities;
	public ParseFile image;
	public boolean isSelected;

	 
}
