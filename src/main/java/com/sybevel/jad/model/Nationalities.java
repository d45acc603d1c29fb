/*
 * Parses a "countries" JSON array into parallel lists of names and ISO codes, offered as a
 * nationality list with lookup of a code by name. It reads the same key and fields as the country
 * parser.
 */
package com.sybevel.jad.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Nationalities {

	private ArrayList<String> Nationalities;
	private ArrayList<String> ISO;

	/**
	 * Objects with no keys are skipped. A missing name or iso becomes "", so both lists stay
	 * aligned. A JSONException ends parsing silently and keeps the entries read so far.
	 */
	public Nationalities(JSONObject jsonObj) {
		Nationalities =  new ArrayList<String>();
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
							Nationalities.add(jsonO.getString("name"));
						else
							Nationalities.add("");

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

	public ArrayList<String> GetNationalityList()
	{
		return (ArrayList<String>)Nationalities.clone();
	}

	/**
	 * Uses the first equal name; returns null when there is no match.
	 */
	public String GetISO(String countryName)
	{
		int ind = Nationalities.indexOf(countryName);

		return ind >= 0 ? ISO.get(ind) : null;
	}
}
