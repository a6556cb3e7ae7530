package com.lantebex.app.entity;

/**
 * 彩之云用户 (JSON "coloruser"); only stored and read back as a whole.
 */
public class ColorUser {
}
