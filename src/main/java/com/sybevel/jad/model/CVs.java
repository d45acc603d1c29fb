/*
 * Carries one CV's title, HTML body, last-updated text, view, search and application counters,
 * search ratio, id and default flag. Implementing Serializable lets a whole instance be stored or
 * passed as one object. The JSON constructor reads each key in turn and substitutes an empty
 * string, zero or false when the key is missing or null.
 */
package com.sybevel.jad.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CVs implements Serializable{
	private static final long serialVersionUID = 1593155816026336407L;
	
	public int timesViewed;
	public int numTimesCVViewed;
	public int timesSearched;
	public int numTimesCVSearched;
	public int numApplications;
	public String lastUpdated;
	public String cvHTML;	
	public String cvTitle;
	public double cvSearchRatio;
	public int cvID;
	public boolean isDefault;
	
	public CVs() {}
	
	/**
	 * A JSONException, such as a value of the wrong type, is swallowed silently and stops reading.
	 * Fields after the failing key keep Java defaults: null for the strings, and 0 or false for
	 * the rest.
	 */
	public CVs(JSONObject obj) {
		
		
		try {
			if(!obj.isNull("title"))
				this.cvTitle = obj.getString("title");
			else
				this.cvTitle = "";
		
		if(!obj.isNull("cvHTML"))
			this.cvHTML = obj.getString("cvHTML");
		else
			this.cvHTML = "";
		
		if(!obj.isNull("lastUpdated"))
			this.lastUpdated = obj.getString("lastUpdated");
		else
			this.lastUpdated = "";

		if(!obj.isNull("timesViewed"))
			this.timesViewed = obj.getInt("timesViewed");
		else
			this.timesViewed = 0;

		
		if(!obj.isNull("numTimesCVViewed"))
			this.numTimesCVViewed = obj.getInt("numTimesCVViewed");
		else
			this.numTimesCVViewed = 0;

		
		if(!obj.isNull("timesSearched"))
			this.timesSearched = obj.getInt("timesSearched");
		else
			this.timesSearched = 0;

		
		if(!obj.isNull("numTimesCVSearched"))
			this.numTimesCVSearched = obj.getInt("numTimesCVSearched");
		else
			this.numTimesCVSearched = 0;

		
		if(!obj.isNull("numApplications"))
			this.numApplications = obj.getInt("numApplications");
		else
			this.numApplications = 0;
		
		if(!obj.isNull("cvSearchRatio"))
			this.cvSearchRatio = obj.getDouble("cvSearchRatio");
		else
			this.cvSearchRatio = 0;
		
		if(!obj.isNull("cvID"))
			this.cvID = obj.getInt("cvID");
		else
			this.cvID = 0;
		
		if(!obj.isNull("isDefault"))
			this.isDefault = obj.getBoolean("isDefault");
		else
			this.isDefault = false;

		
		} catch (JSONException e) {
			
			
		}
		
		
	}

}
