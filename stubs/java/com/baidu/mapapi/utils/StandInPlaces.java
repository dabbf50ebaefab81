// Not an SDK class: the data behind the Baidu location and geocoding stand-ins. The device position
// is the system property baidu.location ("lat,lng", bd09ll; default central Beijing); the places come
// from the table stubs/places.txt (another file with the system property baidu.places), read from the
// working directory, which is the project root under Maven and for the start command.
package com.baidu.mapapi.utils;

import android.util.Log;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StandInPlaces {
	private static final String DEFAULT_POSITION = "39.915,116.404";
	private static List<Place> places;
	private static String placesPath;

	public static final class Place {
		public final LatLng position;
		public final String name, province, city, district, street, streetNumber, businessCircle;

		Place(String[] f) {
			position = new LatLng(Double.parseDouble(f[0]), Double.parseDouble(f[1]));
			name = f[2];
			province = f[3];
			city = f[4];
			district = f[5];
			street = f[6];
			streetNumber = f[7];
			businessCircle = f[8];
		}

		/** The place's address as the map data writes it, city first. */
		public String address() {
			return city + " " + district + ", " + street + " " + streetNumber;
		}
	}

	private StandInPlaces() {
	}

	/** Where the device is now (read on every fix, so a run can move it). */
	public static LatLng devicePosition() {
		String[] p = System.getProperty("baidu.location", DEFAULT_POSITION).split(",");
		return new LatLng(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()));
	}

	/** At most max places of the table (read again when baidu.places changes), nearest to the point first. */
	public static synchronized List<Place> nearest(final LatLng point, int max) {
		String path = System.getProperty("baidu.places", "stubs/places.txt");
		if (places == null || !path.equals(placesPath)) {
			places = load(path);
			placesPath = path;
		}
		List<Place> sorted = new ArrayList<>(places);
		Collections.sort(sorted, (a, b) -> Double.compare(DistanceUtil.getDistance(point, a.position),
				DistanceUtil.getDistance(point, b.position)));
		return sorted.subList(0, Math.min(max, sorted.size()));
	}

	private static List<Place> load(String path) {
		List<Place> list = new ArrayList<>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null; ) {
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					list.add(new Place(line.split("\t")));
				}
			}
		} catch (IOException e) {
			Log.w("StandInPlaces", "no table of places at " + path, e);
		}
		return list;
	}
}
