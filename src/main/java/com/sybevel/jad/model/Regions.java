package com.sybevel.jad.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One element of the "regions" array. Serializable because AppModel caches the list (code 3).
 */
public class Regions implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public String iso;

	/**
	 * Like Countries and Cities: a missing or JSON-null "name" or "iso" becomes "".
	 */
	public Regions(JSONObject element) {
		name = "";
		iso = "";
		try {
			if (!element.isNull("name"))
				name = element.getString("name");
			if (!element.isNull("iso"))
				iso = element.getString("iso");
		} catch (JSONException e) {
		}
	}
}
