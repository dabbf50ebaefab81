/*
 * Runs the app's API calls against an HTTP server on a free loopback port and checks what reached
 * it. The handler stores each request's method, URI, content type and body in fields and replies
 * with the current status and answer. hh.http.server points the calls at it for each test, and
 * stopServer stops it and clears the property. A test sets answer or status, makes the call, and
 * then reads the stored fields.
 */
package com.zenvirix.carguard.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.albetia.hhbaseutils.AppInfoUtils;
import com.sun.net.httpserver.HttpServer;
import com.zenvirix.carguard.base.login.WeChatApi;
import com.zenvirix.carguard.utils.MessageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The api classes against a loopback server that hh.http.server points them at. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	private HttpServer server;
	/**
	 * Written on the server's handler thread and read on the test thread once the call returns.
	 */
	private volatile String method, uri, type, body;
	/**
	 * Read at each request, so a test can change the reply between calls.
	 */
	private volatile int status = 200;
	private volatile String answer = "";

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			method = ex.getRequestMethod();
			uri = ex.getRequestURI().toString();
			type = ex.getRequestHeaders().getFirst("Content-Type");
			body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(status, out.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(out);
			}
		});
		server.start();
		System.setProperty("hh.http.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
		System.clearProperty("hh.http.server");
	}

	@Test
	public void formPostReachesTheMappedPathWithTheVersion() throws Exception {
		answer = "{\"code\":100,\"msg\":\"OK\",\"result\":{\"comment_count\":\"2\"}}";
		assertEquals(answer, UserApi.getHomeInfo("1", "1008", "7"));
		assertEquals("POST", method);
		// The mapped path keeps the API's host name as its first segment, so this one server
		// answers every host.
		assertEquals("/api.example/i/goods/homeinfo", uri);
		assertTrue(type.startsWith("application/x-www-form-urlencoded"));
		String version = AppInfoUtils.getVersionName(RuntimeEnvironment.getApplication());
		// form() puts the fields in a TreeMap, so the string is in key order whatever order they
		// were sent; v is the app's version name.
		assertEquals("{city_id=1, device_type=1, model_id=1008, user_id=7, v=" + version + "}", form(body).toString());

		// Text the user typed travels as UTF-8.
		LoginApi.thirdPartyLogin("1", "cid", "", "小明 A+B&C", "k");
		// form() URL-decodes as UTF-8, so this passes only if the space, plus, ampersand and
		// Chinese were escaped and arrive intact.
		assertEquals("小明 A+B&C", form(body).get("thirdparty_nickname"));
	}

	@Test
	public void getKeepsItsQueryOnTheMappedPath() {
		answer = "{\"openid\":\"o1\"}";
		assertEquals(answer, WeChatApi.getUserInfo("tok", "o1"));
		assertEquals("GET", method);
		// A GET keeps its query on the mapped path instead of sending a body.
		assertEquals("/api.weixin.qq.com/sns/userinfo?access_token=tok&openid=o1", uri);
	}

	@Test
	public void uploadsGoAsMultipartWithEachFileUnderItsField() throws Exception {
		File head = File.createTempFile("head", ".png");
		Files.write(head.toPath(), "PNGDATA".getBytes(StandardCharsets.UTF_8));
		answer = "{\"code\":100,\"msg\":\"Profile picture saved\",\"result\":{\"edit_value\":\"x\"}}";
		UserApi.editUserInfo("7", "0", head.getPath());
		assertEquals("/api.example/i/user/singleedituserinfo", uri);
		assertTrue(type.startsWith("multipart/form-data"));
		// With modify_type "0" the path is sent as a file part named user_head with the file's own
		// name.
		assertTrue(body.contains("name=\"user_head\"; filename=\"" + head.getName() + "\""));
		assertTrue(body.contains("PNGDATA"));
		assertTrue(body.contains("name=\"modify_type\"") && body.contains("name=\"v\""));
	}

	@Test
	public void callerGetsTheErrorCodeOrMinusOneWithoutAnAnswer() {
		answer = "{\"code\":102,\"msg\":\"Wrong or expired verification code\",\"result\":\"\"}";
		String json = LoginApi.login("13800138000", "000000", "");
		// An error code in a 200 answer reaches the caller as a normal body.
		assertEquals(102, JsonUtils.parseCode(json));
		assertEquals("Wrong or expired verification code", MessageUtils.getMessage(json));

		// A broken body reaches the caller as it is; an HTTP error or no server gives "".
		answer = "<html>busy</html>";
		assertEquals(answer, LoginApi.getSystemSetting());
		status = 500;
		answer = "{\"code\":100}";
		// The 500 status yields "" even though the body is valid JSON.
		assertEquals("", LoginApi.getSystemSetting());
		server.stop(0);
		String none = LoginApi.getSystemSetting();
		assertEquals("", none);
		// With the server stopped there is no answer, and parseCode of "" is -1.
		assertEquals(-1, JsonUtils.parseCode(none));
	}

	private static Map<String, String> form(String body) throws Exception {
		Map<String, String> map = new TreeMap<>();
		// Splitting at the first '=' keeps '=' inside values, and a pair without one maps to "";
		// an empty body gives one entry, "" to "".
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			map.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read gives -1 at the end of the stream, which ends the loop.
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
