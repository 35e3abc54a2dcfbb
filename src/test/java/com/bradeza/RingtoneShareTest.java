/*
 * Tests the context-menu actions that set a track as notification or alarm sound, share it, and
 * refuse when the phone, storage, item or playlist cannot allow it. Each test drives the launched
 * activity through choose(), which hands a menu item straight to onContextItemSelected, then
 * checks results on the application's shadow: broadcasts sent by the ringtone service, toasts,
 * started services and activities, and the system default sound URIs. The ringtone tests see the
 * service's outcome only as a broadcast, so they clear recorded broadcasts and wait on host.until
 * before reading settings.
 */
package com.bradeza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.Window;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Set as ringtone, notification or alarm sound, and share, then the refusals. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneShareTest {
	/**
	 * Service actions are this prefix plus a suffix, such as "RINGTONE_SET" on success or "ERROR"
	 * on a failed copy.
	 */
	private static final String PREFIX = "com.bradeza.SetRingtoneService.";
	/**
	 * JUnit builds a new test instance per method, so every test gets a fresh Host and activity.
	 */
	private final Host host = new Host();
	private Audio44801 activity;

	@Before
	public void launch() {
		activity = host.launch();
	}

	/** Context menu: group 1 ringtone, 2 notification, 3 alarm, 4 share; the item id is the row. */
	private void choose(int group, int row) {
		// The item id carries the row, so no real menu has to be inflated or opened.
		RoboMenuItem item = new RoboMenuItem();
		item.setGroupId(group);
		item.setItemId(row);
		activity.onContextItemSelected(item);
	}

	private boolean broadcast(String action) {
		// Matches any recorded broadcast regardless of order; with none recorded it returns false,
		// which keeps host.until waiting.
		for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	private String toast(int id, Object... args) {
		// Formats the resource with the same arguments the activity would use, so the expected
		// text tracks the string resources.
		return activity.getString(id, args);
	}

	@Test
	public void setsNotificationThenAlarmSoundAndRefuses() throws Exception {
		int[] types = { RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		// Row 1 uses group 2 and types[0] (notification); row 2 uses group 3 and types[1] (alarm).
		for (int row = 1; row <= 2; row++) {
			// Without clearing, the notification's RINGTONE_SET broadcast would satisfy the alarm
			// wait before the alarm was set.
			shadowOf(host.app).clearBroadcastIntents();
			choose(row + 1, row);
			assertTrue(host.until(() -> broadcast(PREFIX + "RINGTONE_SET"), 5000));
			Uri uri = RingtoneManager.getActualDefaultRingtoneUri(host.app, types[row - 1]);
			String path;
			try (Cursor c = host.app.getContentResolver().query(uri, null, null, null, null)) {
				assertTrue(c.moveToFirst());
				assertEquals(1, c.getInt(c.getColumnIndexOrThrow(row == 1 ? MediaStore.Audio.Media.IS_NOTIFICATION : MediaStore.Audio.Media.IS_ALARM)));
				path = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
			// The list row indexes Host.TRACKS directly, so the stored file must be a
			// byte-for-byte copy of that asset.
			try (InputStream in = host.app.getAssets().open(Host.FOLDER + Host.TRACKS[row])) {
				assertArrayEquals(in.readAllBytes(), Files.readAllBytes(Paths.get(path)));
			}
		}
		// With no phone radio, setting a ringtone (group 1) must be refused with a toast and no
		// service start.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		choose(1, 0);
		assertEquals(toast(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host.app).getNextStartedService());
		// The phone type stays NONE here, yet the notification request is expected to fail with
		// the storage toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		choose(2, 0);
		assertEquals(toast(R.string.unable_to_set_no_external_storage, toast(R.string.notification_sound)),
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host.app).getNextStartedService());
	}

	@Test
	public void sharesFromContextAndOptionsMenus() throws Exception {
		// The shared text takes the form title, then album, artist and year in parentheses, as the
		// expected string shows for row 1.
		choose(4, 1);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("Listening to Middle Tone (Test Tones, Audio 44801, 2024)", sent.getStringExtra(Intent.EXTRA_TEXT));
		// Selecting row 1 in the list makes it the track the options-menu share acts on; settle
		// lets the click finish.
		shadowOf(activity.getListView()).performItemClick(1);
		host.settle();
		// Android's calls for the options panel, on a real framework menu.
		Menu menu = ReflectionHelpers.callConstructor(Class.forName("com.android.internal.view.menu.MenuBuilder")
				.asSubclass(Menu.class), ClassParameter.from(Context.class, activity));
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.share)));
		sent = shadowOf(activity).getNextStartedActivity();
		String text = sent.getStringExtra(Intent.EXTRA_TEXT);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// Only the prefix is compared; the full text is then checked against the share provider's
		// intent instead.
		assertTrue(text, text.startsWith("Listening to Middle Tone"));
		// The provider keeps its intent in the chooser model of its history file.
		Object model = ReflectionHelpers.callStaticMethod(Class.forName("com.actionbarsherlock.widget.ActivityChooserModel"),
				"get", ClassParameter.from(Context.class, activity), ClassParameter.from(String.class, "share_history.xml"));
		Intent held = ReflectionHelpers.callInstanceMethod(model, "getIntent");
		assertEquals(text, held.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void refusesLiveStreamMissingItemAndNoPlaylist() {
		// The launched playlist has three rows, so the added stream lands at row 3.
		activity.playlist.add(new AudioItem("live", "Live", "", AudioType.STREAM));
		choose(3, 3);
		assertEquals(toast(R.string.unable_to_set_live_stream, toast(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
		// Row 9 is past the end of the list, which yields the selected-item error rather than an
		// exception.
		choose(3, 9);
		assertEquals(toast(R.string.error_could_not_get_selected_item), ShadowToast.getTextOfLatestToast());
		activity.playlist = null;
		choose(3, 0);
		assertEquals(toast(R.string.error_no_playlist), ShadowToast.getTextOfLatestToast());
		// None of the three refusals may start the ringtone service.
		assertNull(shadowOf(host.app).getNextStartedService());
	}

	@Test
	public void failedCopyBroadcastsError() {
		Uri before = RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_NOTIFICATION);
		// This asset name is not among the bundled files, so the service's copy fails.
		activity.playlist.add(new AudioItem("missing.wav", "Missing", "", AudioType.ASSET));
		choose(2, 3);
		assertTrue(host.until(() -> broadcast(PREFIX + "ERROR"), 5000));
		// A failed copy must leave the previous default notification sound in place.
		assertEquals(before, RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_NOTIFICATION));
	}
}
