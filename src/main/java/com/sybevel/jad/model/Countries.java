/*
 * Parses a "countries" JSON array into two parallel lists, country names and ISO codes, and
 * answers lookups by name.
 */
package com.sybevel.jad.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Countries {

	private ArrayList<String> Countries;
	private ArrayList<String> ISO;

	/**
	 * Objects with no keys are skipped. Otherwise a missing name or iso becomes an empty string,
	 * so both lists stay aligned. A JSONException ends parsing silently and keeps what was already
	 * read.
	 */
	public Countries(JSONObject jsonObj) {
		Countries =  new ArrayList<String>();
		ISO =  new ArrayList<String>();

		try {

			if(jsonObj.getJSONArray("countries") != null)
			{
				JSONArray countries = jsonObj.getJSONArray("countries");

				for(int i=0; i<countries.length(); i++)
				{
					JSONObject jsonO = countries.getJSONObject(i);

					if (jsonO.length() > 0) 
					{
						if(!jsonO.isNull("name"))
							Countries.add(jsonO.getString("name"));
						else
							Countries.add("");

						if(!jsonO.isNull("iso"))
							ISO.add(jsonO.getString("iso"));
						else
							ISO.add("");
					}
				}
			}

		} catch (JSONException e) {
		}
	}

	public ArrayList<String> GetCountryList()
	{
		return (ArrayList<String>)Countries.clone();
	}

	/**
	 * Uses the first equal name; returns null when there is no match.
	 */
	public String GetISO(String countryName)
	{
		int ind = Countries.indexOf(countryName);

		return ind >= 0 ? ISO.get(ind) : null;
	}

	/**
	 * Returns the position in the list from GetCountryList, or -1 when absent.
	 */
	public int GetIndex(String countryName)
	{
		int ind = Countries.indexOf(countryName);

		return ind >= 0 ? ind : -1;
	}
}
