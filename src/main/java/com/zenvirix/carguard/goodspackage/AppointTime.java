/*
 * Describes one bookable appointment slot, holding an appointment time and a worker count as
 * strings, plus a note that callers set. Two parsers build lists of fresh instances from a JSON
 * array. parseList reads the inherited result without checking getCode(). parse reads the text it
 * is given, and PackageOrderDetail uses it for its timelist value.
 */
package com.zenvirix.carguard.goodspackage;

import android.text.TextUtils;

import com.zenvirix.carguard.model.BaseResponse2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointTime extends BaseResponse2 {

	/** 工人数量 */
	private String workerNum;
	/** 预约时间 */
	private String appointTime;
	/**
	 * Neither parser sets this field; it stays null until setNote is called.
	 */
	private String note;

	public AppointTime() {
		super();
	}

	public AppointTime(String requestResult) {
		super(requestResult);
	}

	/**
	 * A null or empty result gives null. Otherwise the list is returned even after a JSON error,
	 * keeping the slots added before the failure, since the catch only prints the trace.
	 */
	public List<AppointTime> parseList() {
		List<AppointTime> packageAppointmentTimeList = null;
		if (!TextUtils.isEmpty(result)) {
			packageAppointmentTimeList = new ArrayList<AppointTime>();
			try {
				JSONArray array = new JSONArray(result);
				for (int i = 0, length = array.length(); i < length; i++) {
					JSONObject obj = array.optJSONObject(i);
					AppointTime packageAppointmentTime = new AppointTime();
					packageAppointmentTime.appointTime = decode(obj
							.optString("appoint_time"));
					packageAppointmentTime.workerNum = decode(obj
							.optString("worker_num"));
					packageAppointmentTimeList.add(packageAppointmentTime);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return packageAppointmentTimeList;
	}

	/**
	 * Follows the same steps as parseList but works on the argument, so it can handle a nested
	 * array string taken out of a larger response.
	 */
	public List<AppointTime> parse(String info) {
		List<AppointTime> list = null;
		if (!TextUtils.isEmpty(info)) {
			list = new ArrayList<AppointTime>();
			try {
				JSONObject obj;
				JSONArray array = new JSONArray(info);
				for (int j = 0, y = array.length(); j < y; j++) {
					obj = array.optJSONObject(j);
					AppointTime ship = new AppointTime();
					ship.appointTime = decode(obj.optString("appoint_time"));
					ship.workerNum = decode(obj.optString("worker_num"));
					list.add(ship);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public String getWorkerNum() {
		return workerNum;
	}

	public String getAppointTime() {
		return appointTime;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}

}
