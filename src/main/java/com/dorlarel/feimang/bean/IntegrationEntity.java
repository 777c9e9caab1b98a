/*
 * Holds one order record as a serializable bean, with plain string fields for the order's
 * identifiers, status, score and creation time, plus nested UserStudy, UserAddress and Integration
 * objects. Each field is read and written only through its matching getter and setter, with no
 * checks or conversions, so any value passed in, including null, is stored unchanged.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

public class IntegrationEntity implements Serializable{
	private static final long serialVersionUID = -2762800829635793065L;
	private String Fromuid ;
	private String OrderID ;
	private String OrderStatus ;
	private String RAID ;
	private String GoodsScore;
	/**
	 * Goods holds a nested Integration object while GoodsID keeps a separate id string; they are
	 * set independently, and nothing here keeps the two in step.
	 */
	private Integration Goods;
	private String GoodsID;
	private UserStudy Fromuser;
	private UserAddress Adress;
	private String CreateTime;
	
	public String getFromuid() {
		return Fromuid;
	}
	public void setFromuid(String fromuid) {
		Fromuid = fromuid;
	}
	public String getOrderID() {
		return OrderID;
	}
	public void setOrderID(String orderID) {
		OrderID = orderID;
	}
	public String getOrderStatus() {
		return OrderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		OrderStatus = orderStatus;
	}
	public String getRAID() {
		return RAID;
	}
	public void setRAID(String raid) {
		RAID = raid;
	}
	public String getGoodsScore() {
		return GoodsScore;
	}
	public void setGoodsScore(String goodsScore) {
		GoodsScore = goodsScore;
	}
	public Integration getGoods() {
		return Goods;
	}
	public void setGoods(Integration goods) {
		Goods = goods;
	}
	public String getGoodsID() {
		return GoodsID;
	}
	public void setGoodsID(String goodsID) {
		GoodsID = goodsID;
	}
	public UserStudy getFromuser() {
		return Fromuser;
	}
	public void setFromuser(UserStudy fromuser) {
		Fromuser = fromuser;
	}
	public UserAddress getAdress() {
		return Adress;
	}
	public void setAdress(UserAddress adress) {
		Adress = adress;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
}
