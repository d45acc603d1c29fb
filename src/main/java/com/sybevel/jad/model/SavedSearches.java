package com.sybevel.jad.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A job alert from the server, or a recent search logged by JobsList. Serializable because
 * AppModel caches the alerts (code 6).
 */
public class SavedSearches implements Serializable {
	private static final long serialVersionUID = 1L;

	public int alertID;
	public String alertName;
	public String searchKey;
	/** region ISO code, sent as region= of a search */
	public String region;
	public String lastRunDate;
	public int newResults;
	public int totalResults;

	public SavedSearches() {
	}

	/**
	 * Keys have the field names. A missing (or JSON-null) key leaves the field at its default (0 or null).
	 */
	public SavedSearches(JSONObject obj) {
		alertID = obj.optInt("alertID", alertID);
		alertName = optString(obj, "alertName", alertName);
		searchKey = optString(obj, "searchKey", searchKey);
		region = optString(obj, "region", region);
		lastRunDate = optString(obj, "lastRunDate", lastRunDate);
		newResults = obj.optInt("newResults", newResults);
		totalResults = obj.optInt("totalResults", totalResults);
	}

	/* JSONObject.optString turns a JSON null into "null"; here it keeps the fallback */
	private static String optString(JSONObject obj, String key, String fallback) {
		return obj.isNull(key) ? fallback : obj.optString(key);
	}
}
