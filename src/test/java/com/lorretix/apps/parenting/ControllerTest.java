/*
 * Checks how the controllers turn HTTP outcomes into DataResult: status 1 when no server answers,
 * 2 for an HTTP error, 5 for a body that is not JSON, and the server's own status and message for
 * app errors. Most tests go through ApiServer as a proxy. One test runs its own HttpServer and
 * points the JVM's http proxy properties at it, so the reply code and body can be set for each
 * call and the decoded request body inspected. tearDown stops both servers.
 */
package com.lorretix.apps.parenting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorretix.apps.parenting.ctr.HospitalController;
import com.lorretix.apps.parenting.ctr.LorretixController;
import com.lorretix.apps.parenting.ctr.YuesaoController;
import com.lorretix.apps.parenting.model.Yuesao;
import com.lorretix.apps.parenting.model.YuesaoReply;
import com.lorretix.apps.parenting.net.LorretixHttp;
import com.lorretix.apps.parenting.server.ApiServer;
import com.lorretix.apps.parenting.util.DataResult;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

    private HttpServer own;
    /**
     * These fields are volatile because the HttpServer handler writes and reads them on its own
     * thread while the test thread sets and checks them.
     */
    private volatile int code;
    private volatile String reply;
    private volatile String lastBody;

    @After
    public void tearDown() {
        ApiServer.stop();
        if (own != null) {
            own.stop(0);
        }
    }

    @Test
    public void serverDownGivesStatus1() throws Exception {
        // The server is started and stopped at once, so each call below finds nothing answering
        // and must report status 1 with the same message.
        ApiServer.startAsProxy();
        ApiServer.stop();
        for (DataResult r : new DataResult[] { YuesaoController.getNurses(1, null),
                LorretixController.login("mama", "123456"), HospitalController.getBannerList("201306", "1") }) {
            assertEquals(1, r.status);
            assertEquals("亲,您的网络不给力啊", r.message);
        }
    }

    @Test
    public void httpErrorGivesStatus2AndBadJsonStatus5WithParamsAndLocationGoesAlong() throws Exception {
        own = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        own.createContext("/", ex -> {
            // The body is URL-decoded so the asserts can look for plain "name=value" text.
            lastBody = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                    StandardCharsets.UTF_8);
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        own.start();
        // The controllers' requests reach this server through the standard http proxy properties,
        // set to its port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(own.getAddress().getPort()));

        code = 500;
        reply = "oops";
        DataResult nurses = YuesaoController.getNurses(2, null);
        DataResult login = LorretixController.login("mama", "123456");
        DataResult banners = HospitalController.getBannerList("201306", "1");
        for (DataResult r : new DataResult[] { nurses, login, banners }) {
            assertEquals(2, r.status);
            assertEquals("服务器处理错误", r.message);
        }
        // The params are copied into error, and getNurses(2) sends offset=20: pages hold 20
        // nurses, so page n starts at (n - 1) × 20.
        assertTrue(nurses.error, nurses.error.contains("offset=20"));
        assertTrue(login.error, login.error.contains("username=mama"));
        assertTrue(banners.error, banners.error.contains("birthday=201306"));

        code = 200;
        reply = "<html>not json</html>";
        nurses = YuesaoController.getNurses(2, null);
        login = LorretixController.login("mama", "123456");
        banners = HospitalController.getBannerList("201306", "1");
        for (DataResult r : new DataResult[] { nurses, login, banners }) {
            assertEquals(5, r.status);
            assertEquals("数据解析失败,请重试", r.message);
            // For a parse failure, error also carries the raw reply, so the bad body can be seen.
            assertTrue(r.error, r.error.contains(reply));
        }
        assertTrue(nurses.error, nurses.error.contains("offset=20"));
        assertTrue(login.error, login.error.contains("password=123456"));
        assertTrue(banners.error, banners.error.contains("app_id=1"));

        // After setLocation, requests carry the coordinates in their form, as the next call shows.
        LorretixHttp.setLocation(31.25, 121.5);
        YuesaoController.getNurses(1, null);
        assertTrue(lastBody, lastBody.contains("latitude=31.25") && lastBody.contains("longitude=121.5"));
    }

    @Test
    public void appErrorsKeepTheServersStatusAndMessage() throws Exception {
        ApiServer.startAsProxy();
        DataResult login = LorretixController.login("mama", "wrong");
        assertEquals(901, login.status);
        assertEquals("用户名或密码错误", login.message);

        DataResult notice = LorretixController.toNotice("no-such-login", "0", "100");
        assertEquals(904, notice.status);
        assertEquals("请先登录", notice.message);

        assertEquals(902, YuesaoController.getNursesDetail(999).status);
        assertEquals(902, YuesaoController.getCompany(999).status);

        DataResult comment = YuesaoController.setNurseDiscuss("nobody", "好", "5");
        assertEquals(904, comment.status);
        // A rejected comment keeps the server's status and leaves data false.
        assertEquals(false, comment.data);
    }

    @Test
    public void chineseFormParamsRoundTrip() throws Exception {
        ApiServer.startAsProxy();
        // The text mixes Chinese with &, = and %, all of which must be encoded in the form to come
        // back unchanged.
        String text = "陈阿姨很细心 & 专业=满分 100%";
        DataResult posted = YuesaoController.setNurseDiscuss("u7c1a9e", text, "5");
        assertEquals(0, posted.status);

        @SuppressWarnings("unchecked")
        List<YuesaoReply> replies = (List<YuesaoReply>) YuesaoController.getYuesaoReplayList(1, 5).data;
        assertEquals(1, replies.size());
        assertEquals(text, replies.get(0).content);
        assertEquals("小鱼妈妈", replies.get(0).nickname);
    }

    @Test
    public void secondPageOfNursesStartsAtOffset20() throws Exception {
        ApiServer.startAsProxy();
        DataResult page = YuesaoController.getNurses(2, null);
        assertEquals(0, page.status);
        // With 20 per page, page 2 of 24 nurses holds the last 4, with ids 21 to 24.
        assertEquals(24, page.totalSize);
        @SuppressWarnings("unchecked")
        List<Yuesao> nurses = (List<Yuesao>) page.data;
        assertEquals(4, nurses.size());
        assertEquals(21, nurses.get(0).id);
        assertEquals(24, nurses.get(3).id);
    }
}
