/*
 * Checks how three JsonUtils readers handle good, missing and broken input. parseCode yields -1
 * when there is no integer code, getOptString yields "" for a missing field or bad JSON, and
 * getNestedString URL-decodes the inner value.
 */
package com.zenvirix.carguard.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

	@Test
	public void parseCodeReadsNumberOrStringAndGivesMinusOneOtherwise() {
		assertEquals(100, JsonUtils.parseCode("{\"code\":100,\"msg\":\"ok\"}"));
		// A code sent as a string of digits counts like a number.
		assertEquals(101, JsonUtils.parseCode("{\"code\":\"101\"}"));
		assertEquals(-1, JsonUtils.parseCode("{\"msg\":\"no code\"}"));
		assertEquals(-1, JsonUtils.parseCode("not json"));
		assertEquals(-1, JsonUtils.parseCode(""));
		assertEquals(-1, JsonUtils.parseCode(null));
	}

	@Test
	public void parseCodeGivesMinusOneForACodeThatIsNoInteger() {
		// An empty, decimal or word code all give -1, the same value as no code at all.
		assertEquals(-1, JsonUtils.parseCode("{\"code\":\"\"}"));
		assertEquals(-1, JsonUtils.parseCode("{\"code\":\"1.5\"}"));
		assertEquals(-1, JsonUtils.parseCode("{\"code\":\"ok\"}"));
	}

	@Test
	public void getOptStringGivesTheFieldOrEmpty() {
		assertEquals("hello", JsonUtils.getOptString("{\"msg\":\"hello\"}", "msg"));
		assertEquals("", JsonUtils.getOptString("{\"code\":100}", "msg"));
		assertEquals("", JsonUtils.getOptString("{broken", "msg"));
		assertEquals("", JsonUtils.getOptString(null, "msg"));
	}

	@Test
	public void getNestedStringDecodesTheInnerValue() {
		String json = "{\"result\":{\"user_id\":\"7\",\"nick_name\":\"Car%20Owner\"}}";
		// %20 decodes to a space.
		assertEquals("Car Owner", JsonUtils.getNestedString(json, "result", "nick_name"));
		// An empty inner key reads the outer value itself, and '+' decodes to a space.
		assertEquals("a b", JsonUtils.getNestedString("{\"result\":\"a+b\"}", "result", ""));
		assertEquals("", JsonUtils.getNestedString(json, "result", "missing"));
		// Input that is not JSON gives "".
		assertEquals("", JsonUtils.getNestedString("oops", "result", "nick_name"));
	}
}
