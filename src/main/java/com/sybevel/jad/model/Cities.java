/*
 * Parses a "cities" JSON array into two parallel lists, city names and ISO codes, and answers
 * lookups by name against them.
 */
package com.sybevel.jad.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cities {

	private ArrayList<String> CityNames;
	private ArrayList<String> ISO;

	/**
	 * Objects with no keys are skipped. Otherwise a missing or null name or iso becomes an empty
	 * string, which keeps both lists the same length. A JSONException, such as a missing "cities"
	 * key, ends parsing silently and keeps the entries read so far.
	 */
	public Cities(JSONObject jsonObj) {
		CityNames =  new ArrayList<String>();
		ISO =  new ArrayList<String>();

		try {

			if(jsonObj.getJSONArray("cities") != null)
			{
				JSONArray jsonCities = jsonObj.getJSONArray("cities");

				for(int i=0; i<jsonCities.length(); i++)
				{
					JSONObject jsonO = jsonCities.getJSONObject(i);

					if (jsonO.length() > 0) 
					{
						if(!jsonO.isNull("name"))
							CityNames.add(jsonO.getString("name"));
						else
							CityNames.add("");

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

	public ArrayList<String> GetCityList()
	{
		return (ArrayList<String>)CityNames.clone();
	}

	/**
	 * Uses the first equal name; returns null when there is no match.
	 */
	public String GetISO(String cityName)
	{
		int ind = CityNames.indexOf(cityName);

		return ind >= 0 ? ISO.get(ind) : null;
	}

	/**
	 * Returns the position in the list from GetCityList, or -1 when absent.
	 */
	public int GetIndex(String cityName)
	{
		int ind = CityNames.indexOf(cityName);

		return ind >= 0 ? ind : -1;
	}
}
