/*
 * Serializable bean for one address entry: consignee name and phone, area, address line, an owner
 * Fromuid, a RAID and an AddressStatus, all stored as strings and set through plain accessors.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

public class UserAddress implements Serializable {
	/**
	 * With the version id fixed at 1, class changes don't alter the id, so older serialized forms
	 * still pass the version check while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String ConsigneePhone;
	private String Fromuid;
	private String ConsigneeName;
	private String Area;
	private String Address;
	/**
	 * Held as free text; nothing here limits which values it may take.
	 */
	private String AddressStatus;
	private String RAID;

	@Override
	public String toString() {
		// Covers all seven fields, with Fromuid first and RAID last.
		return "UserAddress [Fromuid=" + Fromuid + ", ConsigneePhone=" + ConsigneePhone
				+ ", ConsigneeName=" + ConsigneeName + ", Area=" + Area + ", Address="
				+ Address + ", AddressStatus=" + AddressStatus + ", RAID=" + RAID + "]";
	}

	public String getRAID() {
		return RAID;
	}

	public void setRAID(String rAID) {
		RAID = rAID;
	}

	public String getConsigneePhone() {
		return ConsigneePhone;
	}

	public void setConsigneePhone(String consigneePhone) {
		ConsigneePhone = consigneePhone;
	}

	public String getFromuid() {
		return Fromuid;
	}

	public void setFromuid(String fromuid) {
		Fromuid = fromuid;
	}

	public String getConsigneeName() {
		return ConsigneeName;
	}

	public void setConsigneeName(String consigneeName) {
		ConsigneeName = consigneeName;
	}

	public String getArea() {
		return Area;
	}

	public void setArea(String area) {
		Area = area;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getAddressStatus() {
		return AddressStatus;
	}

	public void setAddressStatus(String addressStatus) {
		AddressStatus = addressStatus;
	}

}
