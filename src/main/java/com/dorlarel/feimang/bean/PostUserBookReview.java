/*
 * Extends BaseJson with an Average double and its own LoginDate string, overriding the inherited
 * LoginDate accessors so they use this class's field.
 */
package com.dorlarel.feimang.bean;

public class PostUserBookReview extends BaseJson{

	private String LoginDate;
	private double Average;
	public double getAverage() {
		return Average;
	}
	public void setAverage(double average) {
		Average = average;
	}
	@Override
	public String getLoginDate() {
		return LoginDate;
	}
	@Override
	public void setLoginDate(String loginDate) {
		LoginDate = loginDate;
	}
}
