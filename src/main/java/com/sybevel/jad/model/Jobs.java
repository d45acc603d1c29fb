/*
 * Holds one job posting built from a JSON object. The data covers top-level posting fields, a
 * positional job-details array, a positional preferred-candidate array and per-user application
 * statistics. The constructor reads all of these, then asks the SocialMedia singleton for the
 * friends count at companyName. RefreshFriendsCount repeats only that query. Implementing
 * Serializable lets a whole instance be stored or passed as one object.
 */
package com.sybevel.jad.model;

import com.sybevel.jad.common.SocialMedia;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Jobs implements  Serializable{
	private static final long serialVersionUID = 3243137432698035676L;
	/**
	 * String fields with an initializer keep "" when their key is absent or parsing stops early.
	 * Fields without an initializer, such as jobTitle, stay null if parsing stops before reaching
	 * them.
	 */
	public String jobRole = "";
	public String joiningDate = "";
	public String numberOfVacences = "";
	public String monthlysallryRange = "";
	
	public String searchByLocation = "";
	public String searchByIndustry = "";
	public String companyType = "";
	public String empStatus = "";
	public String emptype = "";
	public String mangesOther = "";
	
	public String careerLevel = "";
	public String experience = "";
	public String reslocation = "";
	public String gender = "";
	public String nationality = "";
	public String degree = "";
	public String jobSkill = "";
	public String jobEducation = "";
	public byte companyLogoImg[];
	public String region;
	public String appliedDate;
	public String companyLogo;
	public String companyName;
	public String jobStatus;
	public String jobDescription;
	public String jobTitle;
	public String postedOnDate;
	public boolean alreadyApplied;
	public boolean webApplyOnly;
	public int jobID;
	
	public int otherApplicationsCount;
	public int viewedApplications;
	public boolean isMyApplicationViewed;
	
	public int myCvRank;
	public int cvRelevance;
	public int questionnaireStatus;
	
	public int friendsWorking = 0;
	public boolean hasTranslation = false;
	
	public boolean tempAdStatus;
	
	public int isActive = 0;
	
	public boolean IsExternal;
	public String ExternalUrl;
	public int highlightStatus;
	
	/**
	 * Any JSONException is printed and ends parsing, leaving later fields at their initial values.
	 */
	public Jobs(JSONObject obj) {
		try {
			
			// Entries are mapped by position, not by name. Index 0 to 9 fill, in order:
			// searchByLocation, searchByIndustry, companyType, jobRole, joiningDate, empStatus,
			// emptype, monthlysallryRange, mangesOther and numberOfVacences. Entries past index 9
			// are ignored, and an entry without "value" throws.
			if(!obj.isNull("jobDetails"))
			{
				JSONArray jarry = obj.getJSONArray("jobDetails");
				for (int i = 0; i <jarry.length(); i++) {
					JSONObject jobj = jarry.getJSONObject(i);

					if(i == 0)
						this.searchByLocation = jobj.getString("value");
					else if(i == 1)
						this.searchByIndustry = jobj.getString("value");
					else if(i == 2)
						this.companyType = jobj.getString("value");
					else if(i == 3)
						this.jobRole = jobj.getString("value");
					else if(i == 4)
						this.joiningDate = jobj.getString("value");
					else if(i == 5)
						this.empStatus = jobj.getString("value");
					else if(i == 6)
						this.emptype = jobj.getString("value");
					else if(i == 7)
						this.monthlysallryRange = jobj.getString("value");
					else if(i == 8)
						this.mangesOther = jobj.getString("value");
					else if(i == 9)
						this.numberOfVacences = jobj.getString("value");

				}
			}
			// Same positional scheme: indices 0 to 5 fill careerLevel, experience, reslocation,
			// gender, nationality and degree. A shorter array leaves the remaining fields as empty
			// strings.
			if(!obj.isNull("preferredCandidate"))
			{
				JSONArray preferredCandidateArry = obj.getJSONArray("preferredCandidate");
				for (int i = 0; i <preferredCandidateArry.length(); i++) {
					JSONObject jobj = preferredCandidateArry.getJSONObject(i);

					if(i == 0)
						this.careerLevel = jobj.getString("value");
					else if(i == 1)
						this.experience = jobj.getString("value");
					else if(i == 2)
						this.reslocation = jobj.getString("value");
					else if(i == 3)
						this.gender = jobj.getString("value");
					else if(i == 4)
						this.nationality = jobj.getString("value");
					else if(i == 5)
						this.degree = jobj.getString("value");
				}
			}
			
			if(!obj.isNull("jobTitle"))
				this.jobTitle = obj.getString("jobTitle");
			else
				this.jobTitle = "";
			
			if(!obj.isNull("companyName"))
				this.companyName = obj.getString("companyName");
			else
				this.companyName = "";
			
			if(!obj.isNull("region"))
				this.region = obj.getString("region");
			else
				this.region = "";
			
			if(!obj.isNull("jobDescription"))
				this.jobDescription = obj.getString("jobDescription");
			else
				this.jobDescription = "";
			
			if(!obj.isNull("postedOn"))
				this.postedOnDate = obj.getString("postedOn");
			else
				this.postedOnDate = "";
			
			if(!obj.isNull("appliedOnDate"))
				this.appliedDate = obj.getString("appliedOnDate");
			else
				this.appliedDate = "";
			
			if(!obj.isNull("companyLogo"))
				this.companyLogo = obj.getString("companyLogo");
			else
				this.companyLogo = "";
			
			if(!obj.isNull("jobStatus"))
				this.jobStatus = obj.getString("jobStatus");
			else
				this.jobStatus = "";
			
			if(!obj.isNull("alreadyApplied"))
				this.alreadyApplied = obj.getBoolean("alreadyApplied");
			else
				this.alreadyApplied = false;
			
			if(!obj.isNull("webApplyOnly"))
				this.webApplyOnly = obj.getBoolean("webApplyOnly");
			else
				this.webApplyOnly = false;
			
			if(!obj.isNull("jobID"))
				this.jobID = obj.getInt("jobID");
			else
				this.jobID = 0;
			
			// Unlike most fields, "job_active", "jobSkills" and "education" have no else branch,
			// so the field initializers supply the defaults of 0 and "".
			if(!obj.isNull("job_active"))
				this.isActive = obj.getInt("job_active");
			
			if(!obj.isNull("jobSkills"))
				this.jobSkill = obj.getString("jobSkills");
			
			if(!obj.isNull("education"))
				this.jobEducation = obj.getString("education");
			
			if(!obj.isNull("otherApplicationsCount"))
				this.otherApplicationsCount = obj.getInt("otherApplicationsCount");
			else
				this.otherApplicationsCount = 0;
			
			if(!obj.isNull("viewedApplications"))
				this.viewedApplications = obj.getInt("viewedApplications");
			else
				this.viewedApplications = 0;
			
			if(!obj.isNull("isMyApplicationViewed"))
				this.isMyApplicationViewed = obj.getBoolean("isMyApplicationViewed");
			else
				this.isMyApplicationViewed = false;
			
			if(!obj.isNull("myCvRank"))
				this.myCvRank = obj.getInt("myCvRank");
			else
				this.myCvRank = 0;
			
			if(!obj.isNull("cvRelevance"))
				this.cvRelevance = obj.getInt("cvRelevance");
			else
				this.cvRelevance = 0;
			
			if(!obj.isNull("questionnaireStatus"))
				this.questionnaireStatus = obj.getInt("questionnaireStatus");
			else
				this.questionnaireStatus = 0;
			
			if(!obj.isNull("highlightStatus"))
				this.highlightStatus = obj.getInt("highlightStatus");
			else
				this.highlightStatus = 0;
			
			// The value is read as a string and compared with "1", so "0", "true" or any other
			// text gives false.
			if(!obj.isNull("isExternal"))
				this.IsExternal = obj.getString("isExternal").equals("1");
			else
				this.IsExternal = false;
			
			if(!obj.isNull("hasTranslation"))
				this.hasTranslation = obj.getBoolean("hasTranslation");
			else
				this.hasTranslation = false;
			
			if(!obj.isNull("ExternalUrl"))
				this.ExternalUrl = obj.getString("ExternalUrl");
			else
				this.ExternalUrl = "";
			
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		// Placed after the try block so it runs even when parsing failed part way. In that case
		// companyName can still be null when the failure came before it was read.
		friendsWorking = SocialMedia.getInstance().GetFriendsCountAtCompany(companyName);
		
	}
	
	/**
	 * Re-queries the count for the stored companyName without re-reading any other field.
	 */
	public void RefreshFriendsCount(){
		
		friendsWorking = SocialMedia.getInstance().GetFriendsCountAtCompany(companyName);
	}
	
}
