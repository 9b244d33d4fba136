package com.lorretix.apps.parenting.model;

/**
 * A topic circle from the local topic_group table; group_id is the id posts are sent to.
 */
public class TopicGroup extends Base {

	private static final long serialVersionUID = 1L;

	/**
	 * Not the same as _id, which is only the local row key.
	 */
	public int group_id;
	public String name;
}
