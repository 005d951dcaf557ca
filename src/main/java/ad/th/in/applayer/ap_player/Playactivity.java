/*
 * Plays a video in a VideoView, with top and bottom control bars that fade in and out, a seek bar
 * kept in step with playback, swipe areas that show brightness and volume panels, a file-info
 * dialog built in the background, and banner and interstitial ads. onCreate takes the source from
 * the "file_url" extra or, when that is absent, from the data of an ACTION_VIEW intent, wires
 * every view and listener, and then starts playback. onResume starts a runnable that reposts
 * itself to refresh the position, times and volume, and onPause stops the video and shows the
 * bars; buttons and player callbacks also call both directly as pause and play toggles. Bar state
 * lives in controlsVisible and controlsShown, which the fade animations' end listeners update,
 * while controlsHandler holds the pending auto-hide. The system brightness read at creation is
 * restored when the user goes back.
 */
package ad.th.in.applayer.ap_player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.Timer;

@SuppressWarnings("unused")
public class Playactivity extends Activity {

	/**
	 * Whether the bars should count as visible; toggleControls flips it, and each fade's end
	 * listener sets it to match that fade.
	 */
	private boolean controlsVisible;
	/**
	 * Chooses the fade that animateControls plays, and only the animation end listeners change it,
	 * so during a fade it still holds the state from before the fade.
	 */
	private boolean controlsShown;
	private Animation fadeInAnimation, fadeOutAnimation;
	private LinearLayout topBar;
	private FrameLayout topFrame, bottomBar;
	private TextView titleView;
	private ImageView volumeIcon;

	private String title;
	private String fileUrl;
	private String fileSize;
	private String fileType;
	/**
	 * Minimum distance in pixels, along the dominant axis, for a touch in either swipe area to
	 * count as a swipe.
	 */
	private int swipeThreshold = 100;
	private String adUnitId = "YOUR_BANNER_AD_UNIT_ID";

	private SeekBar seekBar, secondarySeekBar, brightnessSeekBar,
			volumeSeekBar;
	private TextView rightDurationText, leftDurationText;
	/**
	 * Written by FileInfoTask on a worker thread and read by that task's onPostExecute on the UI
	 * thread.
	 */
	String durationText;
	private TextView brightnessText, volumeText;
	private ProgressBar progressBar;

	// Media File and Size
	private VideoView videoView;
	private Button playButton, playbackButton, forwardButton, settingButton;
	private TableLayout adTable;
	private Uri videoUri;
	/**
	 * Set on every path through onCreate; getBoolean gives false when the extra is missing, so the
	 * info dialog's unboxing gets a value.
	 */
	private Boolean secureUri;
	/**
	 * Filled in onPrepared; until the player is prepared they stay 0, so the info dialog shows
	 * "0x0" and a duration of "00:00".
	 */
	private int videoHeight, videoWidth, videoDuration;
	String fileSizeText = "";
	/**
	 * Remote file size in whole MiB, cached across info dialogs: FileInfoTask asks the server only
	 * while this is 0.
	 */
	int fileSizeMb;
	private InterstitialAd interstitialAd;
	private FirebaseAnalytics firebaseAnalytics;
	private Context appContext;

	/**
	 * Each handler carries one kind of delayed job, so removeCallbacksAndMessages(null) on one
	 * cancels that kind without touching the others.
	 */
	Handler controlsHandler = new Handler();
	Handler settingHandler = new Handler();
	Handler volumeHandler = new Handler();
	Handler progressHandler = new Handler();

	Timer timer = new Timer();

	private Tracker appTracker;
	private AdRequest adRequest;

	private String decodeMode, fastMode, positionExtra, returnResult;
	/**
	 * Set to 1 when the activity starts without a "file_url" extra; the completion listener then
	 * finishes the activity.
	 */
	int finishOnComplete;
	/**
	 * System brightness on the 0–255 scale, read in onCreate; it seeds the brightness seek bar and
	 * is put back on the window in onBackPressed.
	 */
	int savedBrightness;
	/**
	 * Updated on every pass of progressRunnable; the back and forward buttons seek 10 s from this
	 * value, so they act on the last sampled position.
	 */
	int currentPosition;
	/**
	 * Music stream volume; VolumeTask refreshes it on every progress pass and then copies it into
	 * the volume seek bar.
	 */
	int currentVolume;

	AlertDialog.Builder dialogBuilder;
	LayoutInflater inflater;

	ImageButton touchButton;
	private FrameLayout settingFrame, volumeFrame;

	/**
	 * Shared by both swipe areas: ACTION_DOWN stores the start point and ACTION_UP the end point
	 * used for the deltas.
	 */
	private float downX, downY, upX, upY;

