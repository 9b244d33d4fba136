/*
 * Static client for the app's server. Each public method builds a form of name/value pairs, posts
 * it through LorretixHttp.post, parses the reply as a JSON object and packs the outcome into a
 * fresh DataResult. The server's status goes into result.status and its message into
 * result.message, and a method-specific payload goes into result.data, mostly only on status 0.
 * Caught exceptions map to local statuses 1 to 5 with a user-facing message, and for server,
 * encoding and parse failures result.error also gets the params, the exception and the raw reply.
 * postDiscuz and postDiscuzForDoctor share their reply handling through postTopic.
 */
package com.lorretix.apps.parenting.ctr;

import android.util.Base64;
import android.util.Log;

import com.lorretix.apps.parenting.exception.ServerException;
import com.lorretix.apps.parenting.model.AppInfo;
import com.lorretix.apps.parenting.model.UserDiscuzCountList;
import com.lorretix.apps.parenting.model.UserMessageListBean;
import com.lorretix.apps.parenting.net.LorretixHttp;
import com.lorretix.apps.parenting.util.DataResult;
import com.lorretix.apps.parenting.util.ExceptionUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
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

public class LorretixController extends BaseController {

    /**
     * Host shared by every endpoint constant below; changing it moves all calls.
     */
    private final static String BASE_URL = "http://mapi.parenting-app.example";

    /**
     * Each path serves one method: get_user_discuz_count getUserDiscuzCountList,
     * get_recommend_apps getRecommendAppList, get_session_list toNotice, upload_photo postPhoto,
     * the two discuz paths postDiscuz and postDiscuzForDoctor, upload_statistics uploadStatistics,
     * login login.
     */
    private final static String get_user_discuz_count = BASE_URL + "/user/get_user_discuz_count.php";
    private final static String get_recommend_apps = BASE_URL + "/app/get_recommend_apps.php";
    private final static String get_session_list = BASE_URL + "/message/get_session_list.php";
    private final static String upload_photo = BASE_URL + "/discuz/upload_photo.php";
    private final static String post_discuz = BASE_URL + "/discuz/post_discuz.php";
    private final static String post_doctor_discuz = BASE_URL + "/discuz/post_doctor_discuz.php";
    /**
     * Inside the login method the name login still means this field, because Java keeps method
     * names and field names apart.
     */
    private final static String login = BASE_URL + "/user/login.php";
    private final static String upload_statistics = BASE_URL + "/stat/upload_statistics.php";

