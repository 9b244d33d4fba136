/*
 * Turns a JSON object into an app listing entry with a title, description, image path and link.
 * Every field starts as an empty string, so a missing key yields "" rather than null.
 */
package com.lorretix.apps.parenting.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo extends Base {
    private static final long serialVersionUID = 1L;
    private static final String TITLE = "title";
    private static final String DESC = "desc";
    private static final String IMGPATH = "img";
    private static final String URL = "url";

    public String title = "";
    public String desc = "";
    public String imgPath = "";
    public String url = "";

    /**
     * Each key is read only after has confirms it is present. getString converts numbers or
     * booleans to text, so an "img" value of 5 becomes "5".
     */
    public static AppInfo parse(JSONObject jObject) throws JSONException {
        AppInfo appInfo = new AppInfo();
        if (jObject.has(TITLE)) {
            appInfo.title = jObject.getString(TITLE);
        }
        if (jObject.has(DESC)) {
            appInfo.desc = jObject.getString(DESC);
        }
        if (jObject.has(IMGPATH)) {
            appInfo.imgPath = jObject.getString(IMGPATH);
        }
        if (jObject.has(URL)) {
            appInfo.url = jObject.getString(URL);
        }
        
        return appInfo;
    }
}
