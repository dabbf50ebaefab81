/*
 * Maps car records from JSON into serializable CarInfo objects, decoding every field through the
 * base class helper. parse fills the current object from a single JSON object passed as an
 * argument. parseCarList reads the result string stored by the json constructor and builds a new
 * CarInfo for each array element. The two paths fill slightly different fields: only parseCarList
 * sets carStr and isRecord, and only parse sets carBrandName.
 */
package com.zenvirix.carguard.model.car;

import com.zenvirix.carguard.model.BaseResponse2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serialization covers only the fields declared here. BaseResponse2 does not implement
 * Serializable, so the inherited code, msg and result are not written; on reading, its no-arg
 * constructor runs and they come back as 0, null and null.
 */
public class CarInfo extends BaseResponse2 implements Serializable{

	private String engineOilVolume;
	private String currentMileage;
	private String lastAppointmentDays;
	private String isDefault;
	private String appointmentTime;
	private String carbrandLogo;
	private String carName;
	private String carId;
	private String carModelId;
	private String carBrandName;
	private String carStr;
	private String isRecord;

	public CarInfo() {
	}

	public CarInfo(String json) {
		super(json);
	}


	/**
	 * Overwrites ten fields of this object and returns it, so calls can be chained as new
	 * CarInfo().parse(json). Only the JSONObject constructor can throw here, so on bad input
	 * nothing is assigned and the earlier values remain.
	 */
	public CarInfo parse(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			this.carId = decode(obj.optString("car_id"));
			this.carName = decode(obj.optString("car_name"));
			this.carbrandLogo = decode(obj.optString("carbrand_logo"));
			this.currentMileage = decode(obj.optString("current_mileage"));
			this.isDefault = decode(obj.optString("is_default"));
			this.lastAppointmentDays = decode(obj.optString("last_appointment_days"));
			carModelId = decode(obj.optString("car_model_id"));
			appointmentTime = decode(obj.optString("appointment_time"));
			this.engineOilVolume = decode(obj.optString("engine_oil_volume"));
			this.carBrandName = decode(obj.optString("car_brand_name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	public List<CarInfo> parseCarList() {
		List<CarInfo> list = null;
		// Code 100 parses the array, 101 yields an empty list, and any other code returns null.
		// Under code 100, a result that is not a valid array gives an empty list.
		if (100 == getCode()) {
			list = new ArrayList<>();
			try {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					CarInfo car = new CarInfo();
					car.engineOilVolume = decode(obj.optString("engine_oil_volume"));
					car.currentMileage = decode(obj.optString("current_mileage"));
					car.lastAppointmentDays = decode(obj.optString("last_appointment_days"));
					car.isDefault = decode(obj.optString("is_default"));
					car.appointmentTime = decode(obj.optString("appointment_time"));
					car.carStr = decode(obj.optString("car_str"));
					car.carbrandLogo = decode(obj.optString("carbrand_logo"));
					car.carModelId = decode(obj.optString("car_model_id"));
					car.carName = decode(obj.optString("car_name"));
					car.carId = decode(obj.optString("car_id"));
					car.isRecord = decode(obj.optString("is_record"));
					list.add(car);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (101 == getCode()) {
			list = new ArrayList<>();
		}

		return list;
	}

	public String getEngineOilVolume() {
		return engineOilVolume;
	}

	public String getCurrentMileage() {
		return currentMileage;
	}

	public String getLastAppointmentDays() {
		return lastAppointmentDays;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public String getAppointmentTime() {
		return appointmentTime;
	}

	public String getCarbrandLogo() {
		return carbrandLogo;
	}

	public String getCarName() {
		return carName;
	}

	public String getCarId() {
		return carId;
	}

	public String getCarModelId() {
		return carModelId;
	}

	public String getCarBrandName() {
		return carBrandName;
	}

	public String getIsRecord() {
		return isRecord;
	}

	/**
	 * Setters cover only some fields; isDefault, carbrandLogo, carStr and isRecord can be set only
	 * by parsing.
	 */
	public void setEngineOilVolume(String engineOilVolume) {
		this.engineOilVolume = engineOilVolume;
	}

	public void setCurrentMileage(String currentMileage) {
		this.currentMileage = currentMileage;
	}

	public void setLastAppointmentDays(String lastAppointmentDays) {
		this.lastAppointmentDays = lastAppointmentDays;
	}

	public void setAppointmentTime(String appointmentTime) {
		this.appointmentTime = appointmentTime;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public void setCarModelId(String carModelId) {
		this.carModelId = carModelId;
	}

	public void setCarBrandName(String carBrandName) {
		this.carBrandName = carBrandName;
	}
}
