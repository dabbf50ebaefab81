/*
 * Checks how the response models read server JSON: null, empty or non-JSON text leaves code -1 and
 * an empty result string, and valid JSON keeps `result` as its raw JSON text. The tests then check
 * that a car list is built only from a code-100 answer, and that a login answer whose coupon is
 * JSON null still parses.
 */
package com.zenvirix.carguard.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvirix.carguard.model.car.CarInfo;
import com.zenvirix.carguard.model.user.home.UserHomeInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseResponse2Test {

	@Test
	public void emptyOrInvalidJsonGivesCodeMinusOneAndEmptyResult() {
		// Each input, whether null, empty or an HTML body, must give the same fallback of code -1
		// and an empty result string.
		for (String json : new String[] {null, "", "<html>"}) {
			CarInfo response = new CarInfo(json);
			assertEquals(-1, response.getCode());
			assertEquals("", response.result);
		}
		CarInfo ok = new CarInfo("{\"code\":100,\"msg\":\"ok\",\"result\":[{\"car_id\":\"1\"}]}");
		assertEquals(100, ok.getCode());
		// `result` holds the array as raw JSON text rather than parsed objects, so list parsing
		// happens later in parseCarList.
		assertEquals("[{\"car_id\":\"1\"}]", ok.result);
	}

	@Test
	public void carListParsesDecodedEntriesOnlyForCode100() {
		String json = "{\"code\":100,\"msg\":\"\",\"result\":["
				+ "{\"car_id\":\"3\",\"car_name\":\"Golf%202018\",\"is_default\":\"1\"},"
				+ "{\"car_id\":\"4\",\"car_name\":\"Civic\",\"is_default\":\"0\"}]}";
		List<CarInfo> cars = new CarInfo(json).parseCarList();
		assertEquals(2, cars.size());
		assertEquals("3", cars.get(0).getCarId());
		// "Golf%202018" comes back as "Golf 2018": car_name is URL-decoded while the list is
		// parsed.
		assertEquals("Golf 2018", cars.get(0).getCarName());
		assertEquals("0", cars.get(1).getIsDefault());

		// Code 101 with an empty result gives an empty list, while code 103 with no result gives
		// null, so callers must handle both.
		assertTrue(new CarInfo("{\"code\":101,\"msg\":\"\",\"result\":\"\"}").parseCarList().isEmpty());
		assertNull(new CarInfo("{\"code\":103,\"msg\":\"error\"}").parseCarList());
	}

	@Test
	public void loginAnswerWithoutACouponParsesWithNoCoupon() {
		UserHomeInfo info = new UserHomeInfo("{\"code\":100,\"msg\":\"Signed in\",\"result\":"
				+ "{\"user_model\":{\"user_id\":\"7\"},\"coupon_model\":null}}").parse();
		assertEquals("7", info.getUserModel().getUserId());
		// A JSON null coupon_model gives a null coupon model, not an empty one.
		assertNull(info.getCouponModel());
	}
}
