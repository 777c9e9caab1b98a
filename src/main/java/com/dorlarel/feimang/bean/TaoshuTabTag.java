/*
 * Serializable tag with an id, name, type, sequence and an inner UserRel record; equals and
 * hashCode decide which tags count as the same. A type-1 tag only ever matches another type-1 tag
 * with the same id. Tags of other types match by id, unless their ids sum to 0, in which case
 * their UserRel objects decide by RTID and free tag name. UserRel's constructor derives a relation
 * for a given user from a tag.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

public class TaoshuTabTag implements Serializable {
	private static final long serialVersionUID = -1004574459625525244L;
	private int RTID;
	private String RTName;
	private int RTType;
	private int Seq;
	private String CreateTime;
	private UserRel UserRel;

	// Type-1 tags compare by id; other tags with id 0 compare by their user relation
	@Override
	public boolean equals(Object o) {
		boolean isEqual;
		if ((o == null) || !(o instanceof TaoshuTabTag)) {
			isEqual = false;
		} else {
			TaoshuTabTag temp = (TaoshuTabTag) o;
			// Examples: type 2, id 7 against type 2, id 7 gives true by id, and type 1 against
			// type 2 with the same id gives false. Two type-2 tags with id 0, or with ids 3 and
			// -3, fall to the UserRel comparison, which needs a non-null UserRel on the other tag.
			isEqual = ((RTType == 1 && temp.getRttype() == 1)) ? temp.getRtid() == RTID
					: ((RTType == 1 || temp.getRttype() == 1) ? false
							: ((RTID + temp.getRtid() == 0) ? temp.getUserrel()
									.equals(UserRel) : temp.getRtid() == RTID));
		}

		return isEqual;
	}

	/**
	 * Ignores type and UserRel, so tags that differ only in those share a hash value.
	 */
	@Override
	public int hashCode() {
		// Equal tags share an id or have ids that sum to 0, so both give the same absolute id
		return Math.abs(RTID);
	}

	@Override
	public String toString() {
		return "TaoshuTabTag [rtid=" + RTID + ", rtname=" + RTName
				+ ", rttype=" + RTType + ", seq=" + Seq + ", createtime="
				+ CreateTime + ", userrel=" + UserRel + "]";
	}

	public void setRtid(int rtid) {
		RTID = rtid;
	}

	public int getRtid() {
		return RTID;
	}

	public void setRtname(String rtname) {
		RTName = rtname;
	}

	public String getRtname() {
		return RTName;
	}

	public void setRttype(int rttype) {
		RTType = rttype;
	}

	public int getRttype() {
		return RTType;
	}

	public void setSeq(int seq) {
		Seq = seq;
	}

	public int getSeq() {
		return Seq;
	}

	public void setCreatetime(String createtime) {
		CreateTime = createtime;
	}

	public String getCreatetime() {
		return CreateTime;
	}

	public void setUserrel(com.dorlarel.feimang.bean.TaoshuTabTag.UserRel userrel) {
		UserRel = userrel;
	}

	public com.dorlarel.feimang.bean.TaoshuTabTag.UserRel getUserrel() {
		return UserRel;
	}

	/**
	 * Non-static inner class, so every UserRel holds a reference to an enclosing TaoshuTabTag and
	 * is created through one, as tag.new UserRel(...). Serializing a UserRel also serializes that
	 * tag.
	 */
	public class UserRel implements Serializable {
		private static final long serialVersionUID = 5778533743409977386L;

		private int RTURelID;
		private int RTID;
		private String Fromuid;
		private String FreeTagName;
		private int RTStatus;
		private int Seq;
		private String CreateTime;

		/**
		 * For tag id 0 it copies the free tag name from tabTag's own UserRel, which must then be
		 * non-null, and sets RTStatus to 1. For any other id, FreeTagName is "" and RTStatus is 0;
		 * for example, id 12 gives RTID 12, "" and 0. RTURelID, Seq and CreateTime keep their
		 * defaults.
		 */
		public UserRel(TaoshuTabTag tabTag, String uId) {
			RTID = tabTag.getRtid();
			Fromuid = uId;
			FreeTagName = (RTID == 0) ? tabTag.getUserrel().getFreeTagName()
					: "";
			RTStatus = (RTID == 0) ? 1 : 0;
		}

		@Override
		public boolean equals(Object o) {
			// Matches on RTID and FreeTagName only, ignoring Fromuid, status and sequence. This
			// side's FreeTagName must be non-null, since equals is called on it.
			boolean isEqual = false;
			if ((o != null) && o instanceof UserRel) {
				UserRel temp = (UserRel) o;
				isEqual = (RTID == temp.getRTID() && FreeTagName
						.equals(temp.getFreeTagName()));
			}
			return isEqual;

		}

		/**
		 * Leaves every field at its default, with FreeTagName null, so setters fill it afterwards.
		 */
		public UserRel() {
			super();
		}

		public int getRTURelID() {
			return RTURelID;
		}

		public int getRTID() {
			return RTID;
		}

		public String getFromuid() {
			return Fromuid;
		}

		public String getFreeTagName() {
			return FreeTagName;
		}

		public int getRTStatus() {
			return RTStatus;
		}

		public int getSeq() {
			return Seq;
		}

		public String getCreateTime() {
			return CreateTime;
		}

		public void setRTURelID(int rTURelID) {
			RTURelID = rTURelID;
		}

		public void setRTID(int rTID) {
			RTID = rTID;
		}

		public void setFromuid(String fromuid) {
			Fromuid = fromuid;
		}

		public void setFreeTagName(String freeTagName) {
			FreeTagName = freeTagName;
		}

		public void setRTStatus(int rTStatus) {
			RTStatus = rTStatus;
		}

		public void setSeq(int seq) {
			Seq = seq;
		}

		public void setCreateTime(String createTime) {
			CreateTime = createTime;
		}

	}
}
