/*
 * Converts one JSON object into a reply record through the static parse method, copying each of
 * seven keys only when present. Missing keys leave 0 for id and both timestamps and empty strings
 * otherwise; strings are not trimmed.
 */
package com.lorretix.apps.parenting.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 月嫂对外留言
 * 
 */
public class YuesaoReply extends Base {

    private static final String CREATE_TS = "create_ts";
    private static final String USER_ID = "user_id";
    private static final String CONTENT = "content";
    private static final String NURSE_ID = "nurse_id";
    private static final String ID = "id";
    private static final String NICKNAME = "nickname";
    private static final String UPDATE_TS = "update_ts";
    
    private static final long serialVersionUID = 1L;

    public int id = 0;
    /**
     * nurse_id and user_id are kept as strings while id is an int.
     */
    public String nurse_id = "";
    public String content = "";
    public String user_id = "";
    public String nickname = "";
    /**
     * Both timestamps are read with getLong, so values beyond the int range fit.
     */
    public long create_ts = 0;
    public long update_ts = 0;

    /**
     * Each has check is independent of the others, e.g. {"id":5} yields id 5 with every other
     * field at its default.
     */
    public static YuesaoReply parse(JSONObject jsonObject) throws JSONException {
        YuesaoReply bean = new YuesaoReply();

        if (jsonObject.has(NURSE_ID)) {
            bean.nurse_id = jsonObject.getString(NURSE_ID);
        }
        if (jsonObject.has(ID)) {
            bean.id = jsonObject.getInt(ID);
        }
        if (jsonObject.has(CONTENT)) {
            bean.content = jsonObject.getString(CONTENT);
        }
        if (jsonObject.has(NICKNAME)) {
            bean.nickname = jsonObject.getString(NICKNAME);
        }
        if (jsonObject.has(USER_ID)) {
            bean.user_id = jsonObject.getString(USER_ID);
        }
        if (jsonObject.has(CREATE_TS)) {
            bean.create_ts = jsonObject.getLong(CREATE_TS);
        }
        if (jsonObject.has(UPDATE_TS)) {
            bean.update_ts = jsonObject.getLong(UPDATE_TS);
        }
        return bean;
    }
}
