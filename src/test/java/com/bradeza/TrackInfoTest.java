/*
 * Tests the track info dialog for a bundled asset, a remote file and a live stream against a local
 * HTTP server. Each test adds a row with add(), opens track info through context group 6 and reads
 * the dialog's fields with text(). The server answers the stream status page with a
 * comma-separated status line and every other path with 16 zero bytes; delayMs slows every
 * response so cancellation can be tested. Rotation is reproduced with controller.recreate() and
 * host.settle().
 */
package com.bradeza;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Track info for a bundled track, a remote file and a live stream. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	private final Host host = new Host();
	private HttpServer server;
	private String base;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Volatile because the server's worker threads read it while the test thread writes it.
	 */
	private volatile int delayMs;

	@Before
	public void startServer() throws Exception {
		// Port 0 asks the system for a free port; the chosen one is read back into base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				Thread.sleep(delayMs);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// The status fields map as the stream test asserts: 5 listeners, 10 peak, 100 max, 4
			// unique, 128 kbps; the title keeps its comma, so everything after the sixth comma is
			// the song.
			byte[] body = exchange.getRequestURI().getPath().equals("/7.html") ? "<html><body>5,1,10,100,4,128,Song, Title</body></html>".getBytes("UTF-8") : new byte[16];
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		// A cached pool lets a delayed handler run without blocking other requests.
		server.setExecutor(executor);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
		// shutdownNow interrupts handlers still sleeping; each handler restores its interrupt flag
		// and still sends its response.
		executor.shutdownNow();
	}

	private int add(Audio44801 activity, String url, AudioType type) {
		// Every added row has the title "Radio" and the description "About it", which the
		// assertions below rely on.
		activity.playlist.add(new AudioItem(url, "Radio", "About it", type));
		((BaseAdapter) activity.getListAdapter()).notifyDataSetChanged();
		return activity.playlist.size() - 1;
	}

	private void open(Audio44801 activity, int position) {
		// The constructor sets the item id to the position; group 6 opens track info.
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(6);
		activity.onContextItemSelected(item);
	}

	private boolean show(Audio44801 activity, int position) {
		open(activity, position);
		// Returns false if the dialog has not been flagged as showing within 300 ms.
		return host.until(() -> activity.showingTrackInfo, 300);
	}

	/** A field's text in the info dialog, null while it is hidden. */
	private static String text(int id) {
		TextView view = ShadowDialog.getLatestDialog().findViewById(id);
		// A null result means the field is hidden, not merely empty.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void assetShowsTagsAndDescriptionAndSurvivesRotation() {
		Audio44801 activity = host.launch();
		assertTrue(show(activity, 1));
		AudioItem item = activity.playlist.getItem(1);
		assertEquals("Middle Tone", text(R.id.title_text));
		assertEquals("Audio 44801", text(R.id.artist_text));
		assertEquals("Test Tones", text(R.id.album_text));
		assertEquals("2024", text(R.id.year_text));
		assertEquals(item.getDetails(), text(R.id.description_text));
		// Server status is shown only for streams, so it stays hidden for an asset.
		assertNull(text(R.id.shoutcast_text));
		// Recreating the activity simulates a rotation; the dialog and its fields must survive it.
		host.controller.recreate();
		host.settle();
		assertTrue(host.controller.get().showingTrackInfo);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Audio 44801", text(R.id.artist_text));
		assertEquals(item.getDetails(), text(R.id.description_text));
	}

	@Test
	public void rotationDuringAssetFetchWhileSavedPlaylistLoads() {
		Audio44801 activity = host.launch();
		open(activity, 2);
		host.controller.recreate();
		// Android's part: the progress dialog is restored while the saved playlist still loads.
		Audio44801 rotated = host.controller.get();
		// A null playlist shows the rotated activity has not finished reloading its saved list
		// when the fetch completes.
		assertNull(rotated.playlist);
		rotated.onPrepareDialog(3, rotated.onCreateDialog(3));
		assertTrue(host.until(() -> rotated.showingTrackInfo, 300));
		assertEquals("High Tone", text(R.id.title_text));
		assertEquals("Test Tones", text(R.id.album_text));
	}

	@Test
	public void remoteFileShowsTagsReadFromUrl() {
		Audio44801 activity = host.launch();
		int row = add(activity, base + "/song.mp3", AudioType.REMOTE);
		// Tags must be registered under the same URL with empty headers, or the retriever finds
		// nothing for the app's request.
		DataSource source = DataSource.toDataSource(base + "/song.mp3", new HashMap<String, String>());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Remote Band");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Far Away");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		assertTrue(show(activity, row));
		// No title tag is registered, so the title comes from the playlist item.
		assertEquals("Radio", text(R.id.title_text));
		assertEquals("Remote Band", text(R.id.artist_text));
		assertEquals("Far Away", text(R.id.album_text));
		assertEquals("1999", text(R.id.year_text));
		assertEquals("About it", text(R.id.description_text));
	}

	@Test
	public void streamShowsServerStatus() {
		Audio44801 activity = host.launch();
		assertTrue(show(activity, add(activity, base + "/stream", AudioType.STREAM)));
		// The dialog separates lines with the platform separator, and a blank line comes before
		// the song title.
		String nl = System.getProperty("line.separator");
		// A stream's status is fetched from the status page on the stream's own host, since only
		// that path returns a status line.
		assertEquals("Radio" + nl + nl + "Song, Title", text(R.id.title_text));
		assertEquals("Online" + nl + "Listeners: 5 (4 unique)" + nl + "Peak listeners: 10" + nl
				+ "Max listeners: 100" + nl + "Bitrate: 128 kbps", text(R.id.shoutcast_text));
		assertNull(text(R.id.artist_text));
	}

	@Test
	public void malformedStatusOrServerDownShowsNoStatus() throws Exception {
		// Both a body without a status line and a non-numeric field ("ten") yield the shared empty
		// instance, which assertSame checks by identity.
		assertSame(StreamInfo.empty(), StreamInfo.parse("<html><body>busy</body></html>"));
		assertSame(StreamInfo.empty(), StreamInfo.parse("5,1,ten,100,4,128,Song"));
		int down;
		// Binding to port 0 and closing the socket gives a port that refuses connections, standing
		// for a server that is down.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			down = socket.getLocalPort();
		}
		Audio44801 activity = host.launch();
		assertTrue(show(activity, add(activity, "http://127.0.0.1:" + down + "/stream", AudioType.STREAM)));
		assertEquals("Radio", text(R.id.title_text));
		assertNull(text(R.id.shoutcast_text));
		assertEquals("About it", text(R.id.description_text));
	}

	@Test
	public void cancellingProgressCancelsFetch() {
		// 600 ms keeps the fetch pending while the progress dialog is cancelled.
		delayMs = 600;
		Audio44801 activity = host.launch();
		open(activity, add(activity, base + "/stream", AudioType.STREAM));
		StreamTask task = (StreamTask) activity.mediaTask;
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		progress.cancel();
		// The result is ignored: the wait should time out, giving a late response time to arrive
		// and wrongly show the dialog.
		host.until(() -> activity.showingTrackInfo, 1200);
		assertTrue(task.isCancelled());
		assertNull(activity.mediaTask);
		assertNull(activity.trackInfoItem);
		assertFalse(activity.showingTrackInfo);
		// No new dialog may be created after the cancel; the latest is still the dismissed
		// progress dialog.
		assertSame(progress, ShadowDialog.getLatestDialog());
		assertFalse(progress.isShowing());
	}
}
