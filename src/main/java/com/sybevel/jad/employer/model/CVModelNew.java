/*
 * Holds one CV summary row: all seven strings are set once in the constructor and can only be read
 * back through getters.
 */
package com.sybevel.jad.employer.model;

public class CVModelNew {
	/**
	 * Every value is kept as a string, age included, exactly as passed in.
	 */
	private String cv_id, icode, name, cv_title, gender, age, photo;

	public CVModelNew(String cv_id, String icode, String name, String cv_title, String gender, String age, String photo) {
		this.cv_id = cv_id;
		this.icode = icode;
		this.name = name;
		this.cv_title = cv_title;
		this.gender = gender;
		this.age = age;
		this.photo = photo;
	}	

	public String getCvID() {
		return cv_id;
	}
	
	public String getIcode() {
		return icode;
	}

	public String getPhoto() {
		return photo;
	}

	public String getName() {
		return name;
	}

	public String getCvTitle() {
		return cv_title;
	}

	public String getGender() {
		return gender;
	}

	public String getAge() {
		return age;
	}

}
