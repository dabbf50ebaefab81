package com.albetia.hhbaseutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvirix.carguard.JobTestCase;
import com.zenvirix.carguard.api.JsonUtils;
import com.zenvirix.carguard.api.UserApi;
import com.zenvirix.carguard.model.comment.Region;
import com.zenvirix.carguard.model2.UserCenterInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The server's string codec as the models read the stand-in's answers. */
public class EncryptUtilsTest extends JobTestCase {

	@Test
	public void modelsDecodeWhatTheStandInEncodes() {
		String json = UserApi.getRegionList();
		assertTrue(json.contains("%E5%8C%97%E4%BA%AC"));
		List<String> names = new ArrayList<>();
		for (Region r : new Region(json).parseRegions()) {
			names.add(r.getRegionName());
		}
		assertTrue(names.contains("北京"));

		// Plus signs, percent signs and Chinese typed by the user come back as typed.
		String nick = "A+B 100% 小明";
		String saved = UserApi.editUserInfo(USER_ID, "1", nick);
		assertEquals(nick, JsonUtils.getNestedString(saved, "result", "edit_value"));
		assertEquals(nick, new UserCenterInfo(UserApi.getUserCenterInfo(USER_ID)).parse().getNickName());
	}

	@Test
	public void plainOrBrokenValuesStayAndEncryptIsTheInverse() {
		assertEquals("13800138000", EncryptUtils.decode("13800138000"));
		assertEquals("100%", EncryptUtils.decode("100%"));
		assertEquals("%zz", EncryptUtils.decode("%zz"));
		assertEquals("", EncryptUtils.decode(""));
		assertEquals("", EncryptUtils.decode(null));
		// A pay password is encrypted twice before it is sent.
		String pwd = "a+b %&=密";
		assertEquals(pwd, EncryptUtils.decode(EncryptUtils.decode(EncryptUtils.encrypt(EncryptUtils.encrypt(pwd)))));
	}
}
