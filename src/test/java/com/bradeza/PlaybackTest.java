/*
 * Plays the three bundled tracks through the real AudioService while the screen drives it with
 * clicks, list taps and menu items. Each helper settles Host afterwards, so started intents reach
 * the service and broadcasts reach the screen before the assertions run. The tests move the fake
 * main-looper clock with advance() to fire timed updates and track ends, and they register extra
 * media info or exceptions before launch to shape a track's length or failure.
 */
package com.bradeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Playback, transport, seek, shuffle and repeat, and the service's end and error paths. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	/**
	 * JUnit makes a new instance for each test, so every test gets a fresh Host and AudioService;
	 * the screen binds this same service object.
	 */
	final Host host = new Host();
	final AudioService service = host.service(AudioService.class);
	Audio44801 a;

	/** Starts the screen; a fresh service auto-plays the first track. */
	private void launch() {
		a = host.launch();
		// Waits for the auto-play to start, or for 1 s with nothing happening.
		host.until(service::isPlaying, 1000);
	}

	private void click(int id) {
		a.findViewById(id).performClick();
		host.settle();
	}

	private void tap(int row) {
		shadowOf(a.getListView()).performItemClick(row);
		host.settle();
	}

	/**
	 * Moves the main looper's clock so delayed posts, such as time updates, blinking and track
	 * completion, run before settling.
	 */
	private void advance(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		host.settle();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The row's second text line carries the state prefix, such as "[Playing] " or "[Paused] ".
	 */
	private String row(int row) {
		View view = a.getListAdapter().getView(row, null, a.getListView());
		return ((TextView) view.findViewById(android.R.id.text2)).getText().toString();
	}

	/**
	 * Compares icons by the resource id their drawable was made from.
	 */
	private int icon(int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tapRowPlaysIt() {
		launch();
		assertEquals(PlaybackState.Playing, service.getPlaybackState());
		tap(1);
		assertEquals("Middle Tone", service.getCurrentItem().getTitle());
		assertTrue(service.isPlaying());
		assertEquals("Middle Tone", text(R.id.track_title));
		assertEquals(View.GONE, a.findViewById(R.id.play).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.pause).getVisibility());
		assertTrue(row(1).startsWith("[Playing] "));
		assertTrue(!row(0).startsWith("["));
	}

	@Test
	public void transport() {
		launch();
		click(R.id.pause);
		assertTrue(service.isPaused());
		assertTrue(row(0).startsWith("[Paused] "));
		// While paused, the current time blinks: hidden after 500 ms, shown again after another
		// 500 ms.
		advance(500);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.time_current).getVisibility());
		advance(500);
		assertEquals(View.VISIBLE, a.findViewById(R.id.time_current).getVisibility());
		click(R.id.play);
		assertTrue(service.isPlaying());
		click(R.id.next);
		assertEquals(1, service.getPlaylist().getCurrentIndex());
		click(R.id.prev);
		assertEquals(0, service.getPlaylist().getCurrentIndex());
		assertTrue(service.isPlaying());
		a.onOptionsItemSelected(new ActionMenuItem(a, 0, R.id.stop, 0, 0, "Stop"));
		host.settle();
		assertEquals(PlaybackState.Stopped, service.getPlaybackState());
		assertEquals("", text(R.id.track_title));
		assertEquals("0:00", text(R.id.time_current));
		assertEquals(0, ((SeekBar) a.findViewById(R.id.seekbar)).getProgress());
		// The service plays another playlist: next only moves this screen's selection.
		service.setPlaylist(new Playlist());
		click(R.id.next);
		assertEquals(1, a.playlist.getCurrentIndex());
		assertEquals(PlaybackState.Stopped, service.getPlaybackState());
	}

	@Test
	public void dragSeeksAndTimeFollows() {
		// Overrides the 1000 ms length Host registered, so tone_b is 10 s and the bar's max is
		// 10000.
		ShadowMediaPlayer.addMediaInfo(host.asset("tone_b.wav"), new ShadowMediaPlayer.MediaInfo(10000, 0));
		launch();
		tap(1);
		SeekBar bar = (SeekBar) a.findViewById(R.id.seekbar);
		assertEquals(10000, bar.getMax());
		// fromUser true makes it a user drag, which seeks the service to 5000 ms and shows "0:05";
		// 2000 ms later the position is 7000 and the time reads "0:07".
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 5000, true);
		host.settle();
		assertEquals(5000, service.getCurrentPosition());
		assertEquals(5000, bar.getProgress());
		assertEquals("0:05", text(R.id.time_current));
		advance(2000);
		assertEquals("0:07", text(R.id.time_current));
		assertEquals(7000, bar.getProgress());
	}

	@Test
	public void shuffleToggles() {
		launch();
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
		assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
		// Shuffle must survive destroying the screen: the relaunched screen's playlist reads
		// SHUFFLE.
		host.controller.pause().stop().destroy();
		host.settle();
		launch();
		assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
		assertEquals(PlaylistMode.SHUFFLE, a.playlist.getPlaylistMode());
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is off.", ShadowToast.getTextOfLatestToast());
		assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylistMode());
	}

	@Test
	public void repeatCycles() {
		launch();
		int[] icons = { R.drawable.ic_indicator_repeat_one, R.drawable.ic_indicator_repeat_all, R.drawable.ic_indicator_repeat_off };
		int[] toasts = { R.string.repeating_current_song, R.string.repeating_all_songs, R.string.repeat_is_off };
		// Click i moves the mode to values()[(i + 1) % 3]: click 0 gives index 1, click 1 index 2,
		// and click 2 wraps to index 0.
		for (int i = 0; i < 3; i++) {
			click(R.id.indicator_repeat_box);
			assertEquals(a.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
			assertEquals(icons[i], icon(R.id.indicator_repeat));
			assertEquals(RepeatMode.values()[(i + 1) % 3], service.getRepeatMode());
		}
	}

	@Test
	public void lastTrackEndsUnderEachRepeatMode() {
		launch();
		// OFF stops on the last track, ONE_TRACK plays it again, ALL_TRACKS wraps to the first.
		PlaybackState[] states = { PlaybackState.Stopped, PlaybackState.Playing, PlaybackState.Playing };
		int[] indices = { 2, 2, 0 };
		for (int i = 0; i < 3; i++) {
			if (i > 0) {
				click(R.id.indicator_repeat_box);
			}
			tap(2);
			// 1100 ms passes the 1000 ms length Host gave each track, so its completion fires.
			advance(1100);
			assertEquals(states[i], service.getPlaybackState());
			assertEquals(indices[i], service.getPlaylist().getCurrentIndex());
		}
	}

	@Test
	public void unplayableSourceBroadcastsError() {
		// The fake player throws when tone_b is set as a source, so tapping it stops playback and
		// shows the error as the title.
		ShadowMediaPlayer.addException(host.asset("tone_b.wav"), new IOException("unreadable"));
		launch();
		tap(1);
		assertEquals(PlaybackState.Stopped, service.getPlaybackState());
		assertEquals("Unable to play tone_b.wav", text(R.id.track_title));
		assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void indexOutOfRangeBroadcastsError() {
		launch();
		// Index 3 is past the last of the three tracks (0 to 2); the service reports the error but
		// keeps playing track 0.
		host.start(new Intent(service.getPlayAction(), null, a, AudioService.class).putExtra("com.bradeza.extra.TRACK_INDEX", 3));
		host.settle();
		assertEquals(a.getString(R.string.error_could_not_get_selected_item), text(R.id.track_title));
		assertEquals(0, service.getPlaylist().getCurrentIndex());
		assertTrue(service.isPlaying());
	}
}
