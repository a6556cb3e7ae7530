/*
 * A shared static pair of animation ids that clear resets together to 1.
 */
package com.lantebex.app.helper;

/**
 * 待用的界面切换动画；1 表示没有
 */
public class AnimCommon {
	public static int in = 1;
	public static int out = 1;

	public static void clear() {
		in = 1;
		out = 1;
	}
}
