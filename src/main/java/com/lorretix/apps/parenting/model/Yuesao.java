/*
 * Converts one JSON object into a Yuesao record through the static parse method, which checks each
 * of sixteen keys and copies only those present. Absent keys leave the defaults: zero for ints,
 * empty strings for text, and an empty skill map. Values are stored untrimmed. Several fields read
 * keys under other names, such as home from hometown and imagePath from profile_img.
 */
package com.lorretix.apps.parenting.model;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Yuesao extends Base {

    private static final String ID = "id";
    private static final String AYI_CREDIT_ID = "ayi_credit_id";
    private static final String AGE = "age";
    private static final String HOMETOWN = "hometown";
    private static final String EXPERIENCE = "experience";
    private static final String COMPANY_ID = "company_id";
    private static final String NAME = "name";
    private static final String SALARY = "salary";
    private static final String LOCATION = "location";
    private static final String DEGREE = "degree";
    private static final String INTRODUCTION = "introduction";
    private static final String SKILL = "skill";
    private static final String AGENT_FEE_FREE = "agent_fee_free";
    private static final String EXPERT_IN = "expert_in";
    private static final String PROFILE_IMG = "profile_img";
    private static final String GENDER = "gender";

    private static final long serialVersionUID = 3391531396623858948L;

    public int id;
    /**
     * Filled from ayi_credit_id, not from a key named after the field.
     */
    public int creditId;
    public int age;// 年龄
    public String home = "";// 家乡
    public String experience = "";// 工作经验
    public int companyId;// 公司
    public String name = "";// 姓名
    public String salary = "";// 工资
    /**
     * parse never sets title, so it keeps its empty default after parsing.
     */
    public String title = "";
    /**
     * Filled from the profile_img key.
     */
    public String imagePath = "";
    public String location = "";// 地址
    public String degree = "";// 等级
    public String introduction = "";// 介绍
    /**
     * Maps each skill name to its level text; parse adds one entry per array element, and a
     * repeated name keeps the later value.
     */
    public HashMap<String, String> skill = new HashMap<String, String>();// 技能
    /**
     * Read as an int from agent_fee_free; stays 0 when the key is absent.
     */
    public int agentFee;// 免中介费
    public String expertIn = "";// 擅长
    public String gender = "";

    /**
     * Any present key whose value the matching getter cannot read throws JSONException out of
     * parse, so the partly filled bean is never returned.
     */
    public static Yuesao parse(JSONObject jsonObject) throws JSONException {
        Yuesao bean = new Yuesao();

        if (jsonObject.has(ID)) {
            bean.id = jsonObject.getInt(ID);
        }
        if (jsonObject.has(AYI_CREDIT_ID)) {
            bean.creditId = jsonObject.getInt(AYI_CREDIT_ID);
        }
        if (jsonObject.has(AGE)) {
            bean.age = jsonObject.getInt(AGE);
        }

        if (jsonObject.has(HOMETOWN)) {
            bean.home = jsonObject.getString(HOMETOWN);
        }
        if (jsonObject.has(EXPERIENCE)) {
            bean.experience = jsonObject.getString(EXPERIENCE);
        }
        if (jsonObject.has(COMPANY_ID)) {
            bean.companyId = jsonObject.getInt(COMPANY_ID);
        }
        if (jsonObject.has(NAME)) {
            bean.name = jsonObject.getString(NAME);
        }
        if (jsonObject.has(SALARY)) {
            bean.salary = jsonObject.getString(SALARY);
        }
        if (jsonObject.has(LOCATION)) {
            bean.location = jsonObject.getString(LOCATION);
        }
        if (jsonObject.has(DEGREE)) {
            bean.degree = jsonObject.getString(DEGREE);
        }
        if (jsonObject.has(INTRODUCTION)) {
            bean.introduction = jsonObject.getString(INTRODUCTION);
        }
        if (jsonObject.has(SKILL)) {
            // skill entries are {"k": name, "v": level} pairs
            JSONArray jsonArray = jsonObject.getJSONArray(SKILL);
            // Iterates by index over the array; an empty array leaves skill empty.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject skillEntry = jsonArray.getJSONObject(i);
                // getString throws when k or v is missing, so one malformed entry aborts the whole
                // parse; e.g. [{"k":"a","v":"1"},{"k":"a","v":"2"}] leaves a mapped to 2.
                bean.skill.put(skillEntry.getString("k"), skillEntry.getString("v"));
            }
        }
        if (jsonObject.has(AGENT_FEE_FREE)) {
            bean.agentFee = jsonObject.getInt(AGENT_FEE_FREE);
        }
        if (jsonObject.has(EXPERT_IN)) {
            bean.expertIn = jsonObject.getString(EXPERT_IN);
        }
        if (jsonObject.has(PROFILE_IMG)) {
            bean.imagePath = jsonObject.getString(PROFILE_IMG);
        }
        if (jsonObject.has(GENDER)) {
            bean.gender = jsonObject.getString(GENDER);
        }

        return bean;
    }

}