    /**
     * A null userEncodeId asks for the counts of the user signed in with loginString.
     */
    public static DataResult getUserDiscuzCountList(String userEncodeId, String loginString) {
        // A fresh DataResult per call, so calls share no state.
        DataResult result = new DataResult();
        // Stays null unless status is 0 and user_discuz_count is present; in every other case data
        // is left untouched.
        UserDiscuzCountList countList = null;

        String content = null;
        ArrayList<NameValuePair> paramenter = new ArrayList<NameValuePair>();
        paramenter.add(new BasicNameValuePair("user_encode_id", userEncodeId));
        paramenter.add(new BasicNameValuePair("login_string", loginString));
        try {
            content = LorretixHttp.post(get_user_discuz_count, paramenter);
            // A reply that is not a JSON object throws JSONException here and ends as status 5.
            JSONObject json = new JSONObject(content);
            if (json.has("status")) {
                int status = json.getInt("status");
                // The server's status is stored unchanged, so codes it sends share this field with
                // the local codes 1 to 5 set below.
                result.status = status;
                if (status == 0) {
                    if (json.has("user_discuz_count")) {
                        JSONObject item = json.getJSONObject("user_discuz_count");
                        countList = UserDiscuzCountList.parse(item);
                        result.data = countList;
                    }
                }
                // Read for any status, so a rejection still carries the server's text.
                if (json.has("message")) {
                    result.message = json.getString("message");
                }
            }
        } catch (ConnectException e) {
            // ConnectException is a subclass of IOException, so this clause must come before the
            // IOException one. A refused connection lands here as status 1, while a read timeout
            // (SocketTimeoutException) is not a ConnectException and falls through to status 4.
            Log.e(TAG, e.toString(), e);
            result.message = "亲,您的网络不给力啊";
            result.status = 1;
        } catch (ServerException e) {
            Log.e(TAG, e.toString(), e);
            // For server, encoding and parse failures, result.error joins the request params, the
            // exception text and the raw reply; content is still null if the post itself threw.
            result.message = "服务器处理错误";
            result.error = ExceptionUtil.printParams(paramenter).append(ExceptionUtil.printException(e)).append(content)
                    .toString();
            result.status = 2;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.toString(), e);
            // UnsupportedEncodingException is also an IOException, which is why this clause must
            // come before that one.
            result.message = "无法识别的编码";
            result.error = ExceptionUtil.printParams(paramenter).append(ExceptionUtil.printException(e)).append(content)
                    .toString();
            result.status = 3;
        } catch (IOException e) {
            // Network failures carry only the user message and no error detail.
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
     * Posts an empty form; on status 0 with an apps array, data is the list of parsed AppInfo
     * entries.
     */
    public static DataResult getRecommendAppList() {
        DataResult result = new DataResult();
        ArrayList<AppInfo> appList = new ArrayList<AppInfo>();

        String content = null;
        ArrayList<NameValuePair> paramenter = new ArrayList<NameValuePair>();
        try {
            // The parameter list stays empty but is still echoed into result.error on failures.
            content = LorretixHttp.post(get_recommend_apps, paramenter);
            JSONObject json = new JSONObject(content);
            if (json.has("status")) {
                int status = json.getInt("status");
                result.status = status;
                if (status == 0) {
                    if (json.has("apps")) {
                        JSONArray jsonArray = json.getJSONArray("apps");
                        // If an entry fails to parse, the loop is left before data is set, so a
                        // status-5 result carries no partial list.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            appList.add(AppInfo.parse(jsonArray.getJSONObject(i)));
                        }
                        // Set only when apps is present, so a status-0 reply without it leaves
                        // data unset, unlike getBannerList, which always attaches its list.
                        result.data = appList;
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
            // Same message as status 1; only the code tells a failed connect from other I/O
            // errors.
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
     * The conversations of the signed-in user, each with its count of unread messages.
     */
    public static DataResult toNotice(String loginString, String start, String limit) {
        DataResult result = new DataResult();
        ArrayList<UserMessageListBean> messageList = new ArrayList<UserMessageListBean>();

        String content = null;
        ArrayList<NameValuePair> paramenter = new ArrayList<NameValuePair>();
        paramenter.add(new BasicNameValuePair("login_string", loginString));
        // start and limit are passed on as the caller gives them; the method does no paging
        // arithmetic itself.
        paramenter.add(new BasicNameValuePair("start", start));
        paramenter.add(new BasicNameValuePair("limit", limit));
        try {
            content = LorretixHttp.post(get_session_list, paramenter);
            JSONObject json = new JSONObject(content);
            if (json.has("status")) {
                int status = json.getInt("status");
                // totalSize is only touched on status 0, so other statuses leave it as
                // constructed.
                result.status = status;
                if (status == 0) {
                    if (json.has("total_count")) {
                        result.totalSize = json.getInt("total_count");
                    } else {
                        // Without total_count the total reads as unbounded, so any count of loaded
                        // items compared against it stays smaller, e.g. 20 < 2147483647.
                        result.totalSize = Integer.MAX_VALUE;
                    }
                    if (json.has("sessions")) {
                        JSONArray jsonArray = json.getJSONArray("sessions");
                        JSONObject item = null;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // An element that is not a JSON object throws here and turns the whole
                            // result into status 5.
                            item = jsonArray.getJSONObject(i);
                            // Every array element becomes a bean, even one with none of the keys;
                            // each field is filled only when its key is present and otherwise
                            // keeps the bean's default.
                            UserMessageListBean bean = new UserMessageListBean();
                            if (item.has("nickname")) {
                                bean.nickname = item.getString("nickname");
                            }
                            if (item.has("last_ts")) {
                                bean.last_ts = item.getString("last_ts");
                            }
                            if (item.has("content")) {
                                bean.content = item.getString("content");
                            }
                            if (item.has("user_encode_id")) {
                                bean.user_encode_id = item.getString("user_encode_id");
                            }
                            if (item.has("user_avatar")) {
                                bean.user_avatar = item.getString("user_avatar");
                            }
                            if (item.has("unread_count")) {
                                // unread_count is read as an int; a value that cannot be read as
                                // one throws JSONException.
                                bean.unread_count = item.getInt("unread_count");
                            }
                            messageList.add(bean);
                        }
                        // Attached only after all sessions are parsed, and only when sessions is
                        // present.
                        result.data = messageList;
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
     * Sends the picture at path (Base64 in the form field "photo"); on status 0, data is the
     * Integer photo id that postDiscuz takes.
     */
    public static DataResult postPhoto(String loginString, String description, String path) {
        DataResult result = new DataResult();

        String content = null;
        ArrayList<NameValuePair> paramenter = new ArrayList<NameValuePair>();
        paramenter.add(new BasicNameValuePair("login_string", loginString));
        // The photo field is added last, after the file has been read.
        paramenter.add(new BasicNameValuePair("description", description));
        try {
            // A missing or unreadable file raises FileNotFoundException, which is an IOException,
            // so it returns status 4 with the network message.
            FileInputStream in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The file is copied in 8192-byte chunks until read returns -1, so the whole picture
            // is held in memory before encoding.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            // NO_WRAP produces one line without newline characters; Base64 grows the data by 4/3,
            // so a 3,000,000-byte picture is sent as 4,000,000 characters.
            paramenter.add(new BasicNameValuePair("photo", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)));
            content = LorretixHttp.post(upload_photo, paramenter);
            JSONObject json = new JSONObject(content);
            if (json.has("status")) {
                int status = json.getInt("status");
                result.status = status;
                if (status == 0) {
                    if (json.has("photo_id")) {
                        // Boxed so callers can cast data back to Integer; a missing photo_id
                        // leaves data unset even on status 0.
                        result.data = Integer.valueOf(json.getInt("photo_id"));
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
     * A photoId of 0 posts the topic without a picture.
     */
    public static DataResult postDiscuz(String loginString, int groupId, String title, String content, int photoId,
            String birthday) {
        // Every value is sent as text: groupId and photoId go through String.valueOf, e.g. photoId
        // 0 becomes "0".
        ArrayList<NameValuePair> paramenter = new ArrayList<NameValuePair>();
        paramenter.add(new BasicNameValuePair("login_string", loginString));
        paramenter.add(new BasicNameValuePair("group_id", String.valueOf(groupId)));
        paramenter.add(new BasicNameValuePair("title", title));
        paramenter.add(new BasicNameValuePair("content", content));
        paramenter.add(new BasicNameValuePair("photo_id", String.valueOf(photoId)));
        paramenter.add(new BasicNameValuePair("birthday", birthday));
        // Reply parsing and the exception mapping are left to postTopic.
        return postTopic(post_discuz, paramenter);
    }

    /**
     * Same form as postDiscuz plus doctor_name, posted to the doctor endpoint; results are handled
     * by the shared postTopic.
     */
    public static DataResult postDiscuzForDoctor(String loginString, int groupId, String title, String content,
            int photoId, String birthday, String doctorName) {
        ArrayList<NameValuePair> paramenter = new ArrayList<NameValuePair>();
        paramenter.add(new BasicNameValuePair("login_string", loginString));
        paramenter.add(new BasicNameValuePair("group_id", String.valueOf(groupId)));
        paramenter.add(new BasicNameValuePair("title", title));
        paramenter.add(new BasicNameValuePair("content", content));
        paramenter.add(new BasicNameValuePair("photo_id", String.valueOf(photoId)));
        paramenter.add(new BasicNameValuePair("birthday", birthday));
        paramenter.add(new BasicNameValuePair("doctor_name", doctorName));
        return postTopic(post_doctor_discuz, paramenter);
    }

    /**
     * Posts a topic's params to url; data is true on status 0.
     */
    private static DataResult postTopic(String url, ArrayList<NameValuePair> paramenter) {
        DataResult result = new DataResult();

        // Raw reply text, kept so that failures can include it in result.error.
        String rep = null;
        try {
            // url picks the endpoint; paramenter is sent as given and echoed into result.error on
            // failures.
            rep = LorretixHttp.post(url, paramenter);
            JSONObject json = new JSONObject(rep);
            if (json.has("status")) {
                int status = json.getInt("status");
                result.status = status;
                // Unlike the fetch methods, data is set for any server status: true for 0, false
                // otherwise. It stays unset when status is missing or an exception is caught.
                if (status == 0) {
                    result.data = true;
                } else {
                    result.data = false;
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

    /**
     * On status 0, data is a HashMap<String, String> with "login_string", "nickname",
     * "user_encode_id" and, when the server gives it, "head".
     */
    public static DataResult login(String username, String password) {
        DataResult result = new DataResult();
        // Filled only on status 0, and attached to data only after all required fields are read.
        HashMap<String, String> user = new HashMap<String, String>();

        String content = null;
        ArrayList<NameValuePair> paramenter = new ArrayList<NameValuePair>();
        // Both credentials go out as plain form fields, and they are part of the params echoed
        // into result.error on failures.
        paramenter.add(new BasicNameValuePair("username", username));
        paramenter.add(new BasicNameValuePair("password", password));
        try {
            content = LorretixHttp.post(login, paramenter);
            JSONObject json = new JSONObject(content);
            if (json.has("status")) {
                int status = json.getInt("status");
                result.status = status;
                if (status == 0) {
                    // login_string, nickname and user_encode_id are required. If one is missing,
                    // getString throws, the status 0 already stored is overwritten with 5, and
                    // data is never set.
                    user.put("login_string", json.getString("login_string"));
                    user.put("nickname", json.getString("nickname"));
                    user.put("user_encode_id", json.getString("user_encode_id"));
                    // head is optional and is simply absent from the map when the server does not
                    // send it.
                    if (json.has("head")) {
                        user.put("head", json.getString("head"));
                    }
                    result.data = user;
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
     * Sends the events BBStatisticsUtil recorded; status 0 when the server took them.
     */
    public static DataResult uploadStatistics(String data) {
        // No data is set; callers learn the outcome from status and message alone.
        DataResult result = new DataResult();

        String content = null;
        ArrayList<NameValuePair> paramenter = new ArrayList<NameValuePair>();
        // The whole payload travels in a single form field named data.
        paramenter.add(new BasicNameValuePair("data", data));
        try {
            content = LorretixHttp.post(upload_statistics, paramenter);
            JSONObject json = new JSONObject(content);
            if (json.has("status")) {
                int status = json.getInt("status");
                // Copied for any value, so 0 means accepted; only the server's own message is
                // added, none locally.
                result.status = status;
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
}
