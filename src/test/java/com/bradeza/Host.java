package com.bradeza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Android's part under Robolectric: hands each intent the app starts to the app's real service,
 * binds the real bound services, destroys services that stopped themselves, idles the main
 * looper and waits for the app's worker threads. Registers the bundled tracks' media.
 */
final class Host {
	static final String FOLDER = "Audio44801/playlist_375646_408968_44801/";
	static final String[] TRACKS = { "tone_a.wav", "tone_b.wav", "tone_c.wav" };
	static final String[] TITLES = { "Low Tone", "Middle Tone", "High Tone" };

	final Application app = RuntimeEnvironment.getApplication();
	final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	ActivityController<Audio44801> controller;
	private int startId;
	private Intent lastStarted;

	Host() {
		// A device with its storage mounted; the playlist manager's static count of running work
		// outlives a test in Robolectric's sandbox, so a new test starts with none.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ReflectionHelpers.setStaticField(Audio44801_PlaylistManager.class, "running", 0);
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		for (int i = 0; i < TRACKS.length; i++) {
			DataSource source = asset(TRACKS[i]);
			ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, TITLES[i]);
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Audio 44801");
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Test Tones");
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
		}
		service(AudioService.class);
		service(AudioCacheService.class);
	}

	DataSource asset(String name) {
		try (AssetFileDescriptor afd = app.getAssets().openFd(FOLDER + name)) {
			return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The running instance of a service, created (and registered for binding) on first use. */
	@SuppressWarnings("unchecked")
	<T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> c = services.get(cls);
		if (c == null) {
			c = Robolectric.buildService(cls).create();
			services.put(cls, c);
			IBinder binder = c.get().onBind(new Intent(app, cls));
			if (binder == null) {
				return (T) c.get();
			}
			// The screen binds AudioService with its START and PLAY intents, the cache without action.
			for (String action : cls == AudioService.class
					? new String[] { "com.bradeza.audio.action.START", "com.bradeza.audio.action.PLAY" }
					: new String[] { null }) {
				shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
						new Intent(action, null, app, cls), new ComponentName(app, cls), binder);
			}
		}
		return (T) c.get();
	}

	Audio44801 launch() {
		controller = Robolectric.buildActivity(Audio44801.class).setup();
		settle();
		return controller.get();
	}

	/** Runs until nothing is started, posted or working for a while (10 s at most). */
	void settle() {
		until(() -> false, 150);
	}

	/** Runs until the condition holds, or until quiet for quietMillis; true if it held. */
	boolean until(BooleanSupplier condition, int quietMillis) {
		long deadline = System.currentTimeMillis() + 10000;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent != null) {
				// Robolectric records binds as starts too: the screen binds with START, the cache
				// with no action, or with the PLAY intent it has just started.
				if (intent != lastStarted && (intent.getAction() != null || !intent.getComponent().getClassName().equals(AudioCacheService.class.getName()))
						&& !"com.bradeza.audio.action.START".equals(intent.getAction())) {
					start(intent);
				}
				lastStarted = intent;
				quietSince = System.currentTimeMillis();
				continue;
			}
			for (ServiceController<? extends Service> c : services.values().toArray(new ServiceController[0])) {
				Service s = c.get();
				if (!(s instanceof AudioService || s instanceof AudioCacheService) && shadowOf(s).isStoppedBySelf()) {
					services.remove(s.getClass());
					c.destroy();
				}
			}
			if (System.currentTimeMillis() - quietSince > quietMillis) {
				return condition.getAsBoolean();
			}
			// The playlist manager's worker threads count as work until they report.
			if (!shadowOf(Looper.getMainLooper()).isIdle() || Audio44801_PlaylistManager.isRunning(app)) {
				quietSince = System.currentTimeMillis();
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return condition.getAsBoolean();
	}

	void start(Intent intent) {
		try {
			Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			service(cls).onStartCommand(intent, 0, ++startId);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
