/*
 * The service keeps one Download thread per source URI in a map that only the main thread touches.
 * onStartCommand either starts a worker for a new URI or flags a running one as cancelled. Each
 * worker does its blocking HTTP work off the main thread and hands every result back through the
 * handler. The main thread then broadcasts the result and, for a final result, drops the map
 * entry; when the map empties, the service stops with the latest start id.
 */
package com.bradeza;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads FROM_URI to TO_PATH over HTTP, one worker thread per download, and broadcasts
 * DOWNLOADING once the server answers, then DOWNLOADED, CANCELLED or ERROR (ERROR_MESSAGE). A reply
 * whose type is in UNACCEPTABLE_MIME_TYPES is refused. The CANCEL action stops a running download.
 */
public class FileDownloader extends Service {
	private static final String EXTRA = "com.example.audiocache.extra.";

	private final Handler handler = new Handler();
	/** Running downloads by URI; touched on the main thread only. */
	private final Map<String, Download> downloads = new HashMap<String, Download>();
	/**
	 * The latest start id, kept so that a worker finishing later still stops the service; stopSelf
	 * with it does nothing if a newer start has arrived since.
	 */
	private int lastStartId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		lastStartId = startId;
		// A missing FROM_URI finds nothing to cancel and starts nothing, because map keys are
		// always non-null.
		String uri = intent.getStringExtra(EXTRA + "FROM_URI");
		if ("com.example.audiocache.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			Download download = downloads.get(uri);
			if (download != null) {
				download.cancelled = true;
			}
		} else if (uri != null && !downloads.containsKey(uri)) {
			Download download = new Download(intent);
			downloads.put(uri, download);
			download.start();
		}
		// When no download runs, for example after a cancel for an unknown URI, the service stops
		// at once instead of idling.
		if (downloads.isEmpty()) {
			stopSelf(startId);
		}
		// After being killed the service is not restarted, so downloads that were in progress are
		// not resumed.
		return START_NOT_STICKY;
	}

	private void broadcast(String result, Intent request, String error) {
		Intent intent = new Intent("com.example.audiocache.FileDownloader.broadcast." + result);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Every broadcast echoes the request's extras so receivers can match it to their request;
		// AUTOPLAY reads as false when it was never set.
		intent.putExtra(EXTRA + "FROM_URI", request.getStringExtra(EXTRA + "FROM_URI"));
		intent.putExtra(EXTRA + "TO_PATH", request.getStringExtra(EXTRA + "TO_PATH"));
		intent.putExtra(EXTRA + "AUTOPLAY", request.getBooleanExtra(EXTRA + "AUTOPLAY", false));
		if (error != null) {
			intent.putExtra(EXTRA + "ERROR_MESSAGE", error);
		}
		sendBroadcast(intent);
	}

	private final class Download extends Thread {
		final Intent request;
		/** Checked before each read; the download stops at the next block the server sends. */
		volatile boolean cancelled;

		Download(Intent request) {
			this.request = request;
		}

		@Override
		public void run() {
			File file = new File(request.getStringExtra(EXTRA + "TO_PATH"));
			String error = null;
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(request.getStringExtra(EXTRA + "FROM_URI")).openConnection();
				String accept = request.getStringExtra(EXTRA + "ACCEPT_HEADER");
				if (accept != null) {
					connection.setRequestProperty("Accept", accept);
				}
				int code = connection.getResponseCode();
				// Keeps the media type without parameters, lowercased: "Audio/MPEG; charset=x"
				// becomes "audio/mpeg". A missing header gives "", which matches the refused list
				// only if that list holds "".
				String type = connection.getContentType() != null
						? connection.getContentType().split(";")[0].trim().toLowerCase() : "";
				ArrayList<String> refused = request.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
				// Any status other than 200 is an error, even 206, giving an error text such as
				// "HTTP 404".
				if (code != HttpURLConnection.HTTP_OK) {
					error = "HTTP " + code;
				} else if (refused != null && refused.contains(type)) {
					error = "Unacceptable type " + type;
				} else {
					post("DOWNLOADING", null);
					try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
						byte[] buffer = new byte[8192];
						// The cancelled flag is tested before each read, so a cancel stops the
						// copy after the current block and leaves a partial file for the delete
						// below.
						for (int n; !cancelled && (n = in.read(buffer)) != -1;) {
							out.write(buffer, 0, n);
						}
					}
				}
			} catch (IOException e) {
				// This also catches a failure in the middle of the copy, so a half-written file is
				// deleted below.
				error = e.toString();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			// Cancelled and failed downloads leave no file at TO_PATH.
			if (cancelled || error != null) {
				file.delete();
			}
			// A cancel takes priority over an error, so a cancelled download reports CANCELLED
			// even if a read also failed.
			post(cancelled ? "CANCELLED" : error != null ? "ERROR" : "DOWNLOADED", error);
		}

		/** Broadcasts from the main thread; the last download to end stops the service. */
		private void post(final String result, final String error) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					broadcast(result, request, error);
					// DOWNLOADING is an interim result; the entry stays in the map so that a later
					// CANCEL can still reach the thread.
					if (!"DOWNLOADING".equals(result)) {
						downloads.remove(request.getStringExtra(EXTRA + "FROM_URI"));
						if (downloads.isEmpty()) {
							stopSelf(lastStartId);
						}
					}
				}
			});
		}
	}
}
