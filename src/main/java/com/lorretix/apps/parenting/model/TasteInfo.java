package com.lorretix.apps.parenting.model;

/**
 * Each field is an integer code, with meanings listed beside it; 0 is the default.
 */
public class TasteInfo {
	
	/**
	 * 0-宝宝不爱吃 1-味蕾开始发达，爱尝试 2-味蕾成熟宝宝爱挑食
	 */
	public int taste;
	
	/**
	 * 0-看到什么就什么 1-开始喜欢多元化的食物 2-喜欢先点，后拿 3-看到了只是看着
	 */
	public int reaction;

}
