/*
 * Reads a doctor's name, title and topic count from JSON. Missing keys keep the defaults of "" and
 * 0, so callers never see null for these fields.
 */
package com.lorretix.apps.parenting.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Doctor extends Base {

	private static final long serialVersionUID = -200605627528470366L;

	public Doctor() {
	}

	private static final String NAME = "name";
	private static final String TITLE = "title";
	private static final String TOPIC_COUNT = "topic_count";
	public String name = "";
	public String title = "";
	public int topic_count = 0;

	/**
	 * The two strings are trimmed, so a title of "  Chief  " is stored as "Chief". The count is
	 * read with getInt, which fails the parse if the value is not numeric.
	 */
	public static Doctor parse(JSONObject jsonObject) throws JSONException {
		Doctor doctor = new Doctor();
		if (jsonObject.has(NAME)) {
			doctor.name = jsonObject.getString(NAME).trim();
		}

		if (jsonObject.has(TITLE)) {
			doctor.title = jsonObject.getString(TITLE).trim();
		}

		if (jsonObject.has(TOPIC_COUNT)) {
			doctor.topic_count = jsonObject.getInt(TOPIC_COUNT);
		}

		return doctor;
	}
}
