/*
 * Parses six optional JSON arrays of displayName/value pairs (visa, industry, job role, target
 * location, career level, degree) and hands out the display names as lists. One shared instance
 * comes from getInstance. Load reads the top-level "cvItemsList" object once and builds a holder
 * for each list key it finds. Each Get* accessor delegates to its holder, or returns null when
 * that holder was never built. A holder keeps its raw JSONArray until its first GetArrayList call.
 * That call builds parallel name and code lists, which GetValue then searches, so GetArrayList
 * must run before GetValue.
 */
package com.sybevel.jad.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CVItems {

	/**
	 * Created on the first getInstance call and never reset, so every caller shares the same
	 * loaded holders.
	 */
	private static CVItems instance = null;
	/**
	 * Set only when a Load call finishes without a JSONException; once true, later Load calls
	 * return at once.
	 */
	private boolean cvItemsLoaded = false;
	
	/**
	 * Each holder stays null until Load finds its key; the Get* accessors check for that null
	 * before delegating.
	 */
	public CareerLevel careerLevelObject;
	public Degree degreeObject;
	public Industry industryObject;
	public JobRole jobRoleObject;
	public TargetLocation targetLocationObject;
	public Visa visaObject;
	
	private CVItems(){
	}
	
	public static CVItems getInstance() {

		if (instance == null) {
			instance = new CVItems();
		}
		return instance;
	}
	
	public boolean hasLoaded(){
		return cvItemsLoaded;
	}
	
	/**
	 * Expects the whole payload with a "cvItemsList" object at its top level. If "cvItemsList" is
	 * missing, or a listed key does not hold an array, a JSONException is printed and the loaded
	 * flag stays false, so a later call parses again. Holders assigned before the failure remain
	 * in place.
	 */
	public void Load(String json){
		
		// After a successful load, later payloads are ignored, so the parsed lists cannot be
		// replaced.
		if(cvItemsLoaded)
			return;
		
		try {
			JSONObject jobj = new JSONObject(json);
			JSONObject json_cvItemsList = jobj.getJSONObject("cvItemsList");
			
			if(json_cvItemsList == null)
				return;
			
			// Each key is optional: when it is absent its holder is left unchanged, so the
			// matching accessor keeps returning null unless an earlier attempt built it.
			if(json_cvItemsList.has("visaList"))
				visaObject = new Visa(json_cvItemsList.getJSONArray("visaList"));
			
			if(json_cvItemsList.has("industryList"))
				industryObject = new Industry(json_cvItemsList.getJSONArray("industryList"));
			
			if(json_cvItemsList.has("jobRoleList"))
				jobRoleObject = new JobRole(json_cvItemsList.getJSONArray("jobRoleList"));
			
			if(json_cvItemsList.has("targetlocList"))
				targetLocationObject = new TargetLocation(json_cvItemsList.getJSONArray("targetlocList"));
			
			if(json_cvItemsList.has("careerLevel"))
				careerLevelObject = new CareerLevel(json_cvItemsList.getJSONArray("careerLevel"));
			
			if(json_cvItemsList.has("degreesList"))
				degreeObject = new Degree(json_cvItemsList.getJSONArray("degreesList"));
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			return;
		}
		
		cvItemsLoaded = true;
	}
	
	/**
	 * Each accessor returns a fresh copy from its holder. On first use it triggers that holder's
	 * one-time parse; it returns null when the list was never loaded.
	 */
	public ArrayList<String> GetTargetJobLocations()
	{
		return this.targetLocationObject != null ? this.targetLocationObject.GetArrayList() : null;
	}
	
	public ArrayList<String> GetCareerLevels()
	{
		return this.careerLevelObject != null ? this.careerLevelObject.GetArrayList() : null;
	}
	
	public ArrayList<String> GetIndustries()
	{
		return this.industryObject != null ? this.industryObject.GetArrayList() : null;
	}
	
	public ArrayList<String> GetJobRoles()
	{
		return this.jobRoleObject != null ? this.jobRoleObject.GetArrayList() : null;
	}
	
	public ArrayList<String> GetDegrees()
	{
		return this.degreeObject != null ? this.degreeObject.GetArrayList() : null;
	}

	public ArrayList<String> GetVisaStatus()
	{
		return this.visaObject != null ? this.visaObject.GetArrayList() : null;
	}
	
	/**
	 * Degree and the five holder classes after it use identical logic over different keys. The
	 * constructor only stores the array; parsing waits for GetArrayList.
	 */
	public class Degree
	{
	
		JSONArray degreesList;
		
		ArrayList<String> degrees;
		ArrayList<String> degreesCodes;
		
		public Degree(JSONArray degreesList)
		{
			this.degreesList = degreesList;
		}

		/**
		 * Requires GetArrayList to have run, because both lists are null until then. Returns the
		 * code at the index of the first equal display name, so duplicates resolve to the first
		 * entry. An unknown name gives null, and an entry that had no "value" gives an empty
		 * string.
		 */
		public String GetValue(String displayName)
		{
			int ind = degrees.indexOf(displayName);
			
			if(ind >= 0)
				return degreesCodes.get(ind);
			else
				return null;
		}
		
		public ArrayList<String> GetArrayList()
		{
			// Builds both lists on the first call only. Entries without "displayName" are skipped
			// entirely. Example: [{displayName:A,value:1},{value:2},{displayName:B}] gives names
			// [A, B] and codes [1, ""], so GetValue("B") returns "".
			if(degrees == null)
			{
				degrees = new ArrayList<String>();
				degreesCodes = new ArrayList<String>();
				
				for(int i=0; i<degreesList.length(); i++)
				{
					// An element that cannot be read is printed and skipped, and the loop
					// continues with the next index.
					try {
						JSONObject obj = degreesList.getJSONObject(i);
						
						if(obj.has("displayName"))
						{
							degrees.add(obj.getString("displayName"));
							
							if(obj.has("value"))
								degreesCodes.add(obj.getString("value"));
							else
								degreesCodes.add("");
						}
						
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
				}
				
				// The raw array is released after parsing; the null check on the name list means
				// it is never read again.
				degreesList = null;
			}
			
			// Returns a shallow copy, so callers can change their list without changing the one
			// GetValue searches.
			return (ArrayList<String>)degrees.clone();
		}
	}
	
	/**
	 * Same lazy parse and lookup as Degree, over the "careerLevel" array.
	 */
	public class CareerLevel
	{
	
		JSONArray careerLevel;
		
		ArrayList<String> careerLevelList;
		ArrayList<String> careerLevelListCodes;
		
		public CareerLevel(JSONArray careerLevel)
		{
			this.careerLevel = careerLevel;
		}
		
		public String GetValue(String displayName)
		{
			int ind = careerLevelList.indexOf(displayName);
			
			if(ind >= 0)
				return careerLevelListCodes.get(ind);
			else
				return null;
		}
		
		public ArrayList<String> GetArrayList()
		{
			if(careerLevelList == null)
			{
				careerLevelList = new ArrayList<String>();
				careerLevelListCodes = new ArrayList<String>();
				
				for(int i=0; i<careerLevel.length(); i++)
				{
					try {
						JSONObject obj = careerLevel.getJSONObject(i);
						
						if(obj.has("displayName"))
						{
							careerLevelList.add(obj.getString("displayName"));
							
							if(obj.has("value"))
								careerLevelListCodes.add(obj.getString("value"));
							else
								careerLevelListCodes.add("");
						}
						
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
				}
				
				careerLevel = null;
			}
			
			return (ArrayList<String>)careerLevelList.clone();
		}
	}
	
	/**
	 * Same lazy parse and lookup as Degree, over the "targetlocList" array.
	 */
	public class TargetLocation
	{
	
		JSONArray targetLocationList;
		
		ArrayList<String> locationList;
		ArrayList<String> locationListCodes;

		public TargetLocation(JSONArray targetLocationList)
		{
			this.targetLocationList = targetLocationList;
		}
		
		public String GetValue(String displayName)
		{
			int ind = locationList.indexOf(displayName);
			
			if(ind >= 0)
				return locationListCodes.get(ind);
			else
				return null;
		}
		
		public ArrayList<String> GetArrayList()
		{
			if(locationList == null)
			{
				locationList = new ArrayList<String>();
				locationListCodes = new ArrayList<String>();
				
				for(int i=0; i<targetLocationList.length(); i++)
				{
					try {
						JSONObject obj = targetLocationList.getJSONObject(i);
						
						if(obj.has("displayName"))
						{
							locationList.add(obj.getString("displayName"));
							
							if(obj.has("value"))
								locationListCodes.add(obj.getString("value"));
							else
								locationListCodes.add("");
						}
						
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
				}
				
				targetLocationList = null;
			}
			
			return (ArrayList<String>)locationList.clone();
		}
	}
	
	/**
	 * Same lazy parse and lookup as Degree, over the "jobRoleList" array.
	 */
	public class JobRole
	{
	
		JSONArray jobRoleList;
		
		ArrayList<String> jobRoles;
		ArrayList<String> jobRolesCodes;
		
		public JobRole(JSONArray jobRoleList)
		{
			this.jobRoleList = jobRoleList;
		}
		
		public String GetValue(String displayName)
		{
			int ind = jobRoles.indexOf(displayName);
			
			if(ind >= 0)
				return jobRolesCodes.get(ind);
			else
				return null;
		}
		
		public ArrayList<String> GetArrayList()
		{
			if(jobRoles == null)
			{
				jobRoles = new ArrayList<String>();
				jobRolesCodes = new ArrayList<String>();
				
				for(int i=0; i<jobRoleList.length(); i++)
				{
					try {
						JSONObject obj = jobRoleList.getJSONObject(i);
						
						if(obj.has("displayName"))
						{
							jobRoles.add(obj.getString("displayName"));
							
							if(obj.has("value"))
								jobRolesCodes.add(obj.getString("value"));
							else
								jobRolesCodes.add("");
						}
						
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
				}
				
				jobRoleList = null;
			}
			
			return (ArrayList<String>)jobRoles.clone();
		}
	}
	
	/**
	 * Same lazy parse and lookup as Degree, over the "industryList" array.
	 */
	public class Industry
	{
	
		JSONArray industryList;
		
		ArrayList<String> industries;
		ArrayList<String> industriesCodes;
		
		public Industry(JSONArray industryList)
		{
			this.industryList = industryList;
		}
		
		public String GetValue(String displayName)
		{
			int ind = industries.indexOf(displayName);
			
			if(ind >= 0)
				return industriesCodes.get(ind);
			else
				return null;
		}
		
		public ArrayList<String> GetArrayList()
		{
			if(industries == null)
			{
				industries = new ArrayList<String>();
				industriesCodes = new ArrayList<String>();
				
				for(int i=0; i<industryList.length(); i++)
				{
					try {
						JSONObject obj = industryList.getJSONObject(i);
						
						if(obj.has("displayName"))
						{
							industries.add(obj.getString("displayName"));
							
							if(obj.has("value"))
								industriesCodes.add(obj.getString("value"));
							else
								industriesCodes.add("");
						}
						
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
				}
				
				industryList = null;
			}
			
			return (ArrayList<String>)industries.clone();
		}
	}
	
	/**
	 * Same lazy parse and lookup as Degree, over the "visaList" array.
	 */
	public class Visa
	{
	
		JSONArray visaList;
		
		ArrayList<String> visaStatus;
		ArrayList<String> visaStatusCodes;
		
		public Visa(JSONArray visaList)
		{
			this.visaList = visaList;
		}
		
		public String GetValue(String displayName)
		{
			int ind = visaStatus.indexOf(displayName);
			
			if(ind >= 0)
				return visaStatusCodes.get(ind);
			else
				return null;
		}
		
		public ArrayList<String> GetArrayList()
		{
			if(visaStatus == null)
			{
				visaStatus = new ArrayList<String>();
				visaStatusCodes = new ArrayList<String>();
				
				for(int i=0; i<visaList.length(); i++)
				{
					try {
						JSONObject obj = visaList.getJSONObject(i);
						
						if(obj.has("displayName"))
						{
							visaStatus.add(obj.getString("displayName"));
							
							if(obj.has("value"))
								visaStatusCodes.add(obj.getString("value"));
							else
								visaStatusCodes.add("");
						}
						
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
				}
				
				visaList = null;
			}
			
			return (ArrayList<String>)visaStatus.clone();
		}
	}
}