	/**
	 * Playback sync loop, started by onResume and stopped by removing it from seekBar. Each pass
	 * starts a VolumeTask, copies the position into the seek bar, and reposts itself with no
	 * delay, so it runs again on the next pass of the main thread's queue.
	 */
	private Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {
			new VolumeTask().execute((String) null);
			currentPosition = videoView.getCurrentPosition();
			if (seekBar != null) {
				seekBar.setProgress(currentPosition);
			}
			seekBar.postDelayed(progressRunnable, 0);
			seekBar.setMax(videoView.getDuration());

			// Splits the position into hours, minutes and seconds. For 3,725,000 ms: 3725 s, 62
			// min, 1 h; minutes 62 − 60 = 2 become "02:", seconds 3725 − 3600 − 120 = 5 become
			// "05", hours become "1:", giving "1:02:05". Under an hour the hours part is empty, so
			// 125,000 ms gives "02:05".
			int secondsTime = (videoView.getCurrentPosition()) / 1000;
			int minutesTime = secondsTime / 60;
			int hoursTime = minutesTime / 60;
			String scur = String.valueOf(hoursTime);
			String smin = String.valueOf(minutesTime - (hoursTime * 60));
			if ((minutesTime - (hoursTime * 60)) < 10) {
				smin = "0" + smin + ":";
			} else {
				smin = smin + ":";
			}
			secondsTime = secondsTime - (hoursTime * 3600)
					- ((minutesTime - (hoursTime * 60)) * 60);
			String ssec = String.valueOf(secondsTime);

			if (hoursTime >= 1) {
				scur = scur + ":";
			} else {
				scur = "";
			}

			if (secondsTime < 10) {
				ssec = "0" + ssec;
			}

			// Total duration, formatted by the same steps as the position above.
			int durSecondsTime = (videoView.getDuration()) / 1000;
			int durMinutesTime = durSecondsTime / 60;
			int durHoursTime = durMinutesTime / 60;
			String sdur = String.valueOf(durHoursTime);
			String sdurmin = String.valueOf(durMinutesTime
					- (durHoursTime * 60));

			if ((durMinutesTime - (durHoursTime * 60)) < 10) {
				sdurmin = "0" + sdurmin + ":";
			} else {
				sdurmin = sdurmin + ":";
			}

			durSecondsTime = durSecondsTime - (durHoursTime * 3600)
					- ((durMinutesTime - (durHoursTime * 60)) * 60);
			String sdursec = String.valueOf(durSecondsTime);

			if (durHoursTime >= 1) {
				sdur = sdur + ":";
			} else {
				sdur = "";
			}

			if (durSecondsTime < 10) {
				sdursec = "0" + sdursec;
			}

			String timeCurrent = scur + smin + ssec;
			String timeDuration = sdur + sdurmin + sdursec;

			leftDurationText.setText(timeCurrent);
			rightDurationText.setText(timeDuration);

			// Hides the loading spinner once playback is running; seeks and the info button show
			// it again.
			if (videoView.isPlaying()) {
				progressBar.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Shows the interstitial only if it has finished loading; otherwise nothing happens and no new
	 * load is started.
	 */
	private void showInterstitialAd() {

		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	/**
	 * Both branches cancel any pending auto-hide and call animateControls, which chooses the fade
	 * from controlsShown rather than from the flag just set. Only the showing branch schedules a
	 * new hide 5 s later.
	 */
	public void toggleControls() {

		if (controlsVisible) {
			controlsVisible = false;
			animateControls();
			try {
				controlsHandler.removeCallbacksAndMessages(null);
			} catch (Exception e) {
				Log.e("handler", "handler " + "FLAG_FULLSCREEN" + " ERROR "
						+ e.toString());
			}
			Log.w("Click", "status_touch = " + controlsVisible);
		} else {
			controlsVisible = true;
			animateControls();
			try {
				controlsHandler.removeCallbacksAndMessages(null);
			} catch (Exception e) {
				Log.e("handler", "handler " + "FLAG_FULLSCREEN" + " ERROR "
						+ e.toString());
			}
			scheduleHideControls();
			Log.w("Click", "status_touch = " + controlsVisible);
		}
	}

	/**
	 * Maps 0–255 onto the window's 0.0–1.0 brightness, e.g. 128 becomes about 0.50. It changes
	 * only this window and leaves the system setting alone; values outside the range are ignored.
	 */
	public void setScreenBrightness(int level) {

		if (level >= 0 && level <= 255) {
			try {
				WindowManager.LayoutParams params = getWindow()
						.getAttributes();
				params.screenBrightness = (float) level / 255;
				getWindow().setAttributes(params);
			} catch (Exception e) {
				Log.e("setScreenBrightness", "setScreenBrightness"
						+ " ERROR " + e.toString());

			}
		}
	}

	/**
	 * Fades the bars out if the last finished fade left them shown, and in otherwise; the matching
	 * end listener then updates both flags and the bars' visibility.
	 */
	public void animateControls() {

		if (controlsShown) {
			topBar.startAnimation(fadeOutAnimation);
			bottomBar.startAnimation(fadeOutAnimation);
		} else {
			topBar.startAnimation(fadeInAnimation);
			bottomBar.startAnimation(fadeInAnimation);
		}
	}

	/**
	 * Sets the music stream volume directly; the flags value 0 asks AudioManager to show no volume
	 * UI and play no sound. Failures are only logged.
	 */
	public void setVolume(int volume) {
		try {
			AudioManager audioManager = ((AudioManager) getApplicationContext()
					.getSystemService(Context.AUDIO_SERVICE));
			audioManager
					.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

		} catch (Exception e) {
			Log.e("setVolume", "setVolume" + " ERROR " + e.toString());

		}
	}

	/**
	 * Cancels any pending auto-hide and fades the bars out at once; controlsShown changes only
	 * when the fade ends.
	 */
	public void hideControls() {
		try {
			controlsHandler.removeCallbacksAndMessages(null);
		} catch (Exception e) {
		}

		controlsVisible = false;
		topBar.startAnimation(fadeOutAnimation);
		bottomBar.startAnimation(fadeOutAnimation);
	}

	/**
	 * Picks the icon by band: 0, 1–4, 5–10 and 11–15. Any other value leaves the current icon in
	 * place.
	 */
	public void updateVolumeIcon(int volume) {
		if (volume == 0) {
			volumeIcon
					.setBackgroundResource(R.drawable.ic_action_volume_off);
		} else if (volume >= 1 && volume <= 4) {
			volumeIcon
					.setBackgroundResource(R.drawable.ic_action_volume_low);

		} else if (volume >= 5 && volume <= 10) {
			volumeIcon
					.setBackgroundResource(R.drawable.ic_action_volume_min);

		} else if (volume >= 11 && volume <= 15) {
			volumeIcon
					.setBackgroundResource(R.drawable.ic_action_volume_max);
		}
	}

	/**
	 * Both directions of a swipe on the brightness area do the same thing: show the panel and
	 * restart its 1 s hide timer.
	 */
	public void onBrightnessSwipeDown() {
		settingFrame.setVisibility(View.VISIBLE);
		scheduleHideSettingFrame();
	}

	public void onBrightnessSwipeUp() {
		settingFrame.setVisibility(View.VISIBLE);
		scheduleHideSettingFrame();
	}

	/**
	 * Both directions of a swipe on the volume area show the panel and restart its 1 s hide timer.
	 */
	public void onVolumeSwipeUp() {
		volumeFrame.setVisibility(View.VISIBLE);
		scheduleHideVolumeFrame();
	}

	public void onVolumeSwipeDown() {
		volumeFrame.setVisibility(View.VISIBLE);
		scheduleHideVolumeFrame();
	}

	/**
	 * Posts a fade-out 5000 ms later. It does not cancel earlier posts itself, so callers clear
	 * controlsHandler first to keep a single pending hide.
	 */
	public void scheduleHideControls() {

		Runnable runnable = new Runnable() {
			public void run() {

				controlsVisible = false;
				topBar.startAnimation(fadeOutAnimation);
				bottomBar.startAnimation(fadeOutAnimation);
				try {
					controlsHandler.removeCallbacksAndMessages(null);
				} catch (Exception e) {
				}

			}
		};

		controlsHandler.postDelayed(runnable, 5000);
	}

	/**
	 * Cancels the earlier hide before posting a new one, so repeated calls keep pushing the
	 * deadline back and the panel hides 1 s after the last call.
	 */
	public void scheduleHideSettingFrame() {
		try {
			settingHandler.removeCallbacksAndMessages(null);
		} catch (Exception e) {
		}

		Runnable runnable = new Runnable() {
			public void run() {
				settingFrame.setVisibility(View.GONE);
			}
		};

		settingHandler.postDelayed(runnable, 1000);
	}

	public void scheduleHideVolumeFrame() {

		try {
			volumeHandler.removeCallbacksAndMessages(null);
		} catch (Exception e) {
		}

		Runnable runnable = new Runnable() {
			public void run() {
				volumeFrame.setVisibility(View.GONE);
			}
		};

		volumeHandler.postDelayed(runnable, 1000);

	}

	public void setup() {

	}

	/**
	 * Creates a fresh interstitial and starts loading it. The load runs asynchronously, so the
	 * isLoaded check right after loadAd runs before any result has arrived, and the listener is
	 * attached only after the request has gone out.
	 */
	public void loadInterstitialAd() {

		interstitialAd = new InterstitialAd(this.getApplicationContext());
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		if (!interstitialAd.isLoaded()) {
			Log.d("MainActivity", "Interstitial ad was not ready to be shown.");
		}
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				Log.w("MainActivity", "onAdLoaded");
			}

			@Override
			public void onAdFailedToLoad(int arg0) {

			}
		});

	}

