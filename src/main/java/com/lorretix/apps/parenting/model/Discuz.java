package com.lorretix.apps.parenting.model;

/**
 * A saved discussion, one row of the local my_discuz table; _id (from Base) is the row's _id.
 * last_response_ts is in unix seconds.
 */
public class Discuz extends Base {

	/**
	 * Kept at 1 so serialized copies stay readable across builds.
	 */
	private static final long serialVersionUID = 1L;

	public String title;
	public String author_name;
	public int response_count;
	public long last_response_ts;
}
