// Stand-in for the Umeng share SDK: the platforms the app signs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	DOUBAN, QQ, SINA, WEIXIN
}
