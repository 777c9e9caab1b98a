/*
 * Holds two user ID strings for a shielding record, Formuid and Screeningid, with plain accessors
 * and no checks.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

public class ShieldPeople implements Serializable {

	private String Formuid;

	private String Screeningid;

	public String getScreeningid() {
		return Screeningid;
	}

	public void setScreeningid(String screeningid) {
		Screeningid = screeningid;
	}

	public String getFormuid() {
		return Formuid;
	}

	public void setFormuid(String formuid) {
		Formuid = formuid;
	}

}
