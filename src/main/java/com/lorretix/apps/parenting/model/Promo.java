/*
 * Builds a promotion entry from a JSON object by copying each of five string keys into a matching
 * public field after trimming surrounding whitespace; a key the object lacks leaves its field at
 * the empty-string default.
 */
package com.lorretix.apps.parenting.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Promo extends Base {
    private static final long serialVersionUID = -200605627528470366L;

    /**
     * Every field starts as an empty string, so a key missing from the JSON leaves the field empty
     * rather than null.
     */
    public String description = "";
    public String title = "";
    public String topicId = "";
    public String imgUrl = "";
    public String url = "";

    private static final String DESCRIPTION = "description";
    private static final String TITLE = "title";
    private static final String TOPIC_ID = "topic_id";
    private static final String IMAGE_URL = "image_url";
    private static final String URL = "url";
    

    public static Promo parse(JSONObject object) throws  JSONException{
        Promo promo = new Promo();
        // Each key is checked with has first, so a missing key is skipped instead of making
        // getString throw a JSONException.
        if (object.has(DESCRIPTION)) {
        	promo.description = object.getString(DESCRIPTION).trim();
        }
        if (object.has(TITLE)) {
             promo.title = object.getString(TITLE).trim();
        }
        if (object.has(TOPIC_ID)) {
             promo.topicId = object.getString(TOPIC_ID).trim();
        }
        if (object.has(IMAGE_URL)) {
        	promo.imgUrl = object.getString(IMAGE_URL).trim();
        }
        if (object.has(URL)) {
        	promo.url = object.getString(URL).trim();
        }
        return promo;
    }


}
