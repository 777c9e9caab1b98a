/*
 * Holds the two user identifiers for a follow or unfollow request. They are set through either the
 * two-argument constructor or the setters, and the no-argument constructor leaves both null.
 */
package com.dorlarel.feimang.bean;

/**
 * 关注某个人 或者 与他人取关
 * 
 */
public class Attention {
	public Attention(String formuid, String attentionuid) {
		super();
		this.Formuid = formuid;
		this.Attentionuid = attentionuid;
	}
	
	public Attention() {
		super();
	}

	public String getFormuid() {
		return Formuid;
	}
	public void setFormuid(String formuid) {
		this.Formuid = formuid;
	}
	public String getAttentionuid() {
		return Attentionuid;
	}
	public void setAttentionuid(String attentionuid) {
		this.Attentionuid = attentionuid;
	}

	private String Formuid;// token  取消关注:自己的id
	private String Attentionuid;// userID 取消关注:某人的id
}
