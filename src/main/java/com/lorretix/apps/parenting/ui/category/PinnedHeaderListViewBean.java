package com.lorretix.apps.parenting.ui.category;

/**
 * One row of a PinnedHeaderListViewArrayAdapter; item holds the row's object (a TopicGroup for
 * the topic circles).
 */
public class PinnedHeaderListViewBean {

    public Object item;
}
