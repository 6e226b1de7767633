// Stand-in for the AMap SDK's offline map manager, renderer data: "downloads" the map of a city it
// knows, reporting progress on the main thread as status 0 (loading) and then 4 (finished).
// Nothing is fetched or stored; the stand-in's map draws no tiles.
package com.amap.api.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class OfflineMapManager {
	public interface OfflineMapDownloadListener {
		void onDownload(int status, int completeCode);
	}

	private static final int LOADING = 0;
	private static final int SUCCESS = 4;
	private static final List<String> CITIES = List.of("合肥", "合肥市");
	private final OfflineMapDownloadListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
		this.listener = listener;
	}

	/** False for a city it doesn't know; else reports 0, 20 ... 80 per cent, then finished. */
	public boolean downloadByCityName(String city) {
		if (!CITIES.contains(city)) {
			return false;
		}
		pause();
		for (int percent = 0; percent < 100; percent += 20) {
			int completeCode = percent;
			handler.postDelayed(() -> listener.onDownload(LOADING, completeCode), percent * 10L);
		}
		handler.postDelayed(() -> listener.onDownload(SUCCESS, 100), 1000);
		return true;
	}

	public void pause() {
		handler.removeCallbacksAndMessages(null);
	}

	/** Drops the city's download; there is no stored data to delete. */
	public void remove(String city) {
		pause();
	}
}
