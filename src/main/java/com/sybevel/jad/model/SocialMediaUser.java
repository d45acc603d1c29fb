/*
 * Holds one social-network user's profile as public string fields, filled either from a LinkedIn
 * API Person or from a JSON object with keys such as id, first_name, location, picture and work.
 * Both public constructors first run the private constructor, which sets each string field to
 * empty, and then overwrite only the fields their source supplies. A user can link to a second
 * instance for another network. cloneUser copies that link recursively, and the network checks
 * look at this instance and its direct second instance.
 */
package com.sybevel.jad.model;

import com.google.code.linkedinapi.schema.Person;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialMediaUser implements Serializable {
	
	/**
	 * Keeping this value fixed lets instances serialized earlier still deserialize after
	 * compatible changes to the class.
	 */
	private static final long serialVersionUID = 2537063855648134730L;
	
    public  String      UserId;
    public  String      Username;
    public  String      CompanyId;          
    public  String      CompanyName;          
    public  String      PositionId;          
    public  String      Position;          
    public  String      Picture_Url;          

    public  String      FirstName;          
    public  String      LastName;
    public  String      LocationId;          
    public  String      Location;
    public  String      Birthday;
    public  String      Email; 
    public  String      Gender; 
    /**
     * Neither public constructor sets this, so it stays 0 unless assigned; isFacebookUser tests
     * for 1 and isLinkedinUser tests for 2.
     */
    public  int         NetworkType;
    public  String      FBEmailUsername;
    
    /**
     * Optional record of the same person from another network; null when there is none.
     */
    public  SocialMediaUser                     secondNetworkInstance;
    
    /**
     * Builds a new instance field by field. The strings can share references because Java strings
     * are immutable, while the linked second instance is cloned recursively so the copy does not
     * share that object.
     */
    public SocialMediaUser cloneUser() {
    	SocialMediaUser user = new SocialMediaUser();
    	user.UserId = this.UserId;
    	user.Username = this.Username;
    	user.CompanyId = this.CompanyId;
    	user.CompanyName = this.CompanyName;
    	user.PositionId = this.PositionId;
    	user.Position = this.Position;
    	user.Picture_Url = this.Picture_Url;
    	user.FirstName = this.FirstName;
    	user.LastName = this.LastName;
    	user.LocationId = this.LocationId;
    	user.Location = this.Location;
    	user.Birthday = this.Birthday;
    	user.Email = this.Email;
    	user.Gender = this.Gender;
    	user.NetworkType = this.NetworkType;
    	user.FBEmailUsername = this.FBEmailUsername; 
    	
    	// The null check is needed because cloneUser cannot be called on a missing second
    	// instance.
    	if (this.secondNetworkInstance == null) {
    		user.secondNetworkInstance = null;
    	}
    	else {
    		user.secondNetworkInstance = this.secondNetworkInstance.cloneUser();
    	}
    	return user;
    }
  
    /**
     * Private, so callers must go through one of the source-specific constructors; starting every
     * string at empty lets those constructors skip absent values without leaving nulls behind.
     */
    private SocialMediaUser() {
    	this.UserId = "";
    	this.CompanyId = "";          
    	this.CompanyName = "";          
    	this.PositionId = "";          
    	this.Position = "";          
    	this.Picture_Url = "";          

    	this.FirstName = "";          
    	this.LastName = "";
    	this.LocationId = "";          
    	this.Location = "";
    	this.Birthday = "";
    	this.Email = ""; 
    	this.Gender = ""; 
    	this.Username = "";
    	this.FBEmailUsername= "";
    	
    	this.secondNetworkInstance = null;
    	
    
    }
    
    public SocialMediaUser(Person user) {
    	this();

    	// Each getter is null-checked so a field the API did not return keeps its empty default.
    	if(user.getId() != null){ this.UserId = user.getId(); }
    	if(user.getFirstName() != null){ this.FirstName = user.getFirstName(); }
    	if(user.getLastName() != null){ this.LastName = user.getLastName(); }
    	// Formats the date as month/day/year with no zero padding, e.g. month 3, day 7, year 1990
    	// gives "3/7/1990".
    	if(user.getDateOfBirth() != null){ this.Birthday = Long.toString(user.getDateOfBirth().getMonth()) + "/" + Long.toString(user.getDateOfBirth().getDay()) + "/" + Long.toString(user.getDateOfBirth().getYear()) ; }
    	if(user.getLocation() != null){ this.Location = user.getLocation().getName(); }
    	if(user.getHeadline() != null) { 
    		// Splits a headline such as "Tester at Shop" into Position "Tester" and CompanyName
    		// "Shop". A headline without " at " yields one part, so the whole headline becomes
    		// Position and CompanyName stays empty. Parts after the second are ignored.
    		String pos[] = user.getHeadline().split(" at ");
    		if (pos != null && pos.length > 0) {
    			this.Position = pos[0];
    		}
    		if (pos != null && pos.length > 1) {
    			this.CompanyName = pos[1];
    		}
    	}
    	if (user.getPictureUrl() != null) { this.Picture_Url = user.getPictureUrl(); }
    	
    	
    }
    
    public SocialMediaUser(JSONObject jsonObj) {
    	this();
    	// isNull is true for both a missing key and a JSON null, so either case keeps the empty
    	// default. A JSONException stops parsing, but fields set before it keep their values.
    	try {
    		if(!jsonObj.isNull("id"))this.UserId = jsonObj.getString("id");
        	if(!jsonObj.isNull("name"))this.Username = jsonObj.getString("name");
        	if(!jsonObj.isNull("username"))this.FBEmailUsername = jsonObj.getString("username");
        	if(!jsonObj.isNull("first_name"))this.FirstName = jsonObj.getString("first_name");
        	if(!jsonObj.isNull("last_name"))this.LastName = jsonObj.getString("last_name");
        	if(!jsonObj.isNull("birthday"))this.Birthday = jsonObj.getString("birthday");
        	if(!jsonObj.isNull("email"))this.Email = jsonObj.getString("email");
        	if(!jsonObj.isNull("gender")) this.Gender = jsonObj.getString("gender");
  
        	// Location is a nested object whose id and name are read separately.
        	if(!jsonObj.isNull("location")) {
        		JSONObject objLocation = jsonObj.getJSONObject("location");
        		if(!objLocation.isNull("id")) this.LocationId = objLocation.getString("id");
        		if(!objLocation.isNull("name")) this.Location = objLocation.getString("name");
        	}
        	
        	// The picture URL sits two levels down, under picture.data.url.
        	if(!jsonObj.isNull("picture")) {
        		JSONObject objPicture = jsonObj.getJSONObject("picture");
        		if(!objPicture.isNull("data")) {
        			JSONObject objPictureData = objPicture.getJSONObject("data");
        			if(!objPictureData.isNull("url")) this.Picture_Url = objPictureData.getString("url");
        		}
        	}
        	
        	// Only the first entry of the work array is used, for both employer and position; an
        	// empty array leaves the company and position fields empty.
        	if(!jsonObj.isNull("work")) {
        		JSONArray jarrayWork = jsonObj.getJSONArray("work");
        		if(jarrayWork.length() >= 1) {
        			JSONObject joWork = jarrayWork.getJSONObject(0);
        			if(!joWork.isNull("employer")) {
        				JSONObject employer = joWork.getJSONObject("employer");
        				if(!employer.isNull("id")) this.CompanyId = employer.getString("id");
        				if(!employer.isNull("name")) this.CompanyName = employer.getString("name");
        			}
        			if(!joWork.isNull("position")) {
        				JSONObject position = joWork.getJSONObject("position");
        				if(!position.isNull("id")) this.PositionId = position.getString("id");
        				if(!position.isNull("name")) this.Position = position.getString("name");
        			}
        		}
        	}
        	
    	}
		catch (JSONException e) {}
	
    }
    
    /**
     * True if this record or its directly linked second record has network type 1; deeper links
     * are not checked.
     */
    public boolean isFacebookUser() {
    	if (this.NetworkType == 1 || ((this.secondNetworkInstance != null) && this.secondNetworkInstance.NetworkType == 1) ) {
    		return true;
    	}
    	return false;
    }
    
    public boolean isLinkedinUser() {
    	if (this.NetworkType == 2  || ((this.secondNetworkInstance != null) && this.secondNetworkInstance.NetworkType == 2)) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Returns false whatever the field values are.
     */
    public boolean isGoogleUser() {
    	return false;
    }
    

	
}
