/*
 * Drives the offline cache through the playlist screen's context menu against a local HTTP server
 * whose reply depends on the requested path: missing, HTML, slow or a small audio body. Each test
 * adds remote items after the three bundled tracks, picks a menu group for a row, then waits
 * through Host until the cache service reports the expected state. The tests check the cached file
 * on disk, the row's marker, the cache map surviving a service restart, and the ERROR broadcast
 * the screen receives.
 */
package com.bradeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The offline cache, from the playlist's context menu against an HTTP server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
	private HttpServer server;
	private Host host;
	private Audio44801 activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; add() reads it back to build each URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String name = exchange.getRequestURI().getPath();
			boolean page = name.startsWith("/page");
			exchange.getResponseHeaders().add("Content-Type", page ? "text/html; charset=utf-8" : "audio/mpeg");
			exchange.getResponseHeaders().add("Connection", "close");
			boolean slow = name.startsWith("/slow");
			// A "/missing" path gets 404. A "/slow" path declares length 0, which makes the JDK
			// server stream a chunked body of any length; every other path sends exactly 64 bytes.
			exchange.sendResponseHeaders(name.startsWith("/missing") ? 404 : 200, slow ? 0 : 64);
			try (OutputStream out = exchange.getResponseBody()) {
				// A slow reply sends a block every 50 ms, for 10 s at most.
				for (int i = 0; i < (slow ? 200 : 1); i++) {
					out.write(new byte[64]);
					out.flush();
					Thread.sleep(slow ? 50 : 0);
				}
			} catch (Exception e) {
				// The client hung up.
			}
		});
		// A thread pool lets a slow reply keep streaming while other requests are served.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		host = new Host();
		activity = host.launch();
		// The playlist expands, and the cache map loads from Audio44801_cache.dat, on worker threads.
		assertTrue(host.until(() -> activity.playlist != null && activity.cacheService != null
				&& "Audio44801_cache.dat".equals(activity.cacheService.cacheFileName), 300));
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Appends a remote item and refreshes the adapter so getView sees it. After the three bundled
	 * tracks, the first item added sits at row 3 and the second at row 4.
	 */
	private String add(String name) {
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
		activity.playlist.add(new AudioItem(url, name, "desc", AudioType.REMOTE));
		((BaseAdapter) activity.getListAdapter()).notifyDataSetChanged();
		return url;
	}

	/**
	 * The group picks the command and the item id the playlist row, passed straight to the
	 * screen's handler.
	 */
	private void menu(int group, int row) {
		RoboMenuItem item = new RoboMenuItem();
		item.setGroupId(group);
		item.setItemId(row);
		activity.onContextItemSelected(item);
	}

	/**
	 * Builds a fresh row view and reads its second text line, where the "[cached]" marker shows.
	 */
	private String row(int position) {
		return ((TextView) activity.getListAdapter().getView(position, null, activity.getListView())
				.findViewById(android.R.id.text2)).getText().toString();
	}

	/**
	 * Looks up the row by URL, sends the same menu group the tests use to start a download, and
	 * waits until the service reports the URL cached.
	 */
	private void download(String url) {
		int row = activity.playlist.indexOf(url);
		menu(12, row);
		assertTrue(host.until(() -> activity.cacheService.isCached(url), 300));
	}

	/**
	 * Downloads a, checks the file is in the cache directory and its row is marked, then plays b
	 * from row 4 and checks a file exists at b's generated path. It then resets a's progress from
	 * 500 to 0 and deletes it, checking that both the file and the cache entry are gone.
	 */
	@Test
	public void downloadPlayResetDelete() {
		String a = add("a.mp3");
		String b = add("b.mp3");
		download(a);
		File file = new File(activity.cacheService.getFilePath(a));
		assertEquals(activity.cacheService.getCacheDirPath(), file.getParent());
		assertTrue(file.exists());
		assertTrue(row(3).startsWith("[cached]"));

		String bPath = activity.cacheService.generatePath(b);
		// Registers b's local path with the fake player as a 1000 ms track so playback from that
		// path can start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bPath), new ShadowMediaPlayer.MediaInfo(1000, 0));
		menu(11, 4);
		assertTrue(host.until(() -> activity.audioService.isPlaying() && activity.playlist.getCurrentIndex() == 4, 300));
		assertTrue(new File(bPath).exists());

		activity.cacheService.setProgress(a, 500);
		menu(18, 3);
		assertEquals(0, activity.cacheService.getItem(a).progress);

		menu(19, 3);
		assertTrue(host.until(() -> !file.exists() && !activity.cacheService.isCached(a), 300));
		assertFalse(row(3).contains("[cached]"));
	}

	@Test
	public void mapOutlivesServiceRestart() {
		String a = add("a.mp3");
		download(a);
		// Removing the controller makes the next service() call build a new instance; settle()
		// lets the destroyed service finish writing the map file.
		host.services.remove(AudioCacheService.class).destroy();
		host.settle();
		assertTrue(new File(activity.getFilesDir(), "Audio44801_cache.dat").exists());
		AudioCacheService restarted = host.service(AudioCacheService.class);
		// A full stop and restart makes the screen bind again, this time to the new service
		// instance.
		host.controller.pause().stop().restart().start().resume();
		assertTrue(host.until(() -> activity.cacheService == restarted && restarted.isCached(a), 300));
		assertTrue(activity.isCached(a));
		// The playlist the screen saved on stop is written before the test ends.
		host.settle();
	}

	/**
	 * Shared by the 404 and HTML cases: each must end in ERROR, leave no file and broadcast the
	 * failed URL with a message.
	 */
	private void refused(String name) {
		String url = add(name);
		menu(12, 3);
		assertTrue(host.until(() -> activity.cacheService.getStatus(url) == CacheStatus.ERROR, 300));
		assertFalse(new File(activity.cacheService.getFilePath(url)).exists());
		// The screen is told which item failed, and why.
		Intent error = null;
		// Keeps the last ERROR broadcast; if there is none, error stays null and the next line
		// fails the test.
		for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
			error = "com.example.audiocache.AudioCache.broadcast.ERROR".equals(sent.getAction()) ? sent : error;
		}
		assertEquals(url, error.getStringExtra("com.example.audiocache.extra.FILE"));
		assertNotNull(error.getStringExtra("com.example.audiocache.extra.ERROR_MESSAGE"));
	}

	@Test
	public void missingFileIsAnError() {
		refused("missing.mp3");
	}

	@Test
	public void htmlReplyIsRefused() {
		refused("page.mp3");
	}

	/**
	 * The slow reply streams for up to 10 s, which keeps the download in DOWNLOADING long enough
	 * to cancel it; the cancel must also remove the partial file.
	 */
	@Test
	public void slowDownloadIsCancelled() {
		String url = add("slow.mp3");
		menu(12, 3);
		assertTrue(host.until(() -> activity.cacheService.getStatus(url) == CacheStatus.DOWNLOADING, 300));
		menu(13, 3);
		assertTrue(host.until(() -> activity.cacheService.getStatus(url) == CacheStatus.CANCELLED, 300));
		assertFalse(new File(activity.cacheService.getFilePath(url)).exists());
	}
}
