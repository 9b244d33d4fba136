/*
 * Fills a company record from a JSON object: two int ids, a name, an office, an introduction and
 * two service phone strings. Each field is read only when its key exists. Absent int keys
 * therefore leave 0, and absent string keys leave null. There is no other logic, so parse is the
 * only way fields get values from JSON.
 */
package com.lorretix.apps.parenting.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Company extends Base
{
	private static final long serialVersionUID = 1L;
	
	private static final String ID = "id";
	private static final String COMPANY_ID = "company_id";
	private static final String NAME = "name";
	private static final String OFFICE = "office";
	private static final String INTRODUCTION = "introduction";
	private static final String SERVICE_TEL = "service_tel";
	private static final String SERVICE_TEL_ORIG = "service_tel_orig";
	
	public Company() {
	}
	/**
	 * Both ids come from their own keys ("id" and "company_id") and are separate from the
	 * inherited _id, which parse leaves at 0.
	 */
	public int	id;
	public int	company_id;
	public String	name;
	public String	office;
	public	String introduction;
	public String	service_tel;
	public String	service_tel_orig;
	
	
	/**
	 * getInt accepts numeric strings, so "12" becomes 12. A present id such as "abc" throws
	 * JSONException, which abandons the whole parse and returns no partial object.
	 */
	public static Company parse(JSONObject jsonObject) throws JSONException {
		Company company = new Company();
		if (jsonObject.has(ID)) {
			company.id = jsonObject.getInt(ID);
		}
		
		if (jsonObject.has(COMPANY_ID)) {
			company.company_id = jsonObject.getInt(COMPANY_ID);
		}
		
		if (jsonObject.has(NAME)) {
			company.name = jsonObject.getString(NAME);
		}
		
		if (jsonObject.has(OFFICE)) {
			company.office = jsonObject.getString(OFFICE);
		}
		
		if (jsonObject.has(INTRODUCTION)) {
			company.introduction = jsonObject.getString(INTRODUCTION);
		}
		
		// Both phone fields are copied as given, with no formatting or validation.
		if (jsonObject.has(SERVICE_TEL)) {
			company.service_tel = jsonObject.getString(SERVICE_TEL);
		}
		
		if (jsonObject.has(SERVICE_TEL_ORIG)) {
			company.service_tel_orig = jsonObject.getString(SERVICE_TEL_ORIG);
		}

		
		return company;
	}
}
