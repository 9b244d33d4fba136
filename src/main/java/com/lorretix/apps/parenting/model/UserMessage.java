/*
 * Turns one JSON object into a message record; each of four keys is copied only when present, with
 * surrounding whitespace trimmed, so absent keys leave empty strings.
 */
package com.lorretix.apps.parenting.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMessage extends Base {
	private static final String NICKNAME = "nickname";
	private static final String CONTENT = "content";
	private static final String CREATE_TIMESTAMP = "create_timestamp";
	private static final String USER_ENCODE_ID = "user_encode_id";
	
	private static final long serialVersionUID = -200605627528470366L;
	public String nickName = "";
	public String content = "";
	/**
	 * Holds the create_timestamp value as trimmed text; it is not converted to a number.
	 */
	public String createtime ="";
	public String userEncodeId="";
	/**
	 * Example: {"content":"  hi "} gives content "hi" and leaves the other three fields empty.
	 */
	public static UserMessage parse(JSONObject jsonObject) throws JSONException {
		UserMessage bean=new UserMessage();
		
		if(jsonObject.has(NICKNAME)){
			bean.nickName = jsonObject.getString(NICKNAME).trim();
		}
		if(jsonObject.has(CONTENT)){
			bean.content = jsonObject.getString(CONTENT).trim();
		}
		if(jsonObject.has(CREATE_TIMESTAMP)){
			bean.createtime = jsonObject.getString(CREATE_TIMESTAMP).trim();
		}
		if(jsonObject.has(USER_ENCODE_ID)){
			bean.userEncodeId = jsonObject.getString(USER_ENCODE_ID).trim();
		}
		return bean;
	}
}
