package com.lorretix.apps.parenting.model;

/**
 * Each field holds an integer code whose meaning is listed beside it, and 0 is the normal or
 * default choice in every list, so a new instance reads as all normal.
 */
public class MamiInfo {

	/**
	 * 0-正常 1-甜，奶香味 2-不正常 3-小便味道大
	 */
	public int urine;

	/**
	 * 0-阴性 1-阳性
	 */
	public int urineTest;
	
	public int direction;//0-不关心  1-正前方 2-侧面

	/**
	 * 0-正常 1-较浅 2-较深 3-无
	 */
	public int line;

	/**
	 * 0-无 1-泛红肿胀 2-溃疡
	 */
	public int appearance;

	public int feeling;// 0-不痛 1-痛

	/**
	 * 0-湿润 1-干硬,玻璃样
	 */
	public int breast;

	/**
	 * 0-正常 1-有异味 2-有分泌物，颜色异常 3-发烧，乳腺下包块
	 */
	public int body;

	/**
	 * 0-正常 1-有异味 2-潮湿 3-其他
	 */
	public int navel;

	/**
	 * 0-未戳针 1-已戳针
	 */
	public int needle;

	/**
	 * 0-正常 1-刮伤 2-溃烂，颜色黄 3-发冷，不喝奶
	 */
	public int foot;

	/**
	 * 0-白，干净 1-黄 2-其他
	 */
	public int other;

	/**
	 * 0-正常 1-不正常
	 */
	public int color;
	
	/**
	 * 0 - 正常  1-鼻涕多 2-鼻涕多，有血丝 3-清除后不干净
	 */
	public int nose;
}
