/*
 * Builds a promotional photo entry from a JSON object by copying five string keys, including
 * mateid, into public fields exactly as given, with no trimming.
 */
package com.lorretix.apps.parenting.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoPhoto extends Base {
	private static final long serialVersionUID = -200605627528470366L;

	/**
	 * These fields have no default, so any key absent from the JSON leaves its field null rather
	 * than empty.
	 */
	public String photo;
	public String topicId;
	public String url;
	public String mateId;
	public String category;

	private static final String PHOTO = "photo";
	private static final String TOPIC_ID = "topic_id";
	private static final String URL = "url";
	private static final String MATE_ID = "mateid";
	private static final String CATEGORY = "category";

	public static PromoPhoto parse(JSONObject object) throws JSONException {
		PromoPhoto promoPhoto = new PromoPhoto();
		// Checking has before each getString skips missing keys instead of failing the whole parse
		// with a JSONException.
		if (object.has(PHOTO)) {
			promoPhoto.photo = object.getString(PHOTO);
		}
		if (object.has(TOPIC_ID)) {
			promoPhoto.topicId = object.getString(TOPIC_ID);
		}
		if (object.has(URL)) {
			promoPhoto.url = object.getString(URL);
		}
		if (object.has(MATE_ID)) {
			promoPhoto.mateId = object.getString(MATE_ID);
		}
		if (object.has(CATEGORY)) {
			promoPhoto.category = object.getString(CATEGORY);
		}
		return promoPhoto;
	}
}
