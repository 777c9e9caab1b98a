/*
 * Describes one goods item: ID, name, cover, score, status, summary, image flag, type, count,
 * creation time and an address. Every value except the address is a string, so numeric ones such
 * as score and count must be parsed by callers.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

public class Integration implements Serializable {
	private static final long serialVersionUID = -2762800829635793065L;
	private String GoodsID;
	private String GoodsName;
	private String GoodsCover;
	private String GoodsScore;
	private String GoodsStatus;
	private String GoodsSummary;
	private String ImgFlg;
	/**
	 * Field and accessors are spelled Adress, and Java serialization records it under that name,
	 * so renaming it breaks reading older serialized data.
	 */
	private UserAddress Adress;

	// 商品类型：（0 实体商品；1 抵用卷）
	private String GoodsType;

	/**
	 * Text, not a number; parse it before comparing or doing arithmetic.
	 */
	private String GoodsCount;
	private String CreateTime;

	public String getGoodsType() {
		return GoodsType;
	}

	public void setGoodsType(String goodsType) {
		GoodsType = goodsType;
	}

	public String getImgFlg() {
		return ImgFlg;
	}

	public void setImgFlg(String imgFlg) {
		ImgFlg = imgFlg;
	}

	public String getGoodsSummary() {
		return GoodsSummary;
	}

	public void setGoodsSummary(String goodsSummary) {
		GoodsSummary = goodsSummary;
	}

	public String getGoodsStatus() {
		return GoodsStatus;
	}

	public void setGoodsStatus(String goodsStatus) {
		GoodsStatus = goodsStatus;
	}

	public String getGoodsScore() {
		return GoodsScore;
	}

	public void setGoodsScore(String goodsScore) {
		GoodsScore = goodsScore;
	}

	public String getGoodsName() {
		return GoodsName;
	}

	public void setGoodsName(String goodsName) {
		GoodsName = goodsName;
	}

	public String getGoodsID() {
		return GoodsID;
	}

	public void setGoodsID(String goodsID) {
		GoodsID = goodsID;
	}

	public String getGoodsCover() {
		return GoodsCover;
	}

	public void setGoodsCover(String goodsCover) {
		GoodsCover = goodsCover;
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

	public String getGoodsCount() {
		return GoodsCount;
	}

	public void setGoodsCount(String goodsCount) {
		GoodsCount = goodsCount;
	}

}
