/*
 * Holds one job posting parsed from a server JSON object, for display and for passing between
 * screens through Java serialization. The constructor reads each key in a fixed order and
 * substitutes "", false or 0 when a key is absent or JSON null. It then fills friendsWorking from
 * a SocialMedia lookup by companyName, and RefreshFriendsCount repeats only that lookup.
 * tempAdStatus and companyLogoImg are left at their defaults by the constructor.
 */
package com.sybevel.jad.employer.model;

import com.sybevel.jad.common.SocialMedia;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Jobs implements Serializable {

	/**
	 * Fixes the identity of the serialized form; if it changes, previously serialized Jobs objects
	 * fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 3243137432698035676L;

	public boolean tempAdStatus;
	public int friendsWorking = 0;
    public boolean hasTranslation = false;
	public String jobTitle;
	public String companyName;
	public String region;
	public String jobDescription;
	public String postedOnDate;
	public byte[] companyLogoImg;
	public String companyLogo;
	public String appliedDate;
	public String jobStatus;
	public boolean alreadyApplied;
	public boolean webApplyOnly;
	public boolean IsExternal;
	public String ExternalUrl;
	public int jobID;
	public int otherApplicationsCount;
	public int viewedApplications;
	public boolean isMyApplicationViewed;
	public int myCvRank;
	public int cvRelevance;
	public int questionnaireStatus;

    public int highlightStatus;

	public Jobs(JSONObject jObj) {

		// One try covers all keys. If a present value has the wrong type, for example
		// "jobID":"abc", getInt throws and parsing stops there. jobID and every later field then
		// keep their Java defaults, which are 0, false and null strings rather than "".
		try {
			if (!jObj.isNull("jobTitle"))
				jobTitle = jObj.getString("jobTitle");
			else
				jobTitle = "";
			if (!jObj.isNull("companyName"))
				companyName = jObj.getString("companyName");
			else
				companyName = "";
			if (!jObj.isNull("region"))
				region = jObj.getString("region");
			else
				region = "";
			if (!jObj.isNull("jobDescription"))
				jobDescription = jObj.getString("jobDescription");
			else
				jobDescription = "";
			if (!jObj.isNull("postedOn"))
					postedOnDate = jObj.getString("postedOn");
				else
					postedOnDate = "";
			if (!jObj.isNull("appliedOnDate"))
				appliedDate = jObj.getString("appliedOnDate");
			else
				appliedDate = "";
			if (!jObj.isNull("companyLogo"))
				companyLogo = jObj.getString("companyLogo");
			else
				companyLogo = "";
			if (!jObj.isNull("jobStatus"))
				jobStatus = jObj.getString("jobStatus");
			else
				jobStatus = "";
			if (!jObj.isNull("alreadyApplied"))
				alreadyApplied = jObj.getBoolean("alreadyApplied");
			else
				alreadyApplied = false;
			if (!jObj.isNull("webApplyOnly"))
				webApplyOnly = jObj.getBoolean("webApplyOnly");
			else
				webApplyOnly = false;
			if (!jObj.isNull("jobID"))
				jobID = jObj.getInt("jobID");
			else
				jobID = 0;
			if (!jObj.isNull("otherApplicationsCount"))
				otherApplicationsCount = jObj.getInt("otherApplicationsCount");
			else
				otherApplicationsCount = 0;
			if (!jObj.isNull("viewedApplications"))
				viewedApplications = jObj.getInt("viewedApplications");
			else
				viewedApplications = 0;
			if (!jObj.isNull("isMyApplicationViewed"))
				isMyApplicationViewed = jObj.getBoolean("isMyApplicationViewed");
			else
				isMyApplicationViewed = false;
			if (!jObj.isNull("myCvRank"))
				myCvRank = jObj.getInt("myCvRank");
			else
				myCvRank = 0;
			if (!jObj.isNull("cvRelevance"))
				cvRelevance = jObj.getInt("cvRelevance");
			else
				cvRelevance = 0;
			if (!jObj.isNull("questionnaireStatus"))
				questionnaireStatus = jObj.getInt("questionnaireStatus");
			else
				questionnaireStatus = 0;
            if (!jObj.isNull("highlightStatus"))
                highlightStatus = jObj.getInt("highlightStatus");
            else
                highlightStatus = 0;
			// Only the exact string "1" counts as external, so "true" or "0" both give false.
			if (!jObj.isNull("isExternal"))
				IsExternal = jObj.getString("isExternal").equals("1");
			else
				IsExternal = false;
			if (!jObj.isNull("hasTranslation"))
				hasTranslation = jObj.getBoolean("hasTranslation");
			else
				hasTranslation = false;
			if (!jObj.isNull("ExternalUrl"))
				ExternalUrl = jObj.getString("ExternalUrl");
				else
				ExternalUrl = "";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs outside the try, so the count is set even when parsing stopped early.
		friendsWorking = SocialMedia.getInstance().GetFriendsCountAtCompany(companyName);
	}

	/**
	 * Recomputes friendsWorking from the stored companyName without re-reading any JSON, which
	 * makes it usable after the social data has changed.
	 */
	public void RefreshFriendsCount(){
		friendsWorking = SocialMedia.getInstance().GetFriendsCountAtCompany(companyName);
	}
}
