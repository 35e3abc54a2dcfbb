/*
 * Shows a fixed audio playlist as a list and drives playback through a bound AudioService:
 * transport buttons, a seek bar, shuffle and repeat toggles, and per-row context actions for
 * ringtones, sharing, track info and downloads. The Audio44801_PlaylistManager service loads,
 * expands and saves the playlist and reports back by broadcast to PlaylistManagerReceiver, while
 * AudioServiceReceiver and AudioCacheServiceReceiver carry playback and cache events. onStart
 * binds the cache service before the playback service and registers the receivers, and onStop
 * undoes both. Shuffle and repeat modes live in a preferences file shared across activities, so
 * every getter rereads it.
 */
package com.bradeza;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio44801 extends SherlockListActivity 
						implements View.OnClickListener 
						{
	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing so
	 * onSaveInstanceState can store it and AudioServiceReceiver can compare it with the no_track
	 * string.
	 */
	String statusText;
	/**
	 * -1 means not measured yet; onCreate fills it once through ActivityHelper.getIconSize, and
	 * the share and action bar code reuse the value.
	 */
	int iconSize;
	/**
	 * Static, so one helper serves every instance of this activity.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * True only when onCreate ran without saved state; updateListAdapter uses it for a single
	 * autoplay decision and then clears it.
	 */
	boolean firstResume;
	/**
	 * Looked up lazily by findViewById; updatePlayPauseButtons keeps exactly one of this and
	 * pauseButton visible.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Cached title view; playTrack and onStop set it back to null, and updateSeekBar writes the
	 * service's now-playing text only while it is null.
	 */
	private TextView trackTitleView;
	TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * The activity's own playlist, which can be a different object from the service's;
	 * isPlaybackActive compares the two to decide whether the controls act on the service.
	 */
	Playlist playlist;

	// Updates the seek bar playback position while the player is playing.
	Runnable progressRunnable;
	/**
	 * Each receiver is created and registered in onStart and unregistered and nulled in onStop;
	 * the null checks there stop a second registration.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * serviceBinding is raised as soon as bindService is called, before any connection arrives, so
	 * onStop unbinds when either flag is set and onStart does not bind twice.
	 */
	boolean serviceBound;
	boolean serviceBinding;
	private ServiceConnection playbackConnection = new PlaybackServiceConnection(this);
	SeekBar seekBar;
	
	// Blinks the current time on and off while playback is paused.
	ProgressTicker progressTicker;
	
	/**
	 * True when a saved playlist file exists; it gates saving in onStop and reloading in
	 * onRestart, and is kept across rotation as "PlaylistIsExpandable".
	 */
	private boolean playlistExpandable;
	/**
	 * The refresh action item, or null before the options menu exists or when refresh was removed
	 * from it.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the options menu existed; onCreateOptionsMenu calls
	 * showRefreshProgress when it finds this set.
	 */
	private boolean progressPending;
	/**
	 * Decides in onCreateOptionsMenu whether the refresh item stays in the menu.
	 */
	private boolean needRefreshAction;
	/**
	 * List view state carried from onRestoreInstanceState to onResume, then cleared after it is
	 * applied.
	 */
	private Parcelable listState;
	private ImageView backgroundImage;
	/**
	 * These five flags are set true in the constructor; they gate the matching context-menu
	 * entries, the context actions and the share item in the options menu.
	 */
	private boolean notificationEnabled;
	private boolean alarmEnabled;
	private boolean ringtoneEnabled;
	private boolean shareMenuEnabled;
	private boolean shareEnabled;
	/**
	 * Raised in onRetainNonConfigurationInstance and lowered again in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Created in the constructor, so posts run on the thread that built the activity;
	 * onPrepareDialog uses it to post track-info UI updates.
	 */
	private final Handler handler; 
	
	/**
	 * Sets the defaults that later code tests: iconSize -1 for "not measured", and the ticker's
	 * runnable and the progress runnable bound to this activity.
	 */
	public Audio44801() {
		super();
		iconSize = -1;
		serviceBound = false;
		handler = new Handler();	
	    progressRunnable = new ProgressUpdater(this);
	    progressTicker = new ProgressTicker(new BlinkRunnable(this));
	    notificationEnabled = true;
		alarmEnabled = true;
		ringtoneEnabled = true;
		shareEnabled = true;
		shareMenuEnabled = true;
	}
	
	// Holds a reference to the audio cache service.
	AudioCacheService cacheService;
	
	// Indicates whether the audio cache service is bound to this activity.
	boolean cacheBound;
	
	/**
	 * Connection for AudioCacheService, bound in onStart and unbound in onStop through cacheBound.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);
	
	/**
	 * The metadata fetch started for the track info dialog; onDestroy cancels it and
	 * onPrepareDialog replaces it on each fetch.
	 */
	MetadataSource mediaTask;
	AudioCacheStore refreshTask;
	
	/**
	 * Created on first use and then reused, so a new message replaces the text of the one on
	 * screen.
	 */
	private Toast toast = null;
	static boolean enabled = true;
	
	/**
	 * Refreshed in onStart from PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	AudioService audioService;
	
	/**
	 * The trackInfo fields hold the track info dialog's data; onSaveInstanceState stores them and
	 * onCreate reads them back so the dialog survives rotation.
	 */
	boolean showingTrackInfo;
	boolean trackInfoRequested = false;
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	private View trackInfoView;
	/**
	 * The single running cache check; startCacheSync cancels an earlier one before starting a new
	 * one, and onStop cancels it.
	 */
	CacheSyncTask cacheSyncTask;
	boolean blinkVisible;
	private AudioCacheServiceReceiver cacheServiceReceiver;
	
	/**
	 * The index offset created by the presence of additional items.
	 */
	private int indexOffset;
	
	/**
	 * Update the list adapter with the playlist.
	 * 
	 * @param listView The list view.
	 */
	void updateListAdapter(ListView listView) {
		// Does nothing without a list view. The first call creates the adapter and later calls
		// swap the playlist into the existing one, so scroll state and listeners on the list stay
		// put.
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// Restore previous list position.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// On the first start, play the first track as the service asks.
			if (firstResume && playlist != null && audioService != null) {
				// && binds tighter than ||, so this plays track 0 when the service asks for
				// autoplay, or when it asks to resume and holds a different playlist; with
				// autoplay false, resume true and a different service playlist, track 0 starts.
				boolean same = playlist.isSame(audioService.getPlaylist());
				if (audioService.shouldAutoPlay() || audioService.shouldResume() && !same) {
					playTrack(0);
				}
				// Cleared only inside this branch, so when the service is not yet bound the check
				// runs again on the next call.
				firstResume = false;
			}
		}
	}
	
	/**
	 * Update the shuffle mode indicator icon.
	 * 
	 * @param playlistMode The new playlist mode (sequential or shuffle).
	 */
	private void updateShuffleIcon(PlaylistMode playlistMode) {
    	ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
    	if (shuffleIcon != null) {
	    	switch (playlistMode) {
				case SEQUENTIAL:
					shuffleIcon.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIcon.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIcon.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
    	}
	}
	
	/**
	 * Change the playlist shuffle mode, persisting it to shared preferences,
	 * and display the given message, if any.
	 * 
	 * @param playlistMode
	 * @param actionMessage The message to display.
	 */
	private void setShuffleMode(PlaylistMode playlistMode, String actionMessage) {
		// The local playlist is reshuffled on every switch to SHUFFLE; switching back to
		// SEQUENTIAL only changes the mode.
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				// When the service's playlist isIdentical to the local one it was already shuffled
				// just above, so it is shuffled only when the two differ or there is no local
				// playlist.
				if (playlist != null ? !servicePlaylist.isIdentical(playlist) : true) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIcon(playlistMode);
		
		// Save the shuffle mode to persist across activities.
		SharedPreferences settings = getSharedPreferences("com.bradeza.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
				
		// A null or empty message changes the mode silently, as the options-menu items do.
		if (actionMessage != null && actionMessage.length() > 0) {
			showMessage(actionMessage);
		}
	}
	
	/**
	 * Update the repeat mode indicator icon.
	 * 
	 * @param repeatMode The new repeat mode (OFF, ONE_TRACK or ALL_TRACKS).
	 */
	private void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView repeatIcon = (ImageView) this.findViewById(R.id.indicator_repeat);
	
		if (repeatIcon != null) {
			switch (repeatMode) {
				case OFF:
					repeatIcon.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIcon.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIcon.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIcon.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}
	}

	/**
	 * Change the playlist repeat mode, persisting it to shared preferences,
	 * and display the given message, if any.
	 * 
	 * @param repeatMode
	 * @param actionMessage The message to display.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String actionMessage) {
		// The service gets the mode first and the local playlist second; both change so the active
		// and the shown playlists agree.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		updateRepeatIcon(repeatMode);
		
		// Save the repeat mode to persist across activities.
		SharedPreferences settings = getSharedPreferences("com.bradeza.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if (actionMessage != null && actionMessage.length() > 0) {
			showMessage(actionMessage);
		}
	}
	
	/**
	 * Display a toast message.
	 * 
	 * @param message The message to display.
	 */
	private void showMessage(String message) {
		// Empty messages are dropped before the toast is built.
		if (message == null || message.length() <= 0) {
			return;
		}
		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		
		if (toast != null) {
			toast.setText(message);
			toast.show();
		}
	}
	
	/**
	 * Update the state of the play/pause buttons.
	 * 
	 * @param isPlaying True if the player is playing.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		// A request to show "playing" is turned into "not playing" when the service plays another
		// playlist, so this list shows the play button.
		if (isPlaying) {
			isPlaying = isPlaybackActive() ? isPlaying : false;
		}
		if (playButton == null) {
    		playButton = (ImageButton) findViewById(R.id.play);
    	}
		if (playButton != null) {
    		if (isPlaying) {
    			playButton.setVisibility(View.GONE);
    		} else {
    			playButton.setVisibility(View.VISIBLE);
    		}
    	}
    	if (pauseButton == null) {
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
    	if (pauseButton != null) {
    		if (isPlaying) {
    			pauseButton.setVisibility(View.VISIBLE);
    		} else {
    			pauseButton.setVisibility(View.GONE);
    		}
    	}
	}
	
	/**
	 * Whether a cached copy of the given URI exists.
	 * 
	 * @param uri The URI of the track.
	 * @return True if the cached file exists.
	 */
	boolean isCached(String uri) {
		// False when the cache service is unbound or the URI is null or empty; otherwise the
		// result is whether a file exists at the cache path the service gives for the URI.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Set the current playlist track to an index, and play that track, 
	 * starting the service if necessary.
	 * 
	 * @param index The track (item) position in the playlist.
	 */
	void playTrack(int index) {
		// The index is set on the local playlist first; the item then comes from the adapter, so
		// the adapter must already be set and rows must line up with playlist indexes.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			// Hands this playlist to the service and turns off its autoplay before asking it to
			// play the given index.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent playIntent = new Intent(
					audioService.getPlayAction(), 
					null, 
					this, 
					audioService.getClass()
					);
			playIntent.putExtra(
					"com.bradeza.extra.TRACK_INDEX", 
					index
					);
			// startService, not only bindService, keeps the service running after the activity
			// unbinds in onStop.
			startService(playIntent);
			// Clearing the cached title view makes the next updateSeekBar write the new track's
			// title.
			trackTitleView = null;
			if (!serviceBound)
			{
				// Marks the bind as pending so onStart does not bind again and onStop still
				// unbinds; when already bound, the seek bar is refreshed at once instead.
				serviceBinding = true;
				bindService(
						playIntent, 
						playbackConnection, 
						Context.BIND_AUTO_CREATE
						);
			} else {
				updateSeekBar();
			}
		}
	}
	
	/**
	 * Hand a playlist to the audio service, keeping the service's current
	 * track and playback state when both playlists have the same tracks.
	 * 
	 * @param newPlaylist The playlist to hand to the service.
	 */
	void syncWithService(Playlist newPlaylist) {
		// Does nothing without a service or a new playlist. When the service has no playlist the
		// new one is handed over directly; otherwise its current track and playback state are
		// carried into the new playlist first.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.reset();
				// When the service still holds a playlist matching the activity's current one, the
				// index is left as it is; otherwise a service playlist that is not the same as the
				// new one makes the method return and the service keeps its own.
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.isSame(newPlaylist)) {
						return;
					}
					// The service's index is trusted only while its item there is the service's
					// current item; e.g. index 4 pointing at another track leads to a lookup,
					// first by item, then by URI, and a hit at 2 makes 2 the new current index.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						// Look up the service's current track in the new playlist.
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOf(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or one past the end leaves the new playlist's current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The playback state is copied for both the matching and the remapped paths.
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Update the total time view.
	 * 
	 * @param totalTime The total time text to set.
	 */
	private void setTotalTime(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}
	
	/**
	 * Returns the name of the ringtone type for a ringtone type code.
	 * 
	 * @param ringtoneType The ringtone type.
	 * @return The name of the ringtone type.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		// Only the three RingtoneManager types have names; any other code throws
		// IllegalArgumentException, and setRingtone passes only those three.
		String typeName = null;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException(
						"Invalid type: " + ringtoneType);
		}
		return typeName;
	}
	
	/**
	 * Update the current time view.
	 * 
	 * @param currentTime The current time text to set.
	 */
	void setCurrentTime(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}
    
    /**
     * Update the track title view.
     * 
     * @param trackTitle The track title text to set.
     */
    final void setTrackTitle(String trackTitle) {
    	// Stored before the view lookup so the text survives even when the controls are not
    	// inflated.
    	statusText = trackTitle;
    	if (trackTitleView == null) {
    		trackTitleView= (TextView)findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null) {
    		trackTitleView.setText(trackTitle);
    	}
    }
	
	/**
	 * Start the playlist manager service to expand the playlist.
	 */
    final void expandPlaylist() {
		// The expand request goes to the playlist manager; the built playlist is handed over
		// through its static setPlaylist, since it does not travel in the intent.
		Intent playlistIntent = new Intent(
    			"com.bradeza.Audio44801.PlaylistManager.action.EXPAND", 
    			null, 
    			getApplicationContext(), 
    			Audio44801_PlaylistManager.class
    			);
    	Playlist newPlaylist = new PlaylistBuilder(this)
									.setName("Audio44801/playlist_375646_408968_44801")
									.setSource(PlaylistSource.AUTOMATIC)
									.setMode(getPlaylistMode())
									.setRepeatMode(getRepeatMode())
			    					.setTag(getClass().getName())
			    					.build();
    	if (newPlaylist != null) {
			Audio44801_PlaylistManager.setPlaylist(newPlaylist);
			// The manager builds the tracks from these four resource arrays and, as asked below,
			// saves the result under the playlist filename when it is done.
			playlistIntent.putExtra(
					"com.bradeza.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Audio44801_track_files
					);
			playlistIntent.putExtra(
					"com.bradeza.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Audio44801_track_titles
					);
			playlistIntent.putExtra(
					"com.bradeza.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Audio44801_track_descriptions
					);
			playlistIntent.putExtra(
					"com.bradeza.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Audio44801_track_types
					);
			playlistIntent.putExtra(
					"com.bradeza.PlaylistManager.extra.FILENAME", 
					"Audio44801_playlist.json"
					);
			playlistIntent.putExtra(
					"com.bradeza.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true
					);
			startService(playlistIntent);
			// The spinner stays until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or an
			// ERROR_EXPANDING status.
			showRefreshProgress();					
    	} else {
    		// When no playlist can be built, the user is told and the list is redrawn with the
    		// current playlist.
    		Toast.makeText(this, R.string.unable_to_expand_playlist, 
    				Toast.LENGTH_LONG).show();
    		updateListAdapter(getListView());
  		}

	}

	/**
	 * Get the saved repeat mode, playlist's repeat mode, audio service's 
	 * repeat mode, or default repeat mode. 
	 * 
	 * @return The repeat mode.
	 */
	final RepeatMode getRepeatMode() {
		// The stored name defaults to OFF when the key is missing. Enum.valueOf returns a constant
		// or throws, so the fallbacks below run only when getSharedPreferences returns null.
		RepeatMode repeatMode = null;
		
		SharedPreferences settings = getSharedPreferences("com.bradeza.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		} 
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	
	/**
	 * Get the saved playlist mode, playlist's playlist mode, audio service's
	 * playlist mode, or default playlist mode. 
	 * 
	 * @return The playlist mode.
	 */
	final PlaylistMode getPlaylistMode() {
		// Same lookup as getRepeatMode, with SEQUENTIAL as the default for a missing key.
		PlaylistMode playlistMode = null;
		
		SharedPreferences settings = getSharedPreferences("com.bradeza.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			playlistMode = PlaylistMode.valueOf(settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}
	
	/**
	 * Save the list position and playlist state to the preferences. 
	 */
	private void savePlaylistState() {
		// Stores the first visible row and the pixel offset of its top edge; row 12 scrolled 30
		// pixels up is saved as 12 and -30, which setSelectionFromTop in updateListAdapter
		// restores.
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null ? 0 : view.getTop());
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// Playback state and current track are stored only when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound and its playlist isSame as this one; the controls use
	 * this to choose between commanding the service and only moving the local selection.
	 */
	final boolean isPlaybackActive() {
		if (audioService != null && playlist != null) {
			return playlist.isSame(audioService.getPlaylist());
		}
		return false;
	}
	
	/**
	 * Stop blinking the current time and show it again.
	 */
	void stopProgressTicker() {
		// Removes the pending blink and forces the time visible so a stop never leaves it hidden
		// mid-blink; it needs currentTimeView, which setCurrentTime looks up.
		if (progressTicker != null && currentTimeView != null) {
			progressTicker.handler.removeCallbacks(progressTicker.runnable);
			progressTicker.running = false;
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	private void setRingtone(int trackIndex, int ringtoneType) { 
    	// Checks run in order: mounted external storage, a playlist, a valid item, a non-live
    	// track, and, for the ringtone type only, a cellular phone; each failure shows a long
    	// toast and returns.
    	if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		Toast.makeText(
    				this, 
    				getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), 
    				Toast.LENGTH_LONG
    				).show();
    		return;
    	}
    	if (playlist == null) {
    		Toast.makeText(
    				this, 
    				R.string.error_no_playlist, 
    				Toast.LENGTH_LONG
    				).show();
    		return;
    	}

    	AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
    	if (item != null) {
    		if (item.getType().isLive()) {
    			Toast.makeText(
    					this, 
    					getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), 
    					Toast.LENGTH_LONG
    					).show();
    			return;
    		}
    		if (!hasCellularPhone()) {
    			if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
    				// Setting a ringtone won't work on a wifi-only device.
    				Toast.makeText(
    						this, 
    						R.string.unable_to_set_ringtone_on_wifi, 
    						Toast.LENGTH_LONG
    						).show();
    				return;
    			}
    		}
    	} else {
    		Toast.makeText(
    				this, 
    				R.string.error_could_not_get_selected_item, 
    				Toast.LENGTH_LONG
    				).show();
    		return;
    	}
    	// The chosen item, the playlist's folder and the type travel in the intent;
    	// SetRingtoneService does the work and its broadcasts go to SetRingtoneReceiver.
    	Intent setringtoneIntent = new Intent(this, SetRingtoneService.class);
    	setringtoneIntent.putExtra(
    			"com.bradeza.SetRingtoneService.AUDIO_ITEM", 
    			item
    			);
    	setringtoneIntent.putExtra(
    			"com.bradeza.SetRingtoneService.AUDIO_FOLDER", 
    			playlist.getFolder()
    			);
    	setringtoneIntent.putExtra(
    			"com.bradeza.SetRingtoneService.RINGTONE_TYPE", 
    			ringtoneType
    			);
		startService(setringtoneIntent);
	}

	private boolean hasCellularPhone() {
		TelephonyManager tm = 
    		     (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as a phone, so only a reported PHONE_TYPE_NONE blocks
		// ringtones.
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	private Intent createShareIntent() {
		Intent intent = null;
		String trackText = "";
		// Prefers the service's now-playing text, skipping it when it equals the no_track string,
		// and appends the URI of a remote item; e.g. remote "Song" gives the listening_to text for
		// Song, a space, then its URI.
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0) {
				String noTrack = getString(R.string.no_track);
				if (!trackTitle.equals(noTrack)) {
					trackText = getString(
							R.string.listening_to, trackTitle
							);
				}
			}
			// If the track is a stream or download, append the URI.
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote()) {
				String uri = item.getUri();
				if (trackText.length() > 0) {
					trackText += " ";
				}
				trackText += uri;
			}
		} else {
			// Without a track in the service, the local current item is used; -1 means no track is
			// selected.
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				trackText = buildNowPlayingText(
						playlist.getCurrentItem()
						);
			}
		}
		// With nothing else to say, the text falls back to listening_to with the app name.
		if (trackText.length() == 0) {
			String appName = ActivityHelper.getAppName(this, iconSize);
			trackText = getString(R.string.listening_to, appName);
		}
		intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackText);
		return intent;
	}

	/**
	 * Build the "now playing" text from the audio item.
	 * 
	 * @param item The item to get the now playing text from.
	 * @return The now playing text.
	 */
	private String buildNowPlayingText(AudioItem item) {
		boolean hasAlbum;
		boolean hasArtist;
		boolean hasYear;
	
		String nowPlayingText = "";
		// The tags in parentheses skip missing parts and their commas; a title with only a year
		// gives "Title (1999)", and no tags give the bare title.
		if (item != null) {
			nowPlayingText = item.getTitle();
			if (nowPlayingText != null && nowPlayingText.length() > 0) {
				// Append any tags for this track, e.g. 
				// Title (Album, Artist, Year)
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				hasAlbum = album != null && album.length() > 0;
				hasArtist = artist != null && artist.length() > 0;
				hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					nowPlayingText += " (";
					if (hasAlbum) {
						nowPlayingText += album;
						if (hasArtist) {
							nowPlayingText += ", ";
							nowPlayingText += artist;
						}
						if (hasYear) {
							nowPlayingText += ", ";
							nowPlayingText += year;
						}
					} else if (hasArtist) {
						nowPlayingText += artist;
						if (hasYear) {
							nowPlayingText += ", ";
							nowPlayingText += year;
						}
					} else if (hasYear) {
						nowPlayingText += year;
					}
					nowPlayingText += ")";
				}
				// If the track is a stream or download, append the URI.
				if (item.isRemote()) {
					String uri = item.getUri();
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += uri;
				}
			} else {
				// Try just the URI.
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					nowPlayingText = item.getUri();
				} else {
					nowPlayingText = "";
				}
			}
		}
		return getString(R.string.listening_to, nowPlayingText);
	}
	
	private void showRefreshProgress() {
		// Puts an indeterminate progress view in place of the refresh item; before the menu exists
		// it records the request in progressPending instead.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	/**
	 * Reset the seek bar and the current time.
	 */
	void resetSeekBar() {
		// The seek bar is looked up once and cached; the time resets to "0:00" even when the bar
		// is missing.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Also clears any pending request, so a spinner asked for before the menu existed is not shown
	 * later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}
	
	/**
	 * Update the state and position of the seek bar.
	 */
	final void updateSeekBar() {
		// Looked up on every call because onStop clears the cached bar. The bar is enabled only
		// while the service plays this playlist.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlaybackActive()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						String trackTitle = audioService.getNowPlayingText();
						setTrackTitle(trackTitle);
					}
					int currentPosition = audioService.getCurrentPosition();
					// A position of -1 means the service has none yet, so the bar and the time
					// show 0.
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						String currentTime = TimeFormatter.format(currentPosition);
						setCurrentTime(currentTime);
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int totalDuration = audioService.getDuration();
					if (totalDuration != -1) {
						String totalTime = TimeFormatter.format(totalDuration);
						setTotalTime(totalTime);
					} else {
						setTotalTime("0:00");
					}
					
					// Keep the position updated while playing.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is set on each call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				// Set initial state of play/pause buttons (so that they are
				// persisted when rotated).
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Start the playlist manager service and save the playlist in local storage.
	 */
	final void savePlaylist() {
		// The playlist goes through the manager's static setter, since the intent carries only the
		// filename.
		Intent playlistIntent = new Intent(
				"com.bradeza.Audio44801.PlaylistManager.action.SAVE", 
				null, 
				this, 
				Audio44801_PlaylistManager.class
    			);
    	playlistIntent.putExtra(
    			"com.bradeza.PlaylistManager.extra.FILENAME", 
    			"Audio44801_playlist.json"
    			);
    	// Set a reference to our playlist so that the service can save it.
    	Audio44801_PlaylistManager.setPlaylist(playlist);
		startService(playlistIntent);
	}
	
	/**
	 * Start checking the rows' cache state against the disk in the background.
	 */
	void startCacheSync() {
		// Cancels any running check first so at most one task reports row states at a time.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
		}
		cacheSyncTask = new CacheSyncTask();
		cacheSyncTask.audio = this;
		cacheSyncTask.execute();
	}
	
	/**
	 * Start blinking the current time, unless it already blinks.
	 */
	void startProgressTicker() {
		// The running flag stops a second post, which would make the time blink twice as often;
		// stopProgressTicker clears it.
		if (progressTicker != null) {
			if (!progressTicker.running) {
				progressTicker.handler.postDelayed(progressTicker.runnable, progressTicker.interval);
				progressTicker.running = true;
			}
		}
	}
	
	/**
	 * Update the shuffle and repeat indicator icons from the saved modes.
	 */
	void updateModeIcons() {
		// Both icons follow the saved modes, not the playlist's own fields.
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}
	
	@Override
	protected void onActivityResult(
			int requestCode, 
			int resultCode, 
			Intent data
			) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    @Override
    public void onBackPressed() {
    	LifecycleTracker.onBackPressed(this);
    	super.onBackPressed();
    }
	
	@Override
	public void onClick(View view) {
	    // Play hands the playlist to the service and starts it at the current index, or 0 with no
	    // playlist; pause and stop just send the service's actions.
	    if (view != null) {
		    int id = view.getId();
		    if (id == R.id.play) {
		    	if (audioService != null) {
		    		audioService.setPlaylist(playlist);
		    		audioService.refresh();
					Intent playIntent = new Intent(
							audioService.getPlayAction(), 
							null, 
							this, 
							audioService.getClass()
							);
					playIntent.putExtra(
							"com.bradeza.extra.TRACK_INDEX", 
							(playlist != null ? playlist.getCurrentIndex() : 0)
							);
					playIntent.putExtra(
							"com.bradeza.extra.PLAYER_TYPE", 
							0
							);
					startService(playIntent);
		    	}
		    } else if (id == R.id.pause) {
		    	if (audioService != null) {
					Intent pauseIntent = new Intent(
							audioService.getPauseAction(), 
							null, 
							this, 
							audioService.getClass()
							);
					startService(pauseIntent);
		    	}
		    } else if (id == R.id.stop) {
		    	if (audioService != null) {
					Intent stopIntent = new Intent(
							audioService.getStopAction(), 
							null, 
							this, 
							audioService.getClass()
							);
					startService(stopIntent);
		    	}
		    } else if (id == R.id.prev) {
		    	// While the service plays this playlist, prev and next go to the service;
		    	// otherwise they only move the local selection and redraw, so nothing starts
		    	// playing.
		    	if (isPlaybackActive()) {
	    			Intent prevIntent = new Intent(
	    					audioService.getPreviousAction(), 
	    					null, 
	    					this, 
	    					audioService.getClass()
	    					);
	    			startService(prevIntent);
		    	} else {
		    		// Select the previous track.
		    		if (playlist != null) {
		    			playlist.previous();
		    			BaseAdapter pa = (BaseAdapter) getListAdapter();
		    			if (pa != null) {
		    				pa.notifyDataSetChanged();
		    			}
		    		} else {
		    			Toast.makeText(this, R.string.error_no_playlist, 
		    					Toast.LENGTH_LONG).show();
		    		}
		    	}
		    } else if (id == R.id.next) {
		    	if (isPlaybackActive()) {
    				Intent nextIntent = new Intent(
    						audioService.getNextAction(), 
    						null, 
    						this, 
    						audioService.getClass()
    						);
    				startService(nextIntent);
		    	} else {
		    		// Select the next track.
		    		if (playlist != null) {
		    			playlist.next(SkipReason.MANUAL);
		    			BaseAdapter pa = (BaseAdapter) getListAdapter();
		    			if (pa != null) {
		    				pa.notifyDataSetChanged();
		    			}
		    		} else {
		    			Toast.makeText(this, R.string.error_no_playlist, 
		    					Toast.LENGTH_LONG).show();
		    		}
		    	}
		    } else if (id == R.id.indicator_shuffle_box) {
		    	// Shuffle toggles between its two modes, and repeat cycles OFF, ONE_TRACK,
		    	// ALL_TRACKS and back to OFF, each step with a toast.
		    	PlaylistMode playlistMode = getPlaylistMode();
		    	if (playlistMode == PlaylistMode.SEQUENTIAL) {
		    		setShuffleMode(
		    				PlaylistMode.SHUFFLE, "Shuffle is on."
		    				);
		    	} else {
		    		setShuffleMode(
		    				PlaylistMode.SEQUENTIAL, "Shuffle is off."
		    				);
		    	}
		    } else if (id == R.id.indicator_repeat_box) {
		    	RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
	    int index;
	    int groupId;
	    int itemId = item.getItemId();
	    // Item IDs are row positions set in onCreateContextMenu and groups pick the action; an
	    // item ID of -1 goes to the superclass. Each handled group returns true even when its flag
	    // or a missing playlist blocks the action.
	    if (itemId != -1) {
	    	index = indexOffset + itemId;
	    	groupId = item.getGroupId();
	    } else {
			return super.onContextItemSelected(item);
	    }
	    switch (groupId) {
		    case 1: // Set ringtone
		    	if (ringtoneEnabled) {
		    		setRingtone(index, RingtoneManager.TYPE_RINGTONE);
		    	}
		    	return true;
		    case 2: // Set notification
		    	if (notificationEnabled) {
		    		setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
		    	}
		    	return true;
		    case 3: // Set alarm sound
		    	if (alarmEnabled) {
		    		setRingtone(index, RingtoneManager.TYPE_ALARM);
		    	}
		    	return true;
			case 4: // Share
		    	if (shareEnabled) {
		    		Intent shareIntent = null;
		    		if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
						    String nowPlayingText = buildNowPlayingText(audioItem);
				            if (nowPlayingText.length() == 0) {
				            	String appName = ActivityHelper.getAppName(this, iconSize);
				            	nowPlayingText = getString(R.string.listening_to, appName);
				            }
				            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				            shareIntent.setType("text/plain");
				            shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
						} else {
				    		Toast.makeText(this, R.string.error_could_not_get_selected_item, 
				    				Toast.LENGTH_LONG).show();
						}
		    		} else {
			    		Toast.makeText(this, R.string.error_no_playlist, 
			    				Toast.LENGTH_LONG).show();
		    		}
		    		if (shareIntent != null) {
						startActivity(shareIntent);
		    		}
		    	}
	    		return true;
		    case 6: // Get track info
		    	if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						trackInfoItem = audioItem;
						// Dialog 3 is the progress dialog; its onPrepareDialog branch starts the
						// metadata fetch for the item stored just above.
						showDialog(3);
					}
		    	}
		    	return true;
		    case 11: // Download and play
		    	if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable()) {
						if (!audioItem.getType().isLive()) {
							// With the cache service bound it is called directly; otherwise an
							// intent starts AudioCacheService. AUTOPLAY true makes
							// AudioCacheServiceReceiver play the row once DOWNLOADED or
							// ALREADY_IN_CACHE arrives.
							if (cacheService != null) {
								cacheService.download(
										audioItem.getUri(), 
										false, 
										true
										);
							} else {
								// Start the download service.
					    		Intent intent = new Intent(
				    					"com.example.audiocache.AudioCache.action.DOWNLOAD", 
				    					null, 
				    					getApplicationContext(), 
				    					AudioCacheService.class
				    					);
					    		intent.putExtra(
					    				"com.example.audiocache.extra.FROM_URI",
					    				audioItem.getUri()
					    				);
					    		intent.putExtra(
					    				"com.example.audiocache.extra.AUTOPLAY",
					    				true
					    				);
					    		startService(intent);
							}
						}
					}
		    	}
		    	return true;
			case 12: // Download
		    	if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable()) {
						if (!audioItem.getType().isLive()) {
							// Same as download-and-play, with autoplay off, so the file is only
							// cached.
							if (cacheService != null) {
								cacheService.download(
										audioItem.getUri(), 
										false, 
										false
										);
							} else {
								// Start the download service.
					    		Intent intent = new Intent(
				    					"com.example.audiocache.AudioCache.action.DOWNLOAD", 
				    					null, 
				    					getApplicationContext(), 
				    					AudioCacheService.class
				    					);
					    		intent.putExtra(
					    				"com.example.audiocache.extra.FROM_URI",
					    				audioItem.getUri()
					    				);
					    		intent.putExtra(
					    				"com.example.audiocache.extra.AUTOPLAY",
					    				false
					    				);
					    		startService(intent);
							}
						}
					}
		    	}
		    	return true;
		    case 13: // Cancel download
		    	if (playlist != null) {
		    		// Cancelling needs a bound cache service; without one nothing happens.
		    		if (cacheService != null) {
		    			AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
		    		}
		    	}
		    	return true;
			case 14: // Play track
				playTrack(index);
				return true;
			case 15: // Play track
				playTrack(index);
				return true;
			case 16: // Pause the track if it is the active one
				// Pauses only when this row is the current track of the playlist the service
				// plays, so pausing another row's menu has no effect.
				if (audioService != null && playlist != null) {
					boolean isTrackActive = playlist.isSame(audioService.getPlaylist()) 
												&& playlist.isCurrentIndex(index);
					if (isTrackActive) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent playIntent = new Intent(
								audioService.getPauseAction(), 
								null, 
								this, 
								audioService.getClass()
								);
						startService(playIntent);
					}
				}
				return true;
			case 17: // Stop the track if it is the active one
				// Same check as pause, so only the active track can be stopped from its row.
				if (audioService != null && playlist != null) {
					boolean isTrackActive = playlist.isSame(audioService.getPlaylist()) 
												&& playlist.isCurrentIndex(index);
					if (isTrackActive) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent stopIntent = new Intent(
								audioService.getStopAction(), 
								null, 
								this, 
								audioService.getClass()
								);
						startService(stopIntent);
					}
				}
				return true;
			case 18: 
				if (audioService != null && playlist != null) {
					boolean update;
					boolean isTrackActive = playlist.isSame(audioService.getPlaylist()) 
												&& playlist.isCurrentIndex(index);
					// Resets the row's saved progress to 0; the active track also seeks to 0
					// first, and the list is redrawn only when something changed.
					if (isTrackActive) {
						// Reset the active track before updating its cache state.
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getSource(index), 0);
						}
						update = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getSource(index), 0);
						update = true;
					} else {
						update = false;
					}
					if (update) {
						BaseAdapter pa = (BaseAdapter) getListAdapter();
						if (pa != null) {
							pa.notifyDataSetChanged();
						}
					}
				}
				return true;
		    case 19: // Delete download
		    	if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// A bound cache service deletes directly; otherwise a DELETE intent starts
						// the service.
						if (cacheService != null) {
							cacheService.deleteDownload(audioItem.getUri());
						} else {
							// Start the download service.
							Intent intent = new Intent(
									"com.example.audiocache.AudioCache.action.DELETE", 
									null, 
									getApplicationContext(), 
									AudioCacheService.class
									);
							intent.putExtra(
									"com.example.audiocache.extra.FROM_URI",
									audioItem.getUri()
									);
							startService(intent);
						}
					}
		    	}
		    	return true;
			default:
				break;
	    }
		return super.onContextItemSelected(item); 
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
        // The controls layout is inflated into the stub; with no inflated view the stub is hidden,
        // and the title colour is set only when inflation gives a view.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
	        stub.setLayoutResource(R.layout.music_controls);
	        stub.setInflatedId(View.NO_ID);
	        
	        View inflated = stub.inflate();
	        if (inflated == null) {
		        stub.setVisibility(View.GONE);
	        } else {
		        TextView textView = (TextView) inflated.findViewById(R.id.track_title); 
		        if (textView != null) {
			        try {
				        // Short forms double each digit, so "#abc" becomes "#aabbcc"; "#bebebe"
				        // has seven characters and passes through unchanged.
				        String color = "#bebebe";
				        if (color.charAt(0) == '#') {
				        	int index;
			        		String newColor;
				            // Expand short forms such as #rgb to #rrggbb.
			        		switch (color.length()) {
				            case 4:
				            case 5:
				            	newColor = "#";
				                for (index = 1; index < color.length(); ++index) {
				                    char current = color.charAt(index);
			                		newColor += current;
				            		newColor += current;
				                }
				                break;
			                default:
				            	newColor = color;
			        		}
				            color = newColor;
				        }
				        // parseColor throws IllegalArgumentException on a bad string; the catch
				        // leaves the layout's colour in place.
				        textView.setTextColor(Color.parseColor(color));
	        		} catch (IllegalArgumentException e) {
	        		}
		        }
	        }
        }
        // Every control routes its clicks to onClick, which tells them apart by view ID.
        if (playButton == null) {
    		playButton = (ImageButton) findViewById(R.id.play);
    	}
		if (playButton != null) {
			playButton.setOnClickListener(this);
    	}
    	if (pauseButton == null) {
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
    	if (pauseButton != null) {
    		pauseButton.setOnClickListener(this);
    	}
    	ImageButton prev = (ImageButton) findViewById(R.id.prev);
    	if (prev != null) {
    		prev.setOnClickListener(this);
    	}
    	ImageButton next = (ImageButton) findViewById(R.id.next);
    	if (next != null) {
    		next.setOnClickListener(this);
    	}
    	View shuffleIconBox = findViewById(R.id.indicator_shuffle_box);
    	if (shuffleIconBox != null) {
    		shuffleIconBox.setOnClickListener(this);
    	}
    	View repeatIconBox = findViewById(R.id.indicator_repeat_box);
    	if (repeatIconBox != null) {
    		repeatIconBox.setOnClickListener(this);
    	}
    	
    	if (iconSize == -1) {
	        iconSize = ActivityHelper.getIconSize(this);
    	}
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
			ActivityHelper.setupActionBar(
					actionBar, 
					false, 
					themeHelper.getTheme(this, "classic")
					);
	        ActivityHelper.setIcon(actionBar, iconSize);
        }
        ListView lv = getListView();
		// Long presses on rows open onCreateContextMenu.
		registerForContextMenu(lv);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageHelper.loadImage(
				backgroundImage, 
				getResources(), 
				R.drawable.audio44801_background_image
				);
		}
		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			// Semi-transparent dark grey over the background image.
			background.setBackgroundColor(0x7F333333);
		}
		
    	boolean gettingTrackInfo = false;
		// A restored GettingTrackInfo item means a fetch was under way; onCreate uses that below
		// to pick the playlist age limit.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	    	trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
	    	if (trackInfoItem != null) {
				gettingTrackInfo = true;
			}
	    	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	    	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	    	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	    	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	    	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	    	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
	    	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	    	statusText = savedInstanceState.getString("StatusText");
	    	if (statusText != null) {
	        	setTrackTitle(statusText);
	    	}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

    	// Set only on a fresh start, so rotation does not trigger autoplay again.
    	firstResume = savedInstanceState == null;
    	
    	// While the playlist manager is already running no new load starts; the flags and spinner
    	// are only restored, and its broadcast brings the result.
    	boolean isExpanding = Audio44801_PlaylistManager.isRunning(this);
    	if (!isExpanding) {
    		playlistExpandable = Playlist.hasSavedPlaylist(this);
        	if (playlistExpandable) {
    			needRefreshAction = true;
    			// The age limit is 24 hours. It drops to 0 while track info is shown or
    			// being fetched.
    			loadPlaylist(
    					!showingTrackInfo && !gettingTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L
    					);
        	} else {
        		// With no saved playlist, a playlist built from fixed settings is shown at once.
        		playlist = new PlaylistBuilder(this)
								.setName("Audio44801/playlist_375646_408968_44801")
								.setContext(this)
								.setSource(PlaylistSource.AUTOMATIC)
								.setMode(getPlaylistMode())
								.setRepeatMode(getRepeatMode())
		    					.setTag(getClass().getName())
		    					.build();
        		updateListAdapter(lv);
	    	}
    	} else {
    		if (savedInstanceState == null) {
        		playlistExpandable = Playlist.hasSavedPlaylist(this);
    			needRefreshAction = playlistExpandable;
    		}
    		if (Audio44801_PlaylistManager.isExpanding(this)) {
    			showRefreshProgress();
    		}
    	}
    	
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	    	
    	LifecycleTracker.onCreate(this);

		ThemeApplier.apply(this);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		if (d != null) {
			// Records the display rotation; it stays -1 when the display is null.
			displayRotation = d.getRotation();
		}
    }
    
	@Override
    public void onCreateContextMenu(
    		ContextMenu menu, 
    		View view, 
    		ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // The row position is both the item ID of each entry and, with indexOffset, the playlist
        // index; invalid rows get no entries.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = indexOffset + info.position;
        
        if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(
						item.getTitle()
						);
				menu.add(
						6, 
						info.position, 
						0, 
						R.string.audio_context_menu_track_info
						);
			} else {
				menu.setHeaderTitle(
						R.string.audio_context_menu_title
						);
			}
			if (ringtoneEnabled) {
				// The ringtone entry appears only on devices with a phone, matching the check in
				// setRingtone.
				if (hasCellularPhone()) {
					menu.add(
							1, 
							info.position, 
							0, 
							R.string.audio_context_menu_ringtone
							);
				}
			}
			if (notificationEnabled) {
				menu.add(
						2, 
						info.position, 
						0, 
						R.string.audio_context_menu_notification_sound
						);
			}
			if (alarmEnabled) {
				menu.add(
						3, 
						info.position, 
						0, 
						R.string.audio_context_menu_alarm_sound
						);
			}
			if (shareEnabled) {
				menu.add(
						4, 
						info.position, 
						0, 
						R.string.audio_context_menu_share
						);
			}
        }
    }
	
	@Override 
	protected Dialog onCreateDialog(int id) {
		switch (id) {
	        // Dialog 2 keeps its inflated view in trackInfoView so onPrepareDialog can fill it and
	        // onSaveInstanceState can read its scroll position.
	        case 0:
	            return DialogFactory.create(this);
	        case 2: // Track info
	    		LayoutInflater inflater = LayoutInflater.from(this);
	    		trackInfoView = 
	    				inflater.inflate(R.layout.audio_track_info, null);
	    		return new AlertDialog.Builder(this)
    				.setTitle(R.string.track_info_dialog_title)
    				.setView(trackInfoView)
    				.setPositiveButton(
    						android.R.string.ok, 
    						new DialogClickFlagReset(this)
    						)
    				.setOnCancelListener(
    						new DialogCancelFlagReset(this)
    						)
	    			.create();
        	case 3: // Getting track info
    			// Dialog 3 only shows progress; cancelling it goes to MetadataCancelListener.
    			ProgressDialog dialog = new ProgressDialog(this);
    			dialog.setMessage(getString(R.string.getting_track_info));
    			dialog.setIndeterminate(true);
    			dialog.setOnCancelListener(new MetadataCancelListener(this));
	    		return dialog;
	        default:
	        	return super.onCreateDialog(id);
		}
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// The share provider gets an intent built from the track at menu creation time and keeps a
		// history file.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = 
						(ShareActionProvider) shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName(
						"share_history.xml"
						);
				shareActionProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
	
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when a saved playlist exists; a spinner asked for earlier
		// is applied now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override 
	protected void onDestroy() {
		
    	LifecycleTracker.onDestroy(this);
		
		super.onDestroy();
		
		// The metadata task is cancelled and the background drawables are dropped so the destroyed
		// activity holds no image.
		if (mediaTask != null) {
			mediaTask.cancel(true);
			mediaTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView,
     * android.view.View, int, long)
     */
    @Override 
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// Negative indexes are ignored; the superclass is always called afterwards.
    	int index = indexOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
    	super.onListItemClick(l, v, position, id);  	
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// actionSet marks the item as handled here; shuffle items leave it false, so
		// ActivityHelper and the superclass also see them.
		boolean actionSet = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(
							audioService.getStopAction(), 
							null, 
							this, 
							audioService.getClass()
							);
					startService(stopIntent);
				}
				actionSet = true;
				break;
			case R.id.refresh:
				savePlaylistState();
				expandPlaylist();
				actionSet = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				actionSet = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// Repeat items act only once a playlist is loaded.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					actionSet = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					actionSet = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					actionSet = true;
				}
				break;
			case R.id.goto_current_track:
				Toast.makeText(
						this,
						R.string.no_current_track, 
						Toast.LENGTH_LONG).show();
				actionSet = true;
				break;
			default:
				break;
		}
		// A handled item returns true; otherwise ActivityHelper gets it, then the superclass.
		return actionSet ? 
				actionSet : ActivityHelper.handleOptionsItem(this, item) || 
				super.onOptionsItemSelected(item);
	}
    
    @Override
    protected void onPause() {
    	LifecycleTracker.onPauseSession();
    	
    	LifecycleTracker.onPause(this);

    	super.onPause();
    	
    	// Runs after super.onPause so the list position is saved each time the activity leaves the
    	// foreground.
    	savePlaylistState();

    	retainingInstance = false;
    }
	
	@Override
	protected void onPrepareDialog(
			int id, 
			Dialog dialog
			) {
		super.onPrepareDialog(id, dialog);
    	// Dialog 2 fills each field and hides its heading, rule and text together when the value
    	// is null or empty; a missing title shows track_has_no_title instead.
    	if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView trackTitleView = 
						(TextView) trackInfoView.findViewById(
								R.id.title_text
								);
				if (trackTitleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						trackTitleView.setText(trackInfoTitle);
					} else {
						trackTitleView.setText(
								getString(R.string.track_has_no_title)
								);
					}
				}
				View artistHeadingView = 
						trackInfoView.findViewById(
								R.id.artist_heading
								);
				View artistLineView = 
						trackInfoView.findViewById(
								R.id.artist_line
								);
				TextView artistTextView = 
						(TextView) trackInfoView.findViewById(
								R.id.artist_text
								);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				View albumHeadingView = 
						trackInfoView.findViewById(
								R.id.album_heading
								);
				View albumLineView = 
						trackInfoView.findViewById(
								R.id.album_line
								);
				TextView albumTextView = 
						(TextView) trackInfoView.findViewById(
								R.id.album_text
								);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}
				View yearHeadingView = 
						trackInfoView.findViewById(
								R.id.year_heading
								);
				View yearLineView = 
						trackInfoView.findViewById(
								R.id.year_line
								);
				TextView yearTextView = 
						(TextView) trackInfoView.findViewById(
								R.id.year_text
								);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				View shoutcastHeadingView = 
						trackInfoView.findViewById(
								R.id.shoutcast_heading
								);
				View shoutcastLineView = 
						trackInfoView.findViewById(
								R.id.shoutcast_line
								);
				TextView shoutcastTextView = 
						(TextView) trackInfoView.findViewById(
								R.id.shoutcast_text
								);
				if (trackInfoShoutcast != null 
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
				View descriptionHeadingView = 
						trackInfoView.findViewById(
								R.id.description_heading
								);
				View descriptionLineView = 
						trackInfoView.findViewById(
								R.id.description_line
								);
				TextView descriptionTextView = 
						(TextView) trackInfoView.findViewById(
								R.id.description_text
								);
				if (trackInfoDescription != null 
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						ScrollView scrollView = 
								(ScrollView) trackInfoView.findViewById(
										R.id.scrollview
										);
						if (scrollView != null) {
							// Scrolling is posted so it runs after the dialog lays out the new
							// text.
							scrollView.post(
									new ScrollToPositionRunnable(this,
											scrollView)
									);
						}
					}
				} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
    	} else if (id == 3) {
    		AudioItem item = trackInfoItem;
    		if (item != null) {
    	    	// Get the track metadata.
				if (item.getType().isLive()) {
	    			trackInfoItem = item;
	    			StreamInfoCallback callback = new StreamInfoCallback(this, item);
	    			StreamTask task = new StreamTask(callback);
	    			mediaTask = task;
	    			task.execute(item.getUri());
			    } else {
			    	trackInfoItem = item;
			    	MetadataCallback callback = new MetadataCallback(this, item);
					if (item.isAsset()) {
						MetadataLoader task = new MetadataLoader(callback);
				    	mediaTask = task;
			    		AssetFileDescriptor fd = null;
						try {
							String sourceName = item.getUri();
							// A dialog restored after rotation prepares before the saved playlist
							// has loaded: the fixed playlist's folder stands in for it.
							String source = playlist != null 
									? playlist.getFolder() 
									: "Audio44801/playlist_375646_408968_44801";
							// The asset path is the folder, a slash and the URI, or the URI alone
							// for a null or empty folder; folder "music" and URI "a.mp3" give
							// "music/a.mp3".
							String concat = 
									source == null || 
									(source != null && 
									"".equals(source)) 
										? sourceName 
										: 
										source + 
										"/" + 
										sourceName;
							fd = getAssets().openFd(concat);
							task.execute(fd);
						} catch (IOException e) {
							// When the asset cannot be opened, the fetch is dropped and the dialog
							// is filled from the item itself.
							e.printStackTrace();
							mediaTask = null;
							// Could not get metadata, so update UI directly.
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoUpdater(this, item));
							}
						}
					} else {
				    	NetworkTask task = new NetworkTask(callback);
				    	mediaTask = task;
				    	task.execute(item.getUri());
			    	}
			    }
    		} else {
    			// No item to get metadata for, so update UI directly.
    			if (handler != null) {
    				handler.post(new TrackInfoErrorRunnable(this));
    			}
    		}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeItem;
		// Each time the menu opens, the sub-item for the saved shuffle mode is checked, and
		// likewise for repeat below.
		shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu shuffleModeSubMenu = shuffleModeItem.getSubMenu();
			if (shuffleModeSubMenu != null) {
				int shuffleModeItemId;
				PlaylistMode playlistMode = getPlaylistMode();
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					shuffleModeItemId = R.id.shuffle_mode_off;
				} else {
					shuffleModeItemId = R.id.shuffle_mode_on;
				}
				MenuItem currentItem = 
						shuffleModeSubMenu.findItem(shuffleModeItemId);
				if (currentItem != null) {
					currentItem.setChecked(true);
				}
			}
		}
		MenuItem repeatModeItem;
		repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu repeatModeSubMenu = repeatModeItem.getSubMenu();
			if (repeatModeSubMenu != null) {
				int repeatModeItemId;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF:
						repeatModeItemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						repeatModeItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatModeItemId = R.id.repeat_mode_all;
						break;
					default:
						repeatModeItemId = R.id.repeat_mode_off;
				}
				MenuItem currentItem = 
						repeatModeSubMenu.findItem(repeatModeItemId);
				if (currentItem != null) {
					currentItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	} 
	
	@Override
	protected void onRestart() {
		super.onRestart();

		// Only a saved playlist is reloaded: an EXPANDED status runs a new expansion, and a SAVED
		// status loads the file with a one-day age limit.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus status = Audio44801_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED){
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	/**
	 * Start the playlist manager service and load an existing playlist from
	 * local storage.
	 */
	private void loadPlaylist(long maxAge) {
		// The manager loads the named file; maxAge limits how old it may be, and an age of 0 is
		// what onCreate passes while track info is involved.
		Intent playlistIntent = new Intent(
				"com.bradeza.Audio44801.PlaylistManager.action.LOAD", 
				null, 
				this, 
				Audio44801_PlaylistManager.class
    			);
    	playlistIntent.putExtra("com.bradeza.PlaylistManager.extra.FILENAME", 
    			"Audio44801_playlist.json");
    	playlistIntent.putExtra("com.bradeza.PlaylistManager.extra.MAX_AGE_MILLISECS", 
    			maxAge);
		startService(playlistIntent);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Keep the state of the list view until it is applied in onResume.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reapply the list view state kept in onRestoreInstanceState.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The flag is lowered again in onPause.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);	

    	// Save state of the list view so that it can be reapplied in onResume.
    	listState = getListView().onSaveInstanceState();
    	outState.putParcelable("listState", listState);
    	
    	// The item is saved only while info is being fetched or shown; onCreate reads its presence
    	// as a fetch in progress.
    	if (trackInfoItem != null) {
    		outState.putParcelable("GettingTrackInfo", trackInfoItem);
    	}
    	outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	// The scroll position is read from the live dialog only while it is shown; otherwise the
    	// last value saved in the field is kept.
    	if (showingTrackInfo && trackInfoView != null) {
    		View sv = trackInfoView.findViewById(R.id.scrollview);
    		if (sv != null) {
	    		trackInfoScrollY = sv.getScrollY();
	        	outState.putInt("TrackInfoScrollY", trackInfoScrollY);
    		}
    	}
    	outState.putString("TrackInfoTitle", trackInfoTitle);
    	outState.putString("TrackInfoAlbum", trackInfoAlbum);
    	outState.putString("TrackInfoArtist", trackInfoArtist);
    	outState.putString("TrackInfoYear", trackInfoYear);
    	outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    	outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	outState.putString("StatusText", statusText);
	}
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	LifecycleTracker.onStart(this);
		
		ActivityHelper.updateActionBar(getSupportActionBar(), iconSize);
		    	
    	// Player type from the podcast preferences.
    	playerType = PodcastPreferences.getPlayerType(this);
    	
    	// The cache service is bound first, so it is there when the playback connection syncs.
    	// cacheBound is set at once, so onStop also unbinds a bind that has not connected yet.
    	if (!cacheBound) {
    		cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    	}
    	// The START intent binds the playback service; the binding flag stops a second bind while
    	// the first is pending.
    	if (!serviceBound && !serviceBinding) {
	    	serviceBinding = true;
			Intent playIntent = new Intent(
					"com.bradeza.audio.action.START",
					null, 
					this, 
					AudioService.class
					);
			playIntent.putExtra(
					"com.bradeza.extra.PLAYER_TYPE", 
					0
					);
	    	bindService(
    				playIntent, 
    				playbackConnection, 
    				Context.BIND_AUTO_CREATE
    				);
	    }
    	
    	// Register a receiver to listen for state changes from the background service.
    	if (audioServiceReceiver == null) {
	    	// Only state, text, position, track and error broadcasts reach AudioServiceReceiver.
	    	IntentFilter intentFilter =  new IntentFilter(
	    			"com.bradeza.broadcast.STATE_CHANGED"
	    			);
	        intentFilter.addAction("com.bradeza.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        intentFilter.addAction("com.bradeza.broadcast.POSITION_CHANGED");
	        intentFilter.addAction("com.bradeza.broadcast.TRACK_CHANGED");
	        intentFilter.addAction("com.bradeza.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	        	this.registerReceiver(audioServiceReceiver, intentFilter);
	        }
    	}
        if (ringtoneReceiver == null) {
	    	IntentFilter intentFilter =  new IntentFilter(
	    			"com.bradeza.SetRingtoneService.RINGTONE_SET"
	    			);
	        intentFilter.addAction("com.bradeza.SetRingtoneService.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null) {
	        	this.registerReceiver(ringtoneReceiver, intentFilter);
	        }
        }
    	if (playlistManagerReceiver == null) {
	    	IntentFilter intentFilter =  new IntentFilter(
	    			"com.bradeza.Audio44801.PlaylistManager.broadcast.PLAYLIST_LOADED"
	    			);
	        intentFilter.addAction("com.bradeza.Audio44801.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        intentFilter.addAction("com.bradeza.Audio44801.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        intentFilter.addAction("com.bradeza.Audio44801.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        intentFilter.addAction("com.bradeza.Audio44801.PlaylistManager.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) {
	        	this.registerReceiver(playlistManagerReceiver, intentFilter);
	        }
    	}
    	if (cacheServiceReceiver == null) {
	    	IntentFilter intentFilter = new IntentFilter("com.example.audiocache.AudioCache.broadcast.DOWNLOADED");
	    	intentFilter.addAction("com.example.audiocache.AudioCache.broadcast.ALREADY_IN_CACHE");
	    	intentFilter.addAction("com.example.audiocache.AudioCache.broadcast.DOWNLOADING");
	    	intentFilter.addAction("com.example.audiocache.AudioCache.broadcast.DELETED");
	    	intentFilter.addAction("com.example.audiocache.AudioCache.broadcast.STATUS_CHANGE");
	    	intentFilter.addAction("com.example.audiocache.AudioCache.broadcast.LOADED");
	    	intentFilter.addAction("com.example.audiocache.AudioCache.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        // This receiver gets the activity through its field, not through a constructor.
	        cacheServiceReceiver = new AudioCacheServiceReceiver();
	        cacheServiceReceiver.activity = this;
	        registerReceiver(cacheServiceReceiver, intentFilter);
    	}
    	// Runs last, with the receivers in place, so the bar reflects a service that is already
    	// bound.
    	updateSeekBar();
    }

	@Override
	protected void onStop() {
		super.onStop();
		
		// Saves only a playlist that came from a file, and skips it while the manager is already
		// saving.
		if (playlistExpandable && !Audio44801_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		
		// Also unbinds a bind that has not connected yet.
		if (serviceBound || serviceBinding) {
	    	unbindService(playbackConnection);
	    	serviceBound = false;
	    	serviceBinding = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
	 	if (cacheServiceReceiver != null) {
	    	unregisterReceiver(cacheServiceReceiver);
	    	cacheServiceReceiver = null;
	 	}
	 	if (audioServiceReceiver != null) {
	    	unregisterReceiver(audioServiceReceiver);
    		audioServiceReceiver = null;
    	}
	 	if (ringtoneReceiver != null) {
	    	unregisterReceiver(ringtoneReceiver);
    		ringtoneReceiver = null;
    	}
	 	if (playlistManagerReceiver != null) {
	    	unregisterReceiver(playlistManagerReceiver);
    		playlistManagerReceiver = null;
    	}
		// Cached views are dropped so the next start looks them up again, and the spinner is
		// hidden since no receiver is left to clear it.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleTracker.onStop();
	}
	
    @Override
    protected void onUserLeaveHint() {
    }
    
	/**
	 * -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;
	
}
