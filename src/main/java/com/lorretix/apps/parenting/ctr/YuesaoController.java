/*
 * Wraps five calls to one remote nurse service as static methods that each return a DataResult.
 * Every method builds form parameters, posts them through LorretixHttp.post, parses the reply as a
 * JSON object and copies its status and message into the result. A list, object or boolean goes
 * into data only when the server status is 0. Any exception is caught and mapped to a local status
 * from 1 to 5 plus a user-facing message, so callers never see an exception and read the status
 * instead. The methods share only the URL constants and keep no state, so calls may come in any
 * order.
 */
package com.lorretix.apps.parenting.ctr;

import android.util.Log;

import com.lorretix.apps.parenting.exception.ServerException;
import com.lorretix.apps.parenting.model.Company;
import com.lorretix.apps.parenting.model.Yuesao;
import com.lorretix.apps.parenting.model.YuesaoReply;
import com.lorretix.apps.parenting.net.LorretixHttp;
import com.lorretix.apps.parenting.util.DataResult;
import com.lorretix.apps.parenting.util.ExceptionUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs no instance: every member is static, and each method builds its own parameter list and
 * result.
 */
public class YuesaoController extends BaseController {

    /**
     * Each endpoint is this base plus a path, so changing the host here moves all five calls
     * together.
     */
    private final static String BASE_URL = "http://mapi.parenting-app.example";

    /**
     * Both the paged list and the single-nurse detail post to this URL; only the parameters they
     * send differ.
     */
    private final static String get_nurses = BASE_URL + "/nurse/get_nurses.php";
    private final static String get_nurse_discuss = BASE_URL + "/nurse/get_nurse_discuss.php";
    private final static String get_company = BASE_URL + "/nurse/get_company.php";
    private final static String set_nurse_discuss = BASE_URL + "/nurse/set_nurse_discuss.php";