	/**
	 * super.onBackPressed runs first and finishes the activity. The cleanup below then stops the
	 * sync loop, maybe shows an interstitial, restores brightness and clears the handlers, so no
	 * delayed job touches the views afterwards.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		try {
			seekBar.removeCallbacks(progressRunnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			progressHandler.removeCallbacksAndMessages(progressRunnable);
		} catch (Exception e) {
			Log.e("onback", "error " + e.toString());
		}
		// nextInt(99) + 1 gives 1–99, and values up to 40 show the ad, so 40 of the 99 equally
		// likely values (about 40%) trigger it.
		Random r = new Random();
		int randomValue = r.nextInt(99) + 1;
		Log.w("MainActivity", "Random = " + randomValue);
		if (randomValue <= 40) {
			Log.w("showInterstitial", "onAdLoaded " + randomValue + " "
					+ "< 40");
			showInterstitialAd();
		}
		try {
			setScreenBrightness(savedBrightness);

		} catch (Exception e) {

			e.printStackTrace();
		}
		try {
			controlsHandler.removeCallbacksAndMessages(null);
		} catch (Exception e) {
			Log.e("handler", "handler " + "FLAG_FULLSCREEN" + " ERROR "
					+ e.toString());
		}

		try {
			settingHandler.removeCallbacksAndMessages(null);
		} catch (Exception e) {
			Log.e("handler_setting", "handler_setting" + " ERROR "
					+ e.toString());
		}

		try {
			volumeHandler.removeCallbacksAndMessages(null);
		} catch (Exception e) {
			Log.e("handler_volume", "handler_volume" + " ERROR " + e.toString());
		}

	}

	/**
	 * Sizes the title for the new orientation: titles of 90 or more characters get smaller text.
	 * In landscape the title is as wide as the display height; in portrait it is a third of it,
	 * e.g. 640 px on a display 1920 px tall.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Display display = getWindowManager().getDefaultDisplay();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			if (titleView.length() >= 90) {
				titleView.setTextSize(16);
			} else {
				titleView.setTextSize(20);
			}
			titleView.getLayoutParams().width = ((display.getHeight()) * 3) / 3;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			if (titleView.length() >= 90) {
				titleView.setTextSize(12);
			} else {
				titleView.setTextSize(14);
			}
			titleView.getLayoutParams().width = ((display.getHeight()) * 3) / 9;
		}
	}

	/**
	 * Order matters here: the source and title are resolved before the views are filled,
	 * brightness and volume are read before their seek bars are set, and playback starts only
	 * after the VideoView's listeners exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		// On recreation the position is restored from the "position" key of the saved state.
		if (savedInstanceState != null)
			currentPosition = savedInstanceState.getInt("position");
		appTracker = ((UILApplication) getApplication()).getTracker();
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);

		setup();
		loadInterstitialAd();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fileUrl = extras.getString("file_url");
			title = extras.getString("title");
			fileSize = extras.getString("file_size");
			fileType = extras.getString("file_type");
			secureUri = getIntent().getExtras().getBoolean("secure_uri");

			Log.w("Intent", "file_url = " + fileUrl);
			Log.w("Intent", "file_name = " + title);
			Log.w("Intent", "file_type = " + fileType);
			Log.w("Intent", "secure_uri = " + secureUri);
		}

		// With no file_url extra, the intent's extras, if any, and its data are read directly, so
		// the data must be present. Playback then finishes the activity on completion.
		if (fileUrl == null) {
			finishOnComplete = 1;
			Bundle extras1 = extras != null ? extras : new Bundle();
			title = extras1.getString("title");
			decodeMode = extras1.getString("decode_mode");
			fastMode = extras1.getString("fast_mode");
			secureUri = extras1.getBoolean("secure_uri");
			positionExtra = extras1.getString("position");
			returnResult = extras1.getString("return_result");
			Intent intent = getIntent();
			String action = intent.getAction();
			String type = intent.getType();
			Log.w("intent",
					"get intent " + getIntent().getData().toString());
			Log.w("intent", "get intent " + action);
			Log.w("intent", "get intent " + type);
			Log.w("intent", "get name " + title);
			Log.w("intent", "get decode_mode " + decodeMode);
			Log.w("intent", "get fast_mode " + fastMode);
			Log.w("intent", "get secure_uri " + secureUri);
			Log.w("intent", "get position " + positionExtra);
			Log.w("intent", "get return_result " + returnResult);

			// Only an ACTION_VIEW intent supplies the address; for any other action fileUrl stays
			// null and playback is never started below.
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				fileUrl = intent.getData().toString();

			}

		}
		dialogBuilder = new AlertDialog.Builder(this);
		inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		// get brightness
		try {
			// Needs the system setting to be readable; if the read fails, savedBrightness stays 0
			// and that 0 is what back restores.
			savedBrightness = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
			Log.w("SCREEN_BRIGHTNESS", "SCREEN_BRIGHTNESS " + savedBrightness);

		} catch (Exception e) {
			Log.e("SCREEN_BRIGHTNESS", "SCREEN_BRIGHTNESS" + " ERROR "
					+ e.toString());
		}

		appContext = getApplicationContext();

		// Both flags start true because the bars are visible when the layout is first shown.
		controlsVisible = true;
		controlsShown = true;

		// Define animations
		fadeInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.animation_fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.animation_fade_out);

		// Listen to animation events
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The flags change only when the fade finishes, and INVISIBLE keeps the bars'
				// layout space so the rest of the screen does not shift.
				controlsShown = false;
				controlsVisible = false;
				topBar.setVisibility(View.INVISIBLE);
				bottomBar.setVisibility(View.INVISIBLE);
			}
		});

		fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				controlsShown = true;
				controlsVisible = true;
				topBar.setVisibility(View.VISIBLE);
				bottomBar.setVisibility(View.VISIBLE);
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		leftDurationText = (TextView) findViewById(R.id.textdurationleft);
		rightDurationText = (TextView) findViewById(R.id.textdurationright);
		titleView = (TextView) findViewById(R.id.textname);
		// Resolves the displayed title: null shows "VideoPlayer", an empty title falls back to the
		// last path segment of fileUrl (for "a/b/movie.mp4" that is "movie.mp4"), and a segment of
		// 100 or more characters also falls back to "VideoPlayer".
		if (title == null) {
			titleView.setText("VideoPlayer");
		} else {
			if (title == "" || title.length() < 1) {
				title = fileUrl.substring(fileUrl.lastIndexOf("/") + 1,
						fileUrl.length());
				if (title.length() >= 100) {
					titleView.setText("VideoPlayer");
				} else {
					titleView.setText(title);
				}
			} else {
				titleView.setText(title);
			}
		}
		topBar = (LinearLayout) findViewById(R.id.linear_top);
		settingFrame = (FrameLayout) findViewById(R.id.frame_setting);
		settingFrame.setVisibility(View.GONE);
		volumeFrame = (FrameLayout) findViewById(R.id.frame_volume);
		volumeFrame.setVisibility(View.GONE);
		topFrame = (FrameLayout) findViewById(R.id.frame_top);
		topFrame.setBackgroundColor(getResources().getColor(R.color.primary));
		// Alpha 240 of 255 leaves the bar about 94% opaque over the video.
		topFrame.getBackground().setAlpha(240);
		volumeIcon = (ImageView) findViewById(R.id.image_volume);
		bottomBar = (FrameLayout) findViewById(R.id.frame_bottom);
		bottomBar.setBackgroundColor(getResources().getColor(R.color.primary));
		bottomBar.getBackground().setAlpha(240);

		// Set Touch Listener
		touchButton = (ImageButton) findViewById(R.id.imagetouch);
		playbackButton = (Button) findViewById(R.id.button_playback);
		forwardButton = (Button) findViewById(R.id.button_playforward);
		settingButton = (Button) findViewById(R.id.button_setting);
		// Hands the same address and title to another player chosen by the user, passing extras
		// named like the ones this activity reads. Playback here then pauses and the sync loop and
		// auto-hide are stopped, so nothing keeps updating while the other player runs.
		settingButton.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {

				if (fileUrl != null) {
					Uri uri = Uri.parse(fileUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.putExtra("title", title);
					intent.setDataAndType(uri, "video/*");
					intent.putExtra("decode_mode", (byte) 0);
					intent.putExtra("fast_mode", true);
					intent.putExtra("secure_uri", true);
					intent.putExtra("title", title);
					intent.putExtra("position", 0);
					intent.putExtra("return_result", true);
					startActivity(Intent.createChooser(intent, title));
					onPause();
					videoView.pause();
					try {
						controlsHandler.removeCallbacksAndMessages(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						seekBar.removeCallbacks(progressRunnable);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

		});
		// Pauses playback, shows the spinner and starts FileInfoTask, which builds the info
		// dialog; the dialog's OK button calls onResume to resume.
		Button infoButton = (Button) findViewById(R.id.button_i);
		infoButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				videoView.pause();
				try {
					controlsHandler.removeCallbacksAndMessages(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				onPause();
				new FileInfoTask().execute((String) null);
				progressBar.setVisibility(View.VISIBLE);
			}
		});

		playbackButton.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				// Seeks to 10,000 ms before the last sampled position, then restarts the 5 s
				// auto-hide so the bars stay up while the user keeps seeking.
				videoView.seekTo(currentPosition - 10000);
				try {
					controlsHandler.removeCallbacksAndMessages(null);
				} catch (Exception e) {
				}
				scheduleHideControls();

			}

		});

		forwardButton.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				videoView.seekTo(currentPosition + 10000);
				try {
					controlsHandler.removeCallbacksAndMessages(null);
				} catch (Exception e) {
				}
				scheduleHideControls();
			}

		});

		// Set a listener to the play button in the bottom bar
		playButton = (Button) findViewById(R.id.button_actionplay);
		// Uses onPause and onResume as the pause and play actions. Pausing leaves the bars visible
		// with no auto-hide pending.
		playButton.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {

				if (videoView.isPlaying()) {

					onPause();
					try {
						controlsHandler.removeCallbacksAndMessages(null);
					} catch (Exception e) {
						Log.e("handler", "handler " + "FLAG_FULLSCREEN"
								+ " ERROR " + e.toString());
					}
				} else {
					// onResume starts playback and schedules a 5 s hide, but the bars fade out at
					// once and the handler is cleared, which drops that scheduled hide.
					onResume();
					controlsVisible = false;
					topBar.startAnimation(fadeOutAnimation);
					bottomBar.startAnimation(fadeOutAnimation);
					try {
						controlsHandler.removeCallbacksAndMessages(null);
					} catch (Exception e) {
						Log.e("handler", "handler " + "FLAG_FULLSCREEN"
								+ " ERROR " + e.toString());
					}
				}
			}
		});

		Button backButton = (Button) findViewById(R.id.button_back);
		backButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		videoView = (VideoView) findViewById(R.id.videoView);
		if (fileUrl != null) {
			videoUri = Uri.parse(fileUrl);
			// The VideoView is found after the click listeners that use it, which is fine because
			// those listeners run only after onCreate has returned.
			videoView.setVideoURI(videoUri);
			// start() can be called before preparation; VideoView begins playback once the player
			// is prepared.
			videoView.start();
		}

		videoView.requestFocus();
		videoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					public void onPrepared(MediaPlayer mp) {

						// Controls fade out as soon as the video is ready, and the real size and
						// duration are saved for the info dialog.
						hideControls();

						videoWidth = mp.getVideoWidth();
						videoHeight = mp.getVideoHeight();
						videoDuration = mp.getDuration();

						mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
							@Override
							public void onVideoSizeChanged(MediaPlayer mp,
									int width, int height) {
							}
						});

						mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
							public void onBufferingUpdate(MediaPlayer mp,
									int percent) {
								// percent = buffer percent
								Log.w("buffering", "buffering: " + percent);
								// Buffer percent (0–100) goes to the second bar's secondary
								// progress, not to the main seek bar, whose maximum is the
								// duration in milliseconds.
								secondarySeekBar.setSecondaryProgress(percent);
							}
						});
					}
				});

		// Listener when video complete
		videoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					// onPause shows the bars and the play icon. The activity finishes only when it
					// was started without a "file_url" extra.
					public void onCompletion(MediaPlayer mp) {

						onPause();
						controlsVisible = true;
						Log.w("Click", "status_touch = " + controlsVisible);
						try {
							controlsHandler.removeCallbacksAndMessages(null);
						} catch (Exception e) {
							Log.e("handler", "handler " + "FLAG_FULLSCREEN"
									+ " ERROR " + e.toString());
						}
						if (finishOnComplete == 1) {
							finish();
						}
					}
				});

		// Set OnErrorListener to occurring the error while streaming
		videoView
				.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					// Shows a dialog that cannot be cancelled and whose OK button finishes the
					// activity. Returning true marks the error as handled, so MediaPlayer does not
					// then call the completion listener.
					public boolean onError(MediaPlayer mp, int what, int extra) {

						AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(
								Playactivity.this);
						errorDialogBuilder.setCancelable(false);
						errorDialogBuilder
								.setMessage(getString(R.string.notplaylink));
						errorDialogBuilder.setPositiveButton(
								getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										finish();
										dialog.dismiss();
									}
								});

						errorDialogBuilder.show();

						topBar.setVisibility(View.GONE);
						bottomBar.setVisibility(View.GONE);
						controlsVisible = false;

						return true;
					}
				});

		touchButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				toggleControls();
				Log.w("setQuality", "setQuality" + " : " + videoWidth
						+ "x" + videoHeight);
			}
		});

		// Set Volume and Brightness
		brightnessSeekBar = (SeekBar) findViewById(R.id.seekBar_brightness);
		brightnessText = (TextView) findViewById(R.id.textView_brightness);
		brightnessSeekBar.setProgress(savedBrightness);
		// The label uses a 0–30 scale: a saved brightness of 128 gives 128 × 30 / 255 = 15.
		String brightnessString = String.valueOf(savedBrightness * 30 / 255);
		brightnessText.setText(brightnessString);
		// The listener is attached after the initial setProgress, so setting up the bar does not
		// change the window brightness.
		brightnessSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					// Applies the bar's 0–255 value directly as window brightness and restarts the
					// panel's 1 s hide timer on every change.
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						Log.w("SeekBar Brightness",
								"Screen Brightness" + " : " + progress);
						// Set Screen Brightness to seekBar
						setScreenBrightness(progress);
						String brightnessString = String
								.valueOf(progress * 30 / 255);
						brightnessText
								.setText(brightnessString);

						try {
							settingHandler.removeCallbacksAndMessages(null);
						} catch (Exception e) {

						}
						scheduleHideSettingFrame();
					}

				});

		volumeSeekBar = (SeekBar) findViewById(R.id.seekBar_volume);
		volumeText = (TextView) findViewById(R.id.textView_volume);
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		currentVolume = audio
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		Log.w("AudioManager", "Get Audio currentVolume : " + currentVolume);
		volumeSeekBar.setProgress(currentVolume);
		volumeText.setText(String.valueOf(currentVolume));
		// Re-applies the volume just read and sets the icon to match before the bar's listener is
		// attached.
		setVolume(currentVolume);// Set Volume
		updateVolumeIcon(currentVolume);// set volumeIcon
		volumeSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					// It does not check fromUser, so when VolumeTask moves the bar to a volume
					// changed elsewhere, this runs too and re-applies that volume, label and icon.
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						Log.w("SeekBar Brightness",
								"Screen Brightness" + " : " + progress);
						volumeText.setText(String.valueOf(progress));
						setVolume(progress);// Set Volume
						updateVolumeIcon(progress);// set volumeIcon
						try {
							volumeHandler.removeCallbacksAndMessages(null);
						} catch (Exception e) {

						}
						scheduleHideVolumeFrame();
					}

				});

		ImageButton touchVolume = (ImageButton) findViewById(R.id.imagetouch_vloume);
		// Swipe handling for the volume area. deltaY is the down point minus the up point, so a
		// positive value means the finger moved up: pressing at y 600 and lifting at 450 gives
		// 150, which passes the threshold of 100 and calls onVolumeSwipeUp. Horizontal swipes only
		// consume the event.
		touchVolume.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Toggles the controls once per touch, when the finger is lifted.
				if (event.getAction() == MotionEvent.ACTION_UP)
					toggleControls();
				boolean returnValue = false;

				switch (event.getAction()) {

				// Returning true for ACTION_DOWN is needed for this view to get the later
				// ACTION_UP of the same gesture.
				case MotionEvent.ACTION_DOWN: {
					downX = event.getX();
					downY = event.getY();
					returnValue = true;
					break;
				}
				case MotionEvent.ACTION_UP: {
					upX = event.getX();
					upY = event.getY();

					float deltaX = downX - upX;
					float deltaY = downY - upY;

					// horizontal swipe detection
					if (Math.abs(deltaX) > Math.abs(deltaY)) {
						// swipe detection
						if (Math.abs(deltaX) > swipeThreshold) {
							if (deltaX < 0) {
								returnValue = true;
							}
							if (deltaX > 0) {
								returnValue = true;
							}
						} else {
							returnValue = false;
						}
						// vertical swipe detection
					} else {
						// swipe detection
						if (Math.abs(deltaY) > swipeThreshold) {
							if (deltaY < 0) {
								onVolumeSwipeDown();
								returnValue = true;
								Log.w("seekBar", "Touched " + "deltaY : "
										+ deltaY);
							}
							if (deltaY > 0) {
								onVolumeSwipeUp();
								returnValue = true;
								Log.w("seekBar", "Touched " + "deltaY : "
										+ deltaY);
							}
						} else {
							returnValue = false;
						}
					}

					break;
				}
				}

				return returnValue;
			}
		});

		ImageButton touchBrightness = (ImageButton) findViewById(R.id.imagetouch_brightness);
		// Same gesture rules as the volume area, but vertical swipes call the brightness handlers
		// instead.
		touchBrightness.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
					toggleControls();
				boolean returnValue = false;

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN: {
					downX = event.getX();
					downY = event.getY();
					returnValue = true;
					break;
				}
				case MotionEvent.ACTION_UP: {
					upX = event.getX();
					upY = event.getY();

					float deltaX = downX - upX;
					float deltaY = downY - upY;

					// horizontal swipe detection
					if (Math.abs(deltaX) > Math.abs(deltaY)) {
						// swipe detection
						if (Math.abs(deltaX) > swipeThreshold) {
							if (deltaX < 0) {
								returnValue = true;
							}
							if (deltaX > 0) {
								returnValue = true;
							}
						} else {
							returnValue = false;
						}
						// vertical swipe detection
					} else {
						// swipe detection
						if (Math.abs(deltaY) > swipeThreshold) {
							if (deltaY < 0) {
								onBrightnessSwipeDown();
								returnValue = true;
								Log.w("seekBar", "Touched " + "deltaY : "
										+ deltaY);
							}
							if (deltaY > 0) {
								onBrightnessSwipeUp();
								returnValue = true;
								Log.w("seekBar", "Touched " + "deltaY : "
										+ deltaY);
							}
						} else {
							returnValue = false;
						}
					}

					break;
				}
				}

				return returnValue;
			}
		});

		// Below Android M, the swipe areas and both frames stay hidden.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			touchBrightness.setVisibility(View.GONE);
			touchVolume.setVisibility(View.GONE);
			volumeFrame.setVisibility(View.GONE);
			settingFrame.setVisibility(View.GONE);
		}

		adTable = (TableLayout) findViewById(R.id.tableadmob);
		// Hidden until the banner reports a loaded ad, so a failed load leaves no empty space.
		adTable.setVisibility(View.GONE);

		// Create the adView
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(adUnitId);
		adTable.addView(adView);
		// Initiate a generic request to load it with an ad
		adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLeftApplication() {
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdLoaded() {
				adTable.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int arg0) {

			}
		});

		// Set seekBar
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		secondarySeekBar = (SeekBar) findViewById(R.id.seekBar2);

		seekBar.getProgressDrawable().setColorFilter(Color.WHITE,
				PorterDuff.Mode.MULTIPLY);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Only user drags seek the video. Programmatic updates from progressRunnable also
				// land here, and without this check every sync pass would seek.
				if (fromUser) {
					try {
						controlsHandler.removeCallbacksAndMessages(null);
					} catch (Exception e) {

					}
					videoView.seekTo(progress);
					progressBar.setVisibility(View.VISIBLE);
					scheduleHideControls();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		seekBar.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
			}
		});
		// Only ACTION_MOVE returns false and so reaches the SeekBar's own handling; down, up and
		// every other event are consumed here, so a plain tap does not move the thumb.
		seekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {

					Log.d("seekBar", "Moved " + "," + " process data, "
							+ "Moved to :" + seekBar.getProgress());
					seekBar.setProgress(seekBar.getProgress());
					return false;
				} else {
					Log.d("seekBar", "Touched " + "," + " Progress :"
							+ seekBar.getProgress());
					return true;
				}
			}
		});

		// Applies the same title sizing as onConfigurationChanged for the orientation the activity
		// starts in.
		Display display = getWindowManager().getDefaultDisplay();
		int orient = getResources().getConfiguration().orientation;
		if (orient == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (titleView.length() >= 90) {
				titleView.setTextSize(12);
			} else {
				titleView.setTextSize(14);
			}
			titleView.getLayoutParams().width = ((display.getHeight()) * 3) / 9;
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			if (titleView.length() >= 90) {
				titleView.setTextSize(16);
			} else {
				titleView.setTextSize(20);
			}
			titleView.getLayoutParams().width = ((display.getHeight()) * 3) / 3;
		}

	}

	/**
	 * Gathers the info dialog's data: doInBackground formats the duration and finds the file size
	 * on a worker thread, and onPostExecute builds and shows the dialog on the UI thread.
	 */
	private class FileInfoTask extends AsyncTask<String, Integer, String> {
		String split;

