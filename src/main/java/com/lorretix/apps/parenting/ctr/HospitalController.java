/*
 * Fetches the banner list for a birthday and app id from the server and returns it in a
 * DataResult. The reply's status and message are copied as sent. Local failures are mapped to
 * statuses 1 to 5, and for statuses 2, 3 and 5 result.error holds the params, the exception and
 * the raw reply.
 */
package com.lorretix.apps.parenting.ctr;

import android.util.Log;

import com.lorretix.apps.parenting.exception.ServerException;
import com.lorretix.apps.parenting.model.Banner;
import com.lorretix.apps.parenting.net.LorretixHttp;
import com.lorretix.apps.parenting.util.DataResult;
import com.lorretix.apps.parenting.util.ExceptionUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalController extends BaseController {

    /**
     * Host that the endpoint path below is appended to.
     */
    private final static String BASE_URL = "http://mapi.parenting-app.example";

    private final static String get_banner_list = BASE_URL + "/hospital/get_banner_list.php";

    /**
     * On status 0, data is the list of banners for the app, empty when the server sends none.
     */
    public static DataResult getBannerList(String birthday, String appId) {
        DataResult result = new DataResult();
        // Created before the request and attached to data ahead of the loop, which is why data is
        // an empty list when banners is absent.
        ArrayList<Banner> bannerList = new ArrayList<Banner>();

        String content = null;
        ArrayList<NameValuePair> paramenter = new ArrayList<NameValuePair>();
        paramenter.add(new BasicNameValuePair("birthday", birthday));
        paramenter.add(new BasicNameValuePair("app_id", appId));
        try {
            content = LorretixHttp.post(get_banner_list, paramenter);
            JSONObject json = new JSONObject(content);
            // A reply without status leaves result exactly as DataResult was constructed.
            if (json.has("status")) {
                int status = json.getInt("status");
                result.status = status;
                if (status == 0) {
                    result.data = bannerList;
                    if (json.has("banners")) {
                        JSONArray jsonArray = json.getJSONArray("banners");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A parse failure here jumps to the JSONException clause: status
                            // becomes 5, yet data still refers to the list and holds the banners
                            // read before the bad one, e.g. two if the third fails.
                            bannerList.add(Banner.parse(jsonArray.getJSONObject(i)));
                        }
                    }
                }
                // Message is read for any server status, so a non-zero status can carry the
                // server's explanation.
                if (json.has("message")) {
                    result.message = json.getString("message");
                }
            }
        } catch (ConnectException e) {
            // ConnectException is an IOException and must be caught before the IOException clause;
            // it gets status 1 even though its message matches status 4.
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
