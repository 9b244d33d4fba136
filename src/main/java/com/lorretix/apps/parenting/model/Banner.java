/*
 * Builds a Banner from one JSON object. Each of the four fields is copied only when its key is
 * present.
 */
package com.lorretix.apps.parenting.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner extends Base {
    private static final long serialVersionUID = 1L;
    private static final String IMG_URL = "img_url";
    private static final String URL = "url";
    private static final String TOPIC_ID = "topic_id";
    private static final String SELECT_TYPE = "select_type";

    /**
     * A missing key keeps these defaults; a banner without select_type keeps selectType 0, which
     * is neither of the documented values.
     */
    public String imgUrl = "";
    public String url = "";
    public int topicId;
    /**
     * 1 opens the topic topicId, 2 opens url.
     */
    public int selectType;

    public static Banner parse(JSONObject jObject) throws JSONException {
        Banner banner = new Banner();
        if (jObject.has(IMG_URL)) {
            banner.imgUrl = jObject.getString(IMG_URL);
        }
        if (jObject.has(URL)) {
            banner.url = jObject.getString(URL);
        }
        if (jObject.has(TOPIC_ID)) {
            // has() checks only that the key is present; a present value that can't be read as an
            // int makes getInt throw JSONException, which parse passes on.
            banner.topicId = jObject.getInt(TOPIC_ID);
        }
        if (jObject.has(SELECT_TYPE)) {
            banner.selectType = jObject.getInt(SELECT_TYPE);
        }

        return banner;
    }
}
