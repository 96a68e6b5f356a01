package com.lorberex.android.objects;

import java.io.Serializable;

/**
 * Serializable copy of the newsletter form while it is being filled in. Title and country are
 * spinner positions; the birthday is the text shown on the form, e.g. "05 Mar 2001".
 */
public class Newsletter implements Serializable {

	private static final long serialVersionUID = -3155610264780913367L;

	private int titleId;
	private int countryId;
	private String email;
	private String firstName;
	private String familyName;
	private String birthday;

	public int getTitleId() {
		return titleId;
	}
	public void setTitleId(int titleId) {
		this.titleId = titleId;
	}
	public int getCountryId() {
		return countryId;
	}
	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getFamilyName() {
		return familyName;
	}
	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

}
