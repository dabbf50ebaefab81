// Stand-in for the Baidu location SDK's LocationClient (not served): a device that, once started,
// reports the stand-in position (BDLocation) on the main thread; once, or every scan span when the
// span is 1000 ms or more, until stopped.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			report();
			if (started && option.scanSpan >= 1000) {
				main.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			main.post(fix);
		}
	}

	public void stop() {
		started = false;
		main.removeCallbacks(fix);
	}

	/** One more fix while started; 0 when one is on its way, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		main.post(this::report);
		return 0;
	}

	private void report() {
		if (started) {
			for (BDLocationListener listener : new ArrayList<>(listeners)) {
				listener.onReceiveLocation(new BDLocation(option));
			}
		}
	}
}
