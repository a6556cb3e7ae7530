/*
 * Sign-up data attached to an activity message: a join flag plus the nested activity record. Both
 * are Serializable so the enclosing message can travel as an extra.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 活动消息的报名信息 (JSON "msg_extinfo"). is_join "0"/"1"/"3".
 */
public class MsgExtinfo implements Serializable {
	private static final long serialVersionUID = 6238212421560025752L;

	private String is_join;
	private Info info;

	public String getIs_join() {
		return is_join;
	}
	public Info getInfo() {
		return info;
	}

	/**
	 * 活动 (JSON "info"). joinmembers is a number as text.
	 */
	public static class Info implements Serializable {
		private static final long serialVersionUID = 322963914294080461L;

		/**
		 * Getters only; joinmembers must be parsed before it can be used as a count.
		 */
		private String id;
		private String joinmembers;

		public String getId() {
			return id;
		}
		public String getJoinmembers() {
			return joinmembers;
		}
	}
}