		// This will be run on a thread pool thread
		@Override
		protected String doInBackground(String... params) {

			// Format the video duration as [h:]mm:ss
			try {
				// Same [h:]mm:ss steps as the progress loop, but on the duration saved in
				// onPrepared; before preparation that is 0, giving "00:00".
				long durSecondsTime = videoDuration / 1000;
				long durMinutesTime = durSecondsTime / 60;
				long durHoursTime = durMinutesTime / 60;
				long sdursec = durSecondsTime - (durHoursTime * 3600)
						- (((durMinutesTime - (durHoursTime * 60)) * 60));
				long sdurmin = durMinutesTime - (((durHoursTime) * 60));
				String sdur = String.valueOf(durHoursTime);

				String sdurmins = String.valueOf(sdurmin);

				if (durHoursTime >= 1) {
					sdur = sdur + ":";
				} else {
					sdur = "";
				}

				if (sdurmin < 10) {
					sdurmins = "0" + sdurmins + ":";
				} else {
					sdurmins = sdurmins + ":";
				}

				String sdursec2 = String.valueOf(sdursec);

				if (sdursec < 10) {
					sdursec2 = "0" + sdursec2;
				}

				durationText = sdur + sdurmins + sdursec2;

			} catch (Exception e) {

				e.printStackTrace();
				durationText = "00:00";
			}

			// The first "/"-separated segment tells local from remote: an absolute path such as
			// "/sdcard/a.mp4" yields an empty first segment and takes the file branch, while an
			// address with a scheme yields a segment such as "http:".
			String getURL = String.valueOf(fileUrl);
			String elements[] = getURL.split("/");
			split = elements[0];
			Log.w("click split", "split: " + split);

			if (split == null || split.length() <= 0 || split == "") {
				// Local file path: read the size from the file system
				try {
					File file = new File(fileUrl);

					// Sizes of 1 MiB or more show two decimals of MiB, e.g. 3,145,728 bytes gives
					// "3.00 Mb". Smaller files are divided by 1024 in integer arithmetic before
					// the 0.0 is added, so 1,500 bytes gives "1.00 kb". The number format follows
					// the default locale.
					if (file.length() >= 1048576) {

						fileSizeText = String.format("%,.2f",
								(double) file.length() / 1048576)
								+ " Mb";
					} else {

						fileSizeText = String.format("%,.2f",
								file.length() / 1024 + 0.0)
								+ " kb";
					}

					Log.w("Intent", "file_size = " + fileSizeText);

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {

				// Sizes are in whole MiB by integer division: a Content-Length of 5,500,000 gives
				// 5. An unknown length (-1) also gives 0, so the request is made again the next
				// time the dialog opens.
				if (fileSizeMb == 0) {
					try {
						URL url = new URL(fileUrl);
						HttpURLConnection urlConnection = (HttpURLConnection) url
								.openConnection();
						int size = urlConnection.getContentLength();
						fileSizeMb = size / (1024 * 1024);

						urlConnection.getInputStream().close();
						urlConnection.disconnect();
						Log.w("GetJSON_videosize", "File FullHD " + fileSizeMb
								+ " MB");
					} catch (Exception e) {
						Log.e("GetJSON_videosize", "videoFull" + " ERROR "
								+ e.toString());

					}
				}
			}

			return null;
		}

		// This is called from background thread but runs in UI
		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		// This runs in UI when background thread finishes
		@Override
		protected void onPostExecute(String results) {

			progressBar.setVisibility(View.GONE);
			@SuppressWarnings("static-access")
			final View dialog_info = inflater.inflate(
					R.layout.activity_dialog_play_info,
					(ViewGroup) findViewById(R.id.layout_popup));

			TextView sizeText = (TextView) dialog_info.findViewById(R.id.size);
			TextView locationText = (TextView) dialog_info
					.findViewById(R.id.location);
			TextView titleText = (TextView) dialog_info
					.findViewById(R.id.textname);
			TextView qualityText = (TextView) dialog_info
					.findViewById(R.id.quality);
			TextView durationView = (TextView) dialog_info
					.findViewById(R.id.duration);

			LinearLayout secureNameUri = (LinearLayout) dialog_info
					.findViewById(R.id.linearname);
			LinearLayout secureLinkUri = (LinearLayout) dialog_info
					.findViewById(R.id.linearlocation);

			qualityText.setText(videoWidth + "x" + videoHeight);
			durationView.setText(durationText);

			// For secure sources the name and location rows are hidden, so the address and title
			// are never shown.
			if (secureUri) {
				secureNameUri.setVisibility(View.GONE);
				secureLinkUri.setVisibility(View.GONE);

			} else {
				locationText.setText(fileUrl);
				titleText.setText(title);
			}

			// For remote sources the cached whole-MiB size is shown and the name row is hidden;
			// local files show the formatted size text.
			if (split != null && split.length() > 0 && split != "") {
				sizeText.setText(fileSizeMb + " MB");
				secureNameUri.setVisibility(View.GONE);
			} else {
				sizeText.setText(fileSizeText);
			}

			// The builder is a shared field reused for every info dialog; setView replaces the
			// content each time, and OK resumes playback through onResume.
			dialogBuilder.setCancelable(false);
			dialogBuilder.setTitle(getString(R.string.description));
			dialogBuilder.setView(dialog_info);
			dialogBuilder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

							onResume();
						}
					});

