/*
 * Holds one question with three answer strings, all null until a caller sets them.
 */
package com.lorretix.apps.parenting.model;

public class ForecastInfo {
	public String question;
	public String ansFir;
	public String ansSec;
	public String ansThi;
}
