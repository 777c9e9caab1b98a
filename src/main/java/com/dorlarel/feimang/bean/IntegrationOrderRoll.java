/*
 * Groups a list of IntegrationEntity orders with an int TotalIntegral; the total is set separately
 * and is not computed from the list, so the two can disagree.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class IntegrationOrderRoll implements Serializable{
	private static final long serialVersionUID = -2762800829635793065L;
	private ArrayList<IntegrationEntity> OrderList ;
	private int TotalIntegral ;
	
	public ArrayList<IntegrationEntity> getOrderList() {
		return OrderList;
	}
	public void setOrderList(ArrayList<IntegrationEntity> orderList) {
		OrderList = orderList;
	}
	public int getTotalIntegral() {
		return TotalIntegral;
	}
	public void setTotalIntegral(int totalIntegral) {
		TotalIntegral = totalIntegral;
	}

}
