/*
 * Holds the signed-in user's account profile and activity counters as public fields, read from a
 * service JSON object. The JSON constructor copies each known key and substitutes an empty string
 * or 0 when the key is missing or null. The no-argument constructor leaves every field at its Java
 * default.
 */
package com.sybevel.jad.model;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile implements Serializable {

	private static final long serialVersionUID = 2402645094998546703L;
	
	public String userName;
	public String password;
	public String myPictureURL;
	/**
	 * Not read from JSON by either constructor, so it stays null unless set directly.
	 */
	public Bitmap  picture;
	public String firstName;
	public String lastName;
	public String email;
	public String lastModifiedOnDate;
	public String lastLoginOnDate;
	public int    mySavedSearches;
	public int    myJobApplications;
	public int 	  myCVs;
	public String phone1;
	public String phone2;
	public String addressLine1;
	public String addressLine2;
	
	public UserProfile() {}
	
	/**
	 * If a getString or getInt call throws, the catch swallows the error and every later field
	 * keeps its Java default, null or 0, instead of the empty or 0 fallback.
	 */
	public UserProfile(JSONObject obj) {
		try {
			if(!obj.isNull("username"))this.userName = obj.getString("username"); else this.userName = "";
			if(!obj.isNull("password"))this.password = obj.getString("password"); else this.password = "";
			//get my picture URL here. 
			if(!obj.isNull("myPicture")) this.myPictureURL = obj.getString("myPicture"); else this.myPictureURL = "";
			
			if(!obj.isNull("fname"))this.firstName = obj.getString("fname"); else this.firstName = "";
			if(!obj.isNull("lname"))this.lastName = obj.getString("lname"); else this.lastName = "";
			if(!obj.isNull("email"))this.email = obj.getString("email"); else this.email = "";
			if(!obj.isNull("lastModifiedOnDate"))this.lastModifiedOnDate = obj.getString("lastModifiedOnDate"); else this.lastModifiedOnDate = ""; 
			if(!obj.isNull("lastLoginOnDate"))this.lastLoginOnDate = obj.getString("lastLoginOnDate"); else this.lastLoginOnDate = "";
			
			if(!obj.isNull("phone1")) this.phone1 = obj.getString("phone1"); else this.phone1 = "";
			if(!obj.isNull("phone2")) this.phone2 = obj.getString("phone2"); else this.phone2 = "";
			if(!obj.isNull("addressLine1")) this.addressLine1 = obj.getString("addressLine1"); else this.addressLine1 = "";
			if(!obj.isNull("addressLine2")) this.addressLine2 = obj.getString("addressLine2"); else this.addressLine2 = "";
						
			// Counts fall back to 0 when the key is missing or null.
			if(!obj.isNull("mySavedSearches")) this.mySavedSearches = obj.getInt("mySavedSearches"); else this.mySavedSearches = 0;
			if(!obj.isNull("myJobApplications")) this.myJobApplications = obj.getInt("myJobApplications"); else this.myJobApplications = 0;  
			if(!obj.isNull("myCVs")) this.myCVs = obj.getInt("myCVs"); else this.myCVs = 0;  
			
		}
		catch (JSONException e) {
		}
		
	
	}


}
