/*
 * Builds an advertised entry holding a title and a topic id from a JSON object.
 */
package com.lorretix.apps.parenting.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Advertise extends Base {	
	
	private static final long serialVersionUID = -200605627528470366L;
	
	public Advertise() {
		
	}
	
	private static final String TITLE = "title";
	private static final String TOPIC_ID = "topic_id";
	
	public String topicId;
	public String title;
	/**
	 * parse never sets this field, so it keeps its value of 0.
	 */
	public int discuz_id = 0;
	
	/**
	 * Each key is read only when present. A missing title or topic_id leaves that field null, and
	 * a non-string value is stored as text.
	 */
	public static Advertise parse(JSONObject jsonObject) throws JSONException {		
		Advertise advertise = new Advertise();
		if (jsonObject.has(TITLE)) {
			advertise.title = jsonObject.getString(TITLE);
		}
		
		if (jsonObject.has(TOPIC_ID)) {
			advertise.topicId = jsonObject.getString(TOPIC_ID);
		}
		
		return advertise;
	}
}
