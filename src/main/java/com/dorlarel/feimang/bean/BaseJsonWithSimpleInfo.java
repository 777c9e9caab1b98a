/*
 * Plain response holder for a simple server reply: a token, a message, a string result code, an
 * id, the consecutive login days, the last check-in date and a score. Fields are only set and read
 * here, with no parsing or checks.
 */
package com.dorlarel.feimang.bean;

public class BaseJsonWithSimpleInfo {
	public int getScore() {
		return Score;
	}
	public void setScore(int score) {
		Score = score;
	}
	public String getToken()
	{
		return Token;
	}
	public String getMsg()
	{
		return Msg;
	}
	public String getCode()
	{
		return Code;
	}
	public String getID() {
		return ID;
	}
	public int getDays() {
		return Days;
	}
	public String getLoginDate() {
		return LoginDate;
	}
	public void setToken(String token) {
		Token = token;
	}
	public void setMsg(String msg) {
		Msg = msg;
	}
	public void setCode(String code) {
		Code = code;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public void setDays(int days) {
		Days = days;
	}
	public void setLoginDate(String loginDate) {
		LoginDate = loginDate;
	}
	@Override
	public String toString() {
		return "BaseJsonWithSimpleInfo [Token=" + Token + ", Msg=" + Msg
				+ ", Code=" + Code + ", ID=" + ID + ", Days=" + Days
				+ ", LoginDate=" + LoginDate + ", Score=" + Score + "]";
	}

	private String	Token;
	private String Msg;
	/**
	 * Kept as a String, so callers must convert it before any numeric comparison.
	 */
	private String Code;
	private String ID;
	private int Days;//连续登录天数
	private String LoginDate;//最后签到日期

	/**
	 * Left as 0 when never set, the same as an int field never filled.
	 */
	private int Score;
}
