/*
 * Keeps sixteen unread-message counters for one card. getTotal adds them up, and toString writes
 * them as one JSON member keyed by cardid. Every counter has a setter, but c2, c3, c4, c6, c8 and
 * c11 have no getter. Those six can only be seen through getTotal or toString.
 */
package com.lantebex.app.entity;

/**
 * 一张会员卡的未读消息数 (c1..c16, one counter per kind of message, keyed by cardid).
 * toString() gives the member sent back to the server: "cardid":{"c1":n,...,"c16":n}.
 */
public class CheckMsgResp {
	/**
	 * Becomes the JSON key in toString; if it is null, StringBuilder writes the text null, giving
	 * the key "null".
	 */
	private String cardid;
	private int c1;
	private int c2;
	private int c3;
	private int c4;
	private int c5;
	private int c6;
	private int c7;
	private int c8;
	private int c9;
	private int c10;
	private int c11;
	private int c12;
	private int c13;
	private int c14;
	private int c15;
	private int c16;

	public CheckMsgResp() {
	}

	public String getCardid() {
		return cardid;
	}
	public void setCardid(String cardid) {
		this.cardid = cardid;
	}
	public int getC1() {
		return c1;
	}
	public void setC1(int c1) {
		this.c1 = c1;
	}
	public void setC2(int c2) {
		this.c2 = c2;
	}
	public void setC3(int c3) {
		this.c3 = c3;
	}
	public void setC4(int c4) {
		this.c4 = c4;
	}
	public int getC5() {
		return c5;
	}
	public void setC5(int c5) {
		this.c5 = c5;
	}
	public void setC6(int c6) {
		this.c6 = c6;
	}
	public int getC7() {
		return c7;
	}
	public void setC7(int c7) {
		this.c7 = c7;
	}
	public void setC8(int c8) {
		this.c8 = c8;
	}
	public int getC9() {
		return c9;
	}
	public void setC9(int c9) {
		this.c9 = c9;
	}
	public int getC10() {
		return c10;
	}
	public void setC10(int c10) {
		this.c10 = c10;
	}
	public void setC11(int c11) {
		this.c11 = c11;
	}
	public int getC12() {
		return c12;
	}
	public void setC12(int c12) {
		this.c12 = c12;
	}
	public int getC13() {
		return c13;
	}
	public void setC13(int c13) {
		this.c13 = c13;
	}
	public int getC14() {
		return c14;
	}
	public void setC14(int c14) {
		this.c14 = c14;
	}
	public int getC15() {
		return c15;
	}
	public void setC15(int c15) {
		this.c15 = c15;
	}
	public int getC16() {
		return c16;
	}
	public void setC16(int c16) {
		this.c16 = c16;
	}

	/**
	 * 未读消息总数: the sum of c1..c16.
	 */
	public int getTotal() {
		// A plain int sum; for example c1 = 2, c5 = 3 and the rest 0 gives 5.
		return c1 + c2 + c3 + c4 + c5 + c6 + c7 + c8 + c9 + c10 + c11 + c12 + c13 + c14 + c15 + c16;
	}

	/**
	 * One JSON member, as read by CheckMsgService: "cardid":{"c1":n,...,"c16":n}.
	 * Callers wrap it (or several joined with ",") in braces.
	 */
	@Override
	public String toString() {
		// Putting the fields into an array in order lets the loop name each one by its index plus
		// one, so c[0] is written as "c1" and c[15] as "c16".
		int[] c = { c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13, c14, c15, c16 };
		StringBuilder sb = new StringBuilder();
		sb.append('"').append(cardid).append("\":{");
		for (int i = 0; i < c.length; i++) {
			// Writes a comma before every member except the first, so there is no trailing comma.
			// For example, cardid "A7" with c1 = 2 and the rest 0 gives
			// "A7":{"c1":2,"c2":0,...,"c16":0}.
			if (i > 0) sb.append(',');
			sb.append("\"c").append(i + 1).append("\":").append(c[i]);
		}
		sb.append('}');
		return sb.toString();
	}
}
