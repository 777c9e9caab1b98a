// Stand-in for the Umeng share SDK: the entity a SocializeClientListener is handed.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
