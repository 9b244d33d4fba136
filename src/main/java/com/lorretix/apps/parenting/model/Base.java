/*
 * Serializable parent of several JSON models that gives each an int _id, which starts at 0.
 */
package com.lorretix.apps.parenting.model;

import java.io.Serializable;

public class Base implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public int _id = 0;
}
