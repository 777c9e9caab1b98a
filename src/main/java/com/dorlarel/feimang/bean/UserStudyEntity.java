/*
 * Bundles a UserStudy profile with a token, login date and several flags into one serializable
 * object. isThrough and isScreened turn two of the string flags into booleans.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

/**
 * 用来接收User和Token对象
 * 
 */
public class UserStudyEntity implements Serializable {
	private static final long serialVersionUID = 6658995663754420332L;
	/**
	 * The field shares its type's name; inside this class the bare name UserStudy used as a value
	 * refers to this field, which stays null until setUserStudy is called.
	 */
	private UserStudy UserStudy;
	private String Token;// token
	private String LoginDate;
	private String IsScreeing;
	private String IsThrough;
	private int type;
	private int ActionFlg;


	/**
	 * Prints "null" for UserStudy while none is set. IsThrough and ActionFlg are left out.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("UserStudyEntity [UserStudy=");
		builder.append(UserStudy);
		builder.append(", Token=");
		builder.append(Token);
		builder.append(", LoginDate=");
		builder.append(LoginDate);
		builder.append(", IsScreeing=");
		builder.append(IsScreeing);
		builder.append(", type=");
		builder.append(type);
		builder.append("]");
		return builder.toString();
	}

	public int getActionFlg() {
		return ActionFlg;
	}

	public void setActionFlg(int actionFlg) {
		ActionFlg = actionFlg;
	}

	/**
	 * True only for the exact text "1"; throws NullPointerException while IsThrough is unset.
	 */
	public boolean isThrough() {
		return IsThrough.equals("1");
	}
	public String getIsThrough() {
		return IsThrough;
	}

	public void setIsThrough(String isThrough) {
		IsThrough = isThrough;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLoginDate() {
		return LoginDate;
	}

	public void setLoginDate(String loginDate) {
		LoginDate = loginDate;
	}

	public UserStudy getUserStudy() {
		return UserStudy;
	}

	public void setUserStudy(UserStudy userStudy) {
		UserStudy = userStudy;
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	/**
	 * 是否已审核
	 */
	public boolean isScreened() {
		// Same rule as isThrough, applied to IsScreeing: only "1" gives true, and a null value
		// throws NullPointerException.
		return IsScreeing.equals("1");
	}

	public String getIsScreeing() {
		return IsScreeing;
	}

	public void setIsScreeing(String isScreeing) {
		IsScreeing = isScreeing;
	}
}