			dialogBuilder.create();
			dialogBuilder.show();

		}

		@Override
		protected void onPreExecute() {
			// This is run before background thread starts
		}
	}

	/**
	 * Also called directly by the play, info and settings buttons and on completion. It always
	 * shows both bars and sets the play icon, but leaves controlsVisible as it was.
	 */
	@Override
	public void onPause() {
		super.onPause();
		this.videoView.pause();
		playButton.setBackgroundResource(R.drawable.ic_player_play);
		topBar.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		// Runs after onCreate when the activity starts, so playback, the 5 s auto-hide and the
		// sync loop all begin here.
		super.onResume();
		this.videoView.start();
		scheduleHideControls();
		// Play and the info dialog's OK call this while the loop already runs: one copy is kept.
		seekBar.removeCallbacks(progressRunnable);
		seekBar.postDelayed(progressRunnable, 0);
		playButton.setBackgroundResource(R.drawable.icon_pause);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	/**
	 * Reads the music stream volume on a worker thread. A new task starts on every
	 * progressRunnable pass, and onPostExecute copies the value into the volume seek bar on the UI
	 * thread.
	 */
	private class VolumeTask extends AsyncTask<String, Integer, String> {
		// This will be run on a thread pool thread
		@Override
		protected String doInBackground(String... params) {
			// Read the current music stream volume
			AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			currentVolume = audio
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			return null;
		}

		// This is called from background thread but runs in UI
		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		// This runs in UI when background thread finishes
		@Override
		protected void onPostExecute(String results) {

			// setProgress calls the volume bar's listener only when the value differs, so an
			// unchanged volume causes no further work.
			volumeSeekBar.setProgress(currentVolume);
		}

		@Override
		protected void onPreExecute() {
			// This is run before background thread starts
		}
	}

}