    /**
     * Returns one page of nurses, with 20 per page. For example, pageNo 3 gives offset (3-1)*20 =
     * 40 and length 20, and pageNo 1 gives offset 0. A pageNo of 0 or less gives a negative
     * offset, which is sent as is.
     */
    public static DataResult getNurses(int pageNo, HashMap<String, String> params) {
        DataResult result = new DataResult();
        ArrayList<Yuesao> yuesaoList = new ArrayList<Yuesao>();

        String content = null;
        ArrayList<NameValuePair> paramenter = new ArrayList<NameValuePair>();
        paramenter.add(new BasicNameValuePair("offset", String.valueOf(((pageNo - 1) * 20))));
        paramenter.add(new BasicNameValuePair("length", String.valueOf(20)));
        // Extra filters are appended after offset and length. A key named offset or length adds a
        // second pair rather than replacing the first, and a null map adds nothing.
        if (params != null) {
            for (String name : params.keySet()) {
                paramenter.add(new BasicNameValuePair(name, params.get(name)));
            }
        }
        try {
            // content stays null if the post throws, so an error text built below then carries no
            // reply body.
            content = LorretixHttp.post(get_nurses, paramenter);
            JSONObject json = new JSONObject(content);
            // With no status key the result keeps the status, message and data that DataResult
            // starts with, and no error is raised.
            if (json.has("status")) {
                int status = json.getInt("status");
                result.status = status;
                // A nonzero server status is copied unchanged, so it can clash with the local
                // codes 1 to 5 set in the catch blocks.
                if (status == 0) {
                    if (json.has("total_count")) {
                        result.totalSize = json.getInt("total_count");
                    } else {
                        // With no total count the total becomes the largest int, so a check of
                        // loaded items against totalSize never reports the last page.
                        result.totalSize = Integer.MAX_VALUE;
                    }
                    // data is set only when the nurses array exists. An empty array still sets
                    // data to an empty list, while a missing key leaves data as DataResult starts
                    // it.
                    if (json.has("nurses")) {
                        JSONArray jsonArray = json.getJSONArray("nurses");
                        JSONObject item = null;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            item = jsonArray.getJSONObject(i);
                            yuesaoList.add(Yuesao.parse(item));
                        }
                        result.data = yuesaoList;
                    }
                }
                if (json.has("message")) {
                    result.message = json.getString("message");
                }
            }
        } catch (ConnectException e) {
            Log.e(TAG, e.toString(), e);
            result.message = "亲,您的网络不给力啊";
            result.status = 1;
        } catch (ServerException e) {
            Log.e(TAG, e.toString(), e);
            result.message = "服务器处理错误";
            // Only the server, encoding and parse failures attach error text: the sent parameters,
            // then the exception, then the raw reply. The two network cases set just a message.
            result.error = ExceptionUtil.printParams(paramenter).append(ExceptionUtil.printException(e)).append(content)
                    .toString();
            result.status = 2;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.toString(), e);
            result.message = "无法识别的编码";
            result.error = ExceptionUtil.printParams(paramenter).append(ExceptionUtil.printException(e)).append(content)
                    .toString();
            result.status = 3;
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
            result.message = "亲,您的网络不给力啊";
            result.status = 4;
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
            result.message = "数据解析失败,请重试";
            result.error = ExceptionUtil.printParams(paramenter).append(ExceptionUtil.printException(e)).append(content)
                    .toString();
            result.status = 5;
        }
        return result;
    }

    /**
     * Pages through the reviews of the nurse with the given id, using the same 20-per-page offset
     * as getNurses. Items come from the nurse_discuss array and are built with YuesaoReply.parse.
     */
    public static DataResult getYuesaoReplayList(int pageNo, int id) {
        DataResult result = new DataResult();
        ArrayList<YuesaoReply> replyList = new ArrayList<YuesaoReply>();

        String content = null;
        ArrayList<NameValuePair> paramenter = new ArrayList<NameValuePair>();
        paramenter.add(new BasicNameValuePair("offset", String.valueOf(((pageNo - 1) * 20))));
        paramenter.add(new BasicNameValuePair("length", String.valueOf(20)));
        paramenter.add(new BasicNameValuePair("id", String.valueOf(id)));
        try {
            content = LorretixHttp.post(get_nurse_discuss, paramenter);
            JSONObject json = new JSONObject(content);
            if (json.has("status")) {
                int status = json.getInt("status");
                result.status = status;
                if (status == 0) {
                    // A missing total_count again becomes the largest int, as in getNurses.
                    if (json.has("total_count")) {
                        result.totalSize = json.getInt("total_count");
                    } else {
                        result.totalSize = Integer.MAX_VALUE;
                    }
                    // data is left unset when the key is absent, and an empty array yields an
                    // empty list.
                    if (json.has("nurse_discuss")) {
                        JSONArray jsonArray = json.getJSONArray("nurse_discuss");
                        JSONObject item = null;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            item = jsonArray.getJSONObject(i);
                            replyList.add(YuesaoReply.parse(item));
                        }
                        result.data = replyList;
                    }
                }
                if (json.has("message")) {
                    result.message = json.getString("message");
                }
            }
        } catch (ConnectException e) {
            Log.e(TAG, e.toString(), e);
            result.message = "亲,您的网络不给力啊";
            result.status = 1;
        } catch (ServerException e) {
            Log.e(TAG, e.toString(), e);
            result.message = "服务器处理错误";
            result.error = ExceptionUtil.printParams(paramenter).append(ExceptionUtil.printException(e)).append(content)
                    .toString();
            result.status = 2;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.toString(), e);
            result.message = "无法识别的编码";
            result.error = ExceptionUtil.printParams(paramenter).append(ExceptionUtil.printException(e)).append(content)
                    .toString();
            result.status = 3;
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
            result.message = "亲,您的网络不给力啊";
            result.status = 4;
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
            result.message = "数据解析失败,请重试";
            result.error = ExceptionUtil.printParams(paramenter).append(ExceptionUtil.printException(e)).append(content)
                    .toString();
            result.status = 5;
        }
        return result;
    }

    /**
     * Sends only the id, with no offset or length, to the same URL as the list call. Here nurses
     * is read as a single object.
     */
    public static DataResult getNursesDetail(int id) {
        DataResult result = new DataResult();
        Yuesao yuesao = null;
        String content = null;
        ArrayList<NameValuePair> paramenter = new ArrayList<NameValuePair>();
        paramenter.add(new BasicNameValuePair("id", String.valueOf(id)));
        try {
            content = LorretixHttp.post(get_nurses, paramenter);
            JSONObject json = new JSONObject(content);
            if (json.has("status")) {
                int status = json.getInt("status");
                result.status = status;
                if (status == 0) {
                    // If nurses comes back as an array, getJSONObject throws JSONException and the
                    // result ends with status 5.
                    if (json.has("nurses")) {
                        JSONObject item = json.getJSONObject("nurses");
                        yuesao = Yuesao.parse(item);
                        result.data = yuesao;
                    }
                }
                if (json.has("message")) {
                    result.message = json.getString("message");
                }
            }
        } catch (ConnectException e) {
            Log.e(TAG, e.toString(), e);
            result.message = "亲,您的网络不给力啊";
            result.status = 1;
        } catch (ServerException e) {
            Log.e(TAG, e.toString(), e);
            result.message = "服务器处理错误";
            result.error = ExceptionUtil.printParams(paramenter).append(ExceptionUtil.printException(e)).append(content)
                    .toString();
            result.status = 2;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.toString(), e);
            result.message = "无法识别的编码";
            result.error = ExceptionUtil.printParams(paramenter).append(ExceptionUtil.printException(e)).append(content)
                    .toString();
            result.status = 3;
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
            result.message = "亲,您的网络不给力啊";
            result.status = 4;
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
            result.message = "数据解析失败,请重试";
            result.error = ExceptionUtil.printParams(paramenter).append(ExceptionUtil.printException(e)).append(content)
                    .toString();
            result.status = 5;
        }
        return result;
    }

    /**
     * Fetches one company by id. When the status is 0 and a company object is present, data holds
     * the Company that Company.parse builds.
     */
    public static DataResult getCompany(int id) {
        DataResult result = new DataResult();
        Company yuesaoCompany = null;

        String content = null;
        ArrayList<NameValuePair> paramenter = new ArrayList<NameValuePair>();
        paramenter.add(new BasicNameValuePair("id", String.valueOf(id)));
        try {
            content = LorretixHttp.post(get_company, paramenter);
            JSONObject json = new JSONObject(content);
            if (json.has("status")) {
                int status = json.getInt("status");
                result.status = status;
                if (status == 0) {
                    // Without a company key, a status 0 result carries no data, so callers should
                    // check data as well as status.
                    if (json.has("company")) {
                        JSONObject item = json.getJSONObject("company");
                        yuesaoCompany = Company.parse(item);
                        result.data = yuesaoCompany;
                    }
                }
                if (json.has("message")) {
                    result.message = json.getString("message");
                }
            }
        } catch (ConnectException e) {
            Log.e(TAG, e.toString(), e);
            result.message = "亲,您的网络不给力啊";
            result.status = 1;
        } catch (ServerException e) {
            Log.e(TAG, e.toString(), e);
            result.message = "服务器处理错误";
            result.error = ExceptionUtil.printParams(paramenter).append(ExceptionUtil.printException(e)).append(content)
                    .toString();
            result.status = 2;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.toString(), e);
            result.message = "无法识别的编码";
            result.error = ExceptionUtil.printParams(paramenter).append(ExceptionUtil.printException(e)).append(content)
                    .toString();
            result.status = 3;
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
            result.message = "亲,您的网络不给力啊";
            result.status = 4;
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
            result.message = "数据解析失败,请重试";
            result.error = ExceptionUtil.printParams(paramenter).append(ExceptionUtil.printException(e)).append(content)
                    .toString();
            result.status = 5;
        }
        return result;
    }

    /**
     * Posts a review by user_id about nurse_id. The parameter named content is the review text, so
     * the raw reply is kept in rep instead.
     */
    public static DataResult setNurseDiscuss(String user_id, String content, String nurse_id) {
        DataResult result = new DataResult();

        String rep = null;
        ArrayList<NameValuePair> paramenter = new ArrayList<NameValuePair>();
        // The three values are passed through without checks, so any of them may be null or empty.
        paramenter.add(new BasicNameValuePair("user_id", user_id));
        paramenter.add(new BasicNameValuePair("content", content));
        paramenter.add(new BasicNameValuePair("nurse_id", nurse_id));
        try {
            rep = LorretixHttp.post(set_nurse_discuss, paramenter);
            JSONObject lorretix = new JSONObject(rep);
            if (lorretix.has("status")) {
                int status = lorretix.getInt("status");
                result.status = status;
                // data is a Boolean that is true only for server status 0. It stays unset if the
                // reply has no status key or if an exception occurs.
                if (status == 0) {
                    result.data = true;
                } else {
                    result.data = false;
                }

                if (lorretix.has("message")) {
                    result.message = lorretix.getString("message");
                }
            }
        } catch (ConnectException e) {
            Log.e(TAG, e.toString(), e);
            result.message = "亲,您的网络不给力啊";
            result.status = 1;
        } catch (ServerException e) {
            Log.e(TAG, e.toString(), e);
            result.message = "服务器处理错误";
            result.error = ExceptionUtil.printParams(paramenter).append(ExceptionUtil.printException(e)).append(rep)
                    .toString();
            result.status = 2;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.toString(), e);
            result.message = "无法识别的编码";
            result.error = ExceptionUtil.printParams(paramenter).append(ExceptionUtil.printException(e)).append(rep)
                    .toString();
            result.status = 3;
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
            result.message = "亲,您的网络不给力啊";
            result.status = 4;
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
            result.message = "数据解析失败,请重试";
            result.error = ExceptionUtil.printParams(paramenter).append(ExceptionUtil.printException(e)).append(rep)
                    .toString();
            result.status = 5;
        }
        return result;
    }
}
