/*
 * Runs the playlist screen from a fresh start: the first launch expands the bundled tracks and
 * saves them to Audio44801_playlist.json, and later launches read that file. The tests check the
 * refresh spinner, the status text and list position across a restart or rotation, and the toast
 * from the go-to-current-track item. The last test sends LOAD intents straight to the playlist
 * manager and reads its status for a missing file, an outdated file and an unreadable one.
 */
package com.bradeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.actionbarsherlock.view.MenuItem;

/** The playlist screen from the app's start (refresh, kept state, go to current track), and the manager's error paths. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistScreenTest {
	private final Host host = new Host();

	/**
	 * Where the screen saves the playlist, in the app's files directory.
	 */
	private File savedFile() {
		return new File(host.app.getFilesDir(), "Audio44801_playlist.json");
	}

	@Test
	public void firstStartExpandsAndSavesThenLaterStartLoads() throws Exception {
		Audio44801 activity = host.launch();
		assertEquals(3, activity.getListAdapter().getCount());
		assertEquals("Middle Tone", ((AudioItem) activity.getListAdapter().getItem(1)).getTitle());
		assertNotNull(activity.getSupportActionBar());
		assertNotNull(((ImageView) activity.findViewById(R.id.indicator_shuffle)).getDrawable());
		assertTrue(savedFile().exists());

		// A later start shows what the saved file holds.
		host.controller.pause().stop().destroy();
		host.settle();
		String json = new String(Files.readAllBytes(savedFile().toPath()), StandardCharsets.UTF_8);
		Files.write(savedFile().toPath(), json.replace("High Tone", "Saved Tone").getBytes(StandardCharsets.UTF_8));
		// "Saved Tone" in row 2 shows the list came from the edited file rather than a fresh
		// expansion.
		Audio44801 later = host.launch();
		assertEquals("Saved Tone", ((AudioItem) later.getListAdapter().getItem(2)).getTitle());
	}

	@Test
	public void refreshShowsSpinnerUntilExpandedOrExpansionError() {
		Audio44801 activity = host.launch();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
		assertNotNull(spinner(activity));
		host.settle();
		assertNull(spinner(activity));
		assertEquals(3, activity.getListAdapter().getCount());

		// Clearing the started services keeps this refresh's request from reaching the manager, so
		// only the fake ERROR broadcast below can remove the spinner.
		shadowOf(activity).clickMenuItem(R.id.refresh);
		shadowOf(host.app).clearStartedServices();
		activity.sendBroadcast(new Intent("com.bradeza.Audio44801.PlaylistManager.broadcast.ERROR")
				.putExtra("com.bradeza.PlaylistManager.extra.STATUS", "ERROR_EXPANDING"));
		host.settle();
		assertNull(spinner(activity));
	}

	/**
	 * The refresh item's action view is set only while the spinner shows, so null means no
	 * spinner.
	 */
	private static View spinner(Audio44801 activity) {
		MenuItem refresh = ReflectionHelpers.getField(activity, "refreshMenuItem");
		return refresh.getActionView();
	}

	@Test
	public void listPositionComesBackAfterRestart() {
		Audio44801 activity = host.launch();
		// Thirty extra rows make the list long enough to scroll, so a first visible position above
		// 0 can come back.
		for (int i = 0; i < 30; i++) {
			activity.playlist.add(new AudioItem("extra" + i + ".wav", "Extra " + i, "", AudioType.ASSET));
		}
		ListView list = activity.getListView();
		((PlaylistAdapter) activity.getListAdapter()).notifyDataSetChanged();
		list.setSelection(5);
		host.settle();
		int first = list.getFirstVisiblePosition();
		assertTrue(first > 0);
		// Settling after stop lets the saved state be written before the screen is destroyed.
		host.controller.pause().stop();
		host.settle();
		host.controller.destroy();
		Audio44801 later = host.launch();
		assertEquals(first, later.getListView().getFirstVisiblePosition());
	}

	@Test
	public void rotationKeepsStatusTextAndSpinner() {
		Audio44801 activity = host.launch();
		activity.setTrackTitle("Now: Low Tone");
		shadowOf(activity).clickMenuItem(R.id.refresh);
		// Takes the expand request before the screen goes away, so it can be handed to the manager
		// while no screen exists.
		Intent expand = shadowOf(host.app).getNextStartedService();
		Bundle state = new Bundle();
		host.controller.saveInstanceState(state).pause().stop().destroy();
		// The manager is still expanding when the turned screen is created: it asks for the spinner.
		host.start(expand);
		ActivityController<Audio44801> rotated = Robolectric.buildActivity(Audio44801.class).create(state);
		assertEquals("Now: Low Tone", rotated.get().statusText);
		// The turned screen learns the manager is still expanding before it has a menu, so it
		// records the spinner as pending.
		assertTrue((Boolean) ReflectionHelpers.getField(rotated.get(), "progressPending"));
		rotated.start().restoreInstanceState(state).postCreate(state).resume().visible();
		host.settle();
		// Once expansion ends, the spinner is gone again.
		assertNull(spinner(rotated.get()));
	}

	@Test
	public void goToCurrentTrackShowsItsToast() {
		Audio44801 activity = host.launch();
		shadowOf(activity).clickMenuItem(R.id.goto_current_track);
		assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadAnswersNotLoadedForMissingOldOrUnreadableFiles() throws Exception {
		// Asks the manager to load the saved file only if it is under 60000 ms old.
		Intent load = new Intent("com.bradeza.Audio44801.PlaylistManager.action.LOAD", null, host.app,
				Audio44801_PlaylistManager.class)
				.putExtra("com.bradeza.PlaylistManager.extra.FILENAME", "Audio44801_playlist.json")
				.putExtra("com.bradeza.PlaylistManager.extra.MAX_AGE_MILLISECS", 60000L);
		// Nothing has written the file yet, so there is nothing to load.
		assertEquals(PlaylistStatus.NOT_LOADED, load(load));

		Files.write(savedFile().toPath(), "{\"name\":\"x\",\"items\":[]}".getBytes(StandardCharsets.UTF_8));
		// The file is valid, but 120000 ms old is past the 60000 ms limit.
		savedFile().setLastModified(System.currentTimeMillis() - 120000L);
		assertEquals(PlaylistStatus.NOT_LOADED, load(load));

		Files.write(savedFile().toPath(), "not json".getBytes(StandardCharsets.UTF_8));
		assertEquals(PlaylistStatus.ERROR_LOADING, load(load));
	}

	/**
	 * Clearing broadcasts first makes get(0) this load's answer; every case here answers
	 * PLAYLIST_NOT_LOADED, and the manager's status tells the cases apart.
	 */
	private PlaylistStatus load(Intent load) {
		shadowOf(host.app).clearBroadcastIntents();
		host.start(load);
		host.settle();
		Intent answer = shadowOf(host.app).getBroadcastIntents().get(0);
		assertEquals("com.bradeza.Audio44801.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED", answer.getAction());
		return Audio44801_PlaylistManager.getStatus(host.app);
	}
}
