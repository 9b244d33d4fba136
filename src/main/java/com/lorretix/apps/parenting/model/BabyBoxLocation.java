/*
 * Mutable holder for one location row: an int id plus province, city and area names, all empty by
 * default.
 */
package com.lorretix.apps.parenting.model;

public class BabyBoxLocation {
	public int _id;
	public String province = "";
	public String city = "";
	public String area = "";
}
