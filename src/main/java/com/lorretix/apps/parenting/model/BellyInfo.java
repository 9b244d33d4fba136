/*
 * Bare holder of three int codes describing the belly, set and read directly by callers.
 */
package com.lorretix.apps.parenting.model;

public class BellyInfo {

	/**
	 * 大小
	 */
	public int size;
	/**
	 * 形状
	 */
	public int shape;
	/**
	 * 位置
	 */
	public int position;
}
