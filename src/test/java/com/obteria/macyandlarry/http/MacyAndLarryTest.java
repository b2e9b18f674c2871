package com.obteria.macyandlarry.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.StudentInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.renlavik.eduxin.liaoning.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * The legacy client against a server on loopback port 80: the invoker always builds
 * Init.SERVICEIP + ":80" + path, so the server takes port 80 on its own loopback address.
 */
@RunWith(RobolectricTestRunner.class)
public class MacyAndLarryTest {

    private static final String HOST = "127.0.0.3";

    private HttpServer server;
    private Context context;
    private String method;
    private String path;
    /**
     * decode refills this on every request, so it holds only the latest request's fields.
     */
    private final Map<String, String> params = new HashMap<String, String>();
    /**
     * Each test must assign this before calling the client, because the handler encodes it for
     * every request.
     */
    private String reply;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress(HOST, 80), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            // POST parameters come from the form body and anything else from the raw query. Both
            // go through the same URL decoding.
            decode("POST".equals(method) ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : query);
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        Init.SERVICEIP = "http://" + HOST;
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Init's hosts are process-wide: back to the settings' for the test classes after this one
        Init.SERVICEIP = null;
        Init.SERVICE_CHANGELIANJIE_IP = null;
        // With both hosts nulled, getInstance refills them from the string resources, as
        // initReadsMissingHostsFromTheSettings checks.
        Init.getInstance();
    }

    @Test
    public void fetchGroupListPostsTheSignedFormAndParsesTheGroups() throws Exception {
        User me = new User();
        // The stored user's type 9 is what the client sends as user_type.
        me.setType("9");
        ProcessUtil.addUser(context, me);
        reply = "{\"groups\":[{\"id\":7,\"name\":\"三年二班\",\"save\":\"1\",\"group_type\":\"SG\",\"school_id\":\"21\","
                + "\"members\":[{\"profile\":{\"id\":\"501\",\"real_name\":\"李老师\",\"school_id\":\"21\"}}]}]}";

        Group<FriendGroup> groups = MacyAndLarry.getInstance(context)
                .fetchGroupList(context, "ZhangSan", "p@ss", "dev-42", "0", "21");

        assertEquals("POST", method);
        assertEquals("/group/joinedGroups", path);
        assertEquals("ZhangSan", params.get("user_name"));
        assertEquals("ZhangSan", params.get("parent_name"));
        // The device type is always 2 here, and it appears again inside the signature.
        assertEquals("2", params.get("device_type"));
        assertEquals("dev-42", params.get("device_identifier"));
        assertEquals("0", params.get("only_new"));
        assertEquals("9", params.get("user_type"));
        assertEquals("21", params.get("school_id"));
        String time = params.get("time");
        // A 13-digit time is a millisecond timestamp, and the signature must contain it exactly as
        // sent.
        assertTrue(time, time.matches("\\d{13}"));
        // Recomputes the signature as the SHA-1 hex of: the user name in lower case, the SHA-1 hex
        // of the password, device type 2, the device id and the time, each followed by an
        // underscore. The result is compared with the sent value.
        String expected = sha1("zhangsan_" + sha1("p@ss") + "_2_dev-42_" + time + "_");
        assertEquals(expected, params.get("security_sign"));

        assertEquals(1, groups.size());
        FriendGroup g = groups.get(0);
        // The numeric id 7 comes back as the text "7", and group_type fills getUserType.
        assertEquals("7", g.getGroupId());
        assertEquals("三年二班", g.getGroupName());
        assertEquals("SG", g.getUserType());
        assertEquals("李老师", g.getFriends().get(0).getRealName());
    }

    /** The legacy parser builds a StudentDetailedInfo; the invoker hands it out as a StudentInfo. */
    @Test
    public void studentDetailInfoIsAGetWithTheQueryJsonAndComesBackAsStudentInfo() throws Exception {
        reply = "{\"result\":2,\"rtnArray\":[{\"student\":{\"studentNumber\":\"S001\"},\"studyStage\":{\"studyStageCode\":\"3\"}},"
                + "{\"student\":{\"studentNumber\":\"S002\"},\"studyStage\":{\"studyStageCode\":\"4\"}}]}";

        // The host is passed in directly, and the path below is appended to it.
        StudentInfo info = MacyAndLarry.getInstance(context).invokerStudentDetailInfo("http://" + HOST, "parent01");

        assertEquals("GET", method);
        assertEquals("/sso/interface/queryStudent.jsp", path);
        // The whole query travels as one data parameter that holds a JSON object.
        JSONObject data = new JSONObject(params.get("data"));
        assertEquals("parent01", data.getString("parentAccount"));
        assertEquals("detailByParent", data.getString("queryType"));
        assertEquals(2, info.getResult());
        // Index 1 is the second rtnArray entry, so list order follows the reply.
        assertEquals("S002", info.getStudentNumbers().get(1));
        assertEquals("4", info.getStudyStageCode().get(1));
    }

    /** Init fills a missing host from the settings and keeps one already set. */
    @Test
    public void initReadsMissingHostsFromTheSettings() {
        Init.SERVICEIP = null;
        Init.SERVICE_CHANGELIANJIE_IP = null;
        Init.getInstance();
        assertEquals(context.getString(R.string.server_api_host), Init.SERVICEIP);
        assertEquals(context.getString(R.string.server_changlianjie_host), Init.SERVICE_CHANGELIANJIE_IP);

        // A host that is already set is kept, while the other one, still null, is filled from the
        // settings.
        Init.SERVICEIP = "http://api.school.example";
        Init.SERVICE_CHANGELIANJIE_IP = null;
        Init.getInstance();
        assertEquals("http://api.school.example", Init.SERVICEIP);
        assertEquals(context.getString(R.string.server_changlianjie_host), Init.SERVICE_CHANGELIANJIE_IP);
    }

    private void decode(String form) throws java.io.UnsupportedEncodingException {
        params.clear();
        // A null form, as for a GET without a query, leaves params empty.
        for (String pair : form == null ? new String[0] : form.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits, so a SHA-1 gives 40 characters.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
