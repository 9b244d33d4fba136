/*
 * Bare holder of five int-coded observations about the baby. It has no methods, so callers assign
 * and read the fields directly.
 */
package com.lorretix.apps.parenting.model;

public class BabyInfo {

	/**
	 * 宝宝的心跳
	 */
	public int heart;
	/**
	 * 宝宝的位置
	 */
	public int position;
	
	/**
	 * 宝宝胎动的感受
	 */
	public int feeling;
	
	/**
	 * 最近一次时间
	 */
	public int time;
	
	/**
	 * b超信息
	 */
	public int ultraSound;
}
