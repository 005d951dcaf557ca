/*
 * Drives the player screen under Robolectric. Each test builds a launch intent, starts the
 * activity through its lifecycle, and then fires the video view's prepared, completion and error
 * callbacks by hand. It then checks the bars, labels, seek bar, system volume, window brightness,
 * dialogs and started intents. The activity keeps a progress loop that reposts itself on the main
 * looper, so time moves through pass rather than by idling the looper. pass runs due tasks one by
 * one and advances the clock only when none is due. The info dialog's work runs on AsyncTask's
 * serial executor, which info waits on before showing the dialog.
 */
package ad.th.in.applayer.ap_player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayactivityTest {

    /**
     * Gives each test a fresh directory for the local files whose sizes the info dialog reads.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Kept so the rotation test can push configuration changes to the running activity.
     */
    private ActivityController<Playactivity> controller;
    private Playactivity activity;
    private VideoView video;

    /**
     * Builds the same extras a list item sends: path or URL, title, an empty size, type mp4 and
     * secure_uri as the string 0.
     */
    private static Intent play(String url, String title) {
        return new Intent(RuntimeEnvironment.getApplication(), Playactivity.class)
                .putExtra("file_url", url).putExtra("title", title)
                .putExtra("file_size", "").putExtra("file_type", "mp4").putExtra("secure_uri", "0");
    }

    /**
     * Starts the player as Android does; visible() idles the looper, so it comes before the
     * progress loop starts, and a player started before is left with Back, which stops its loop.
     */
    private void start(Intent intent) {
        if (activity != null) {
            activity.onBackPressed();
        }
        controller = Robolectric.buildActivity(Playactivity.class, intent).create().start().postCreate(null).visible().resume();
        activity = controller.get();
        // Each call replaces activity and video, so references taken from an earlier player go
        // stale.
        video = activity.findViewById(R.id.videoView);
    }

    /**
     * Lets ms of device time pass. The progress loop reposts itself with no delay, so the main
     * looper is never idled: its tasks run one at a time, a bounded number, until the time is up.
     */
    private static void pass(long ms) {
        // The loop stops at whichever comes first, the clock reaching end or 10,000 steps; the cap
        // keeps it finite if due tasks never let the clock move.
        long end = SystemClock.uptimeMillis() + ms;
        for (int i = 0; i < 10_000 && SystemClock.uptimeMillis() < end; i++) {
            // The clock moves only when no task is due, in 10 ms steps, so delayed posts such as
            // the hide timers fire within 10 ms of their set times.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    private void prepare(int width, int height, int duration) {
        // The shadow and the player passed to onPrepared report the same length, so code reading
        // either sees it.
        shadowOf(video).setDuration(duration);
        // onPrepared receives a MediaPlayer whose width, height and duration return the given
        // values.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return width;
            }

            @Override
            public int getVideoHeight() {
                return height;
            }

            @Override
            public int getDuration() {
                return duration;
            }
        });
    }

    /** How many copies of the progress loop wait in the main queue. */
    private int loops() {
        int count = 0;
        // The loop is the activity's private progressRunnable, and each posted copy is a message
        // whose callback is that same object.
        Runnable loop = ReflectionHelpers.getField(activity, "progressRunnable");
        // Walks the main queue's private linked list from mMessages through each next, counting
        // matching callbacks.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
                m = ReflectionHelpers.getField(m, "next")) {
            count += m.getCallback() == loop ? 1 : 0;
        }
        return count;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private boolean shows(View view, int drawable) {
        // Two drawables from one resource share a ConstantState, so comparing them tells which
        // icon backs the view.
        return view.getBackground().getConstantState() == activity.getDrawable(drawable).getConstantState();
    }

    private void swipe(int area, float fromX, float fromY, float toX, float toY) {
        View view = activity.findViewById(area);
        // A swipe is a DOWN at the start point and an UP at the end point, with no moves between.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static void drag(SeekBar bar, int progress) {
        // fromUser true is what makes the player act; the seek test shows that a false call
        // changes nothing.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    /** Presses the info button and waits for its task; the dialog's content view. */
    private AlertDialog info() throws Exception {
        activity.findViewById(R.id.button_i).performClick();
        // The empty task finishing on the serial executor means the info task queued before it has
        // finished; pass(50) then runs the result it posted, which shows the dialog.
        FutureTask<Void> queued = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(queued);
        queued.get(20, TimeUnit.SECONDS);
        pass(50);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void playsTheUrlAndTheProgressLoopShowsTheTimes() {
        start(play("/sdcard/Movies/clip.mp4", "clip"));
        assertEquals("/sdcard/Movies/clip.mp4", shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals("clip", text(R.id.textname));
        assertEquals(View.VISIBLE, visibility(R.id.linear_top));

        // 3725000 ms is 1:02:05 and the seek to 65000 ms is 01:05; the loop copies these into the
        // seek bar's max and progress and the two time labels.
        prepare(640, 360, 3725000);
        video.seekTo(65000);
        // 600 ms lets the loop run and also hides the top and bottom bars shown at start.
        pass(600);

        assertEquals(View.INVISIBLE, visibility(R.id.linear_top));
        assertEquals(View.INVISIBLE, visibility(R.id.frame_bottom));
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        assertEquals(3725000, seekBar.getMax());
        assertEquals(65000, seekBar.getProgress());
        assertEquals("01:05", text(R.id.textdurationleft));
        assertEquals("1:02:05", text(R.id.textdurationright));
    }

    @Test
    public void titleFallsBackToTheFileNameAndLongNamesShowVideoPlayer() {
        // With an empty title, the last path segment is shown.
        start(play("/sdcard/Movies/holiday.mp4", ""));
        assertEquals("holiday.mp4", text(R.id.textname));

        // A name of 100 characters, 96 plus .mp4, shows VideoPlayer instead.
        start(play("/sdcard/" + "x".repeat(96) + ".mp4", ""));
        assertEquals("VideoPlayer", text(R.id.textname));
    }

    @Test
    public void controlsPauseResumeSkipAndSeek() {
        start(play("/sdcard/clip.mp4", "clip"));
        View playButton = activity.findViewById(R.id.button_actionplay);
        // Playback starts at once, so the button shows the pause icon.
        assertTrue(shows(playButton, R.drawable.icon_pause));

        // Pausing swaps in the play icon and keeps the bottom frame visible.
        playButton.performClick();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        assertTrue(shows(playButton, R.drawable.ic_player_play));
        assertEquals(View.VISIBLE, visibility(R.id.frame_bottom));
        playButton.performClick();
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertTrue(shows(playButton, R.drawable.icon_pause));
        // After a pause and a resume exactly one loop copy is queued.
        assertEquals(1, loops());

        video.seekTo(30000);
        pass(50);
        // From 30000 ms, back lands at 20000 ms and forward then at 40000 ms.
        activity.findViewById(R.id.button_playback).performClick();
        assertEquals(20000, video.getCurrentPosition());
        activity.findViewById(R.id.button_playforward).performClick();
        assertEquals(40000, video.getCurrentPosition());

        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // A progress change not made by the user leaves the position alone.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 90000, false);
        assertEquals(40000, video.getCurrentPosition());
        // The spinner is hidden first, so the VISIBLE check below proves the drag showed it.
        activity.findViewById(R.id.progressBar).setVisibility(View.GONE);
        drag(seekBar, 90000);
        assertEquals(90000, video.getCurrentPosition());
        assertEquals(View.VISIBLE, visibility(R.id.progressBar));
    }

    @Test
    public void tapTogglesTheBarsAndShownBarsHideAfterFiveSeconds() {
        start(play("/sdcard/clip.mp4", "clip"));
        View tap = activity.findViewById(R.id.imagetouch);

        // The first tap hides the bars shown at start, and the second shows them again.
        tap.performClick();
        pass(600);
        assertEquals(View.INVISIBLE, visibility(R.id.linear_top));
        assertEquals(View.INVISIBLE, visibility(R.id.frame_bottom));

        tap.performClick();
        pass(600);
        assertEquals(View.VISIBLE, visibility(R.id.linear_top));
        assertEquals(View.VISIBLE, visibility(R.id.frame_bottom));

        // Shown bars are still there at 4.6 s and gone by 5.8 s, which brackets the five-second
        // timer.
        pass(4000);
        assertEquals(View.VISIBLE, visibility(R.id.frame_bottom));
        pass(1200);
        assertEquals(View.INVISIBLE, visibility(R.id.frame_bottom));
    }

    @Test
    public void verticalSwipesOfMoreThan100PixelsShowTheFrames() {
        start(play("/sdcard/clip.mp4", "clip"));

        // 400 to 300 moves exactly 100 pixels, and 400 to 250 moves 150 up but 250 across; neither
        // shows the volume frame.
        swipe(R.id.imagetouch_vloume, 50, 400, 50, 300);
        swipe(R.id.imagetouch_vloume, 50, 400, 300, 250);
        assertEquals(View.GONE, visibility(R.id.frame_volume));
        // 300 to 401 moves 101 pixels down, which shows it.
        swipe(R.id.imagetouch_vloume, 50, 300, 50, 401);
        assertEquals(View.VISIBLE, visibility(R.id.frame_volume));

        // On the brightness strip, 101 pixels up shows the settings frame.
        swipe(R.id.imagetouch_brightness, 50, 400, 50, 299);
        assertEquals(View.VISIBLE, visibility(R.id.frame_setting));
        // Both frames are gone again 1.1 s later.
        pass(1100);
        assertEquals(View.GONE, visibility(R.id.frame_volume));
        assertEquals(View.GONE, visibility(R.id.frame_setting));
    }

    @Test
    public void volumeBarSetsTheStreamItsLabelAndTheIconBand() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE);
        // Set before start, since the bar and label take the music stream volume when the activity
        // starts.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        start(play("/sdcard/clip.mp4", "clip"));
        SeekBar bar = activity.findViewById(R.id.seekBar_volume);
        View icon = activity.findViewById(R.id.image_volume);
        assertEquals(7, bar.getProgress());
        assertEquals("7", text(R.id.textView_volume));

        // Each row is a volume and its expected icon: 0 off, 1 to 4 low, 5 to 10 min, 11 to 15
        // max, with both ends of each band tested.
        int[][] bands = {{0, R.drawable.ic_action_volume_off}, {1, R.drawable.ic_action_volume_low},
                {4, R.drawable.ic_action_volume_low}, {5, R.drawable.ic_action_volume_min},
                {10, R.drawable.ic_action_volume_min}, {11, R.drawable.ic_action_volume_max},
                {15, R.drawable.ic_action_volume_max}};
        for (int[] band : bands) {
            drag(bar, band[0]);
            // Dragging sets the music stream itself, not only the bar.
            assertEquals(band[0], audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            assertEquals(String.valueOf(band[0]), text(R.id.textView_volume));
            assertTrue("volume " + band[0], shows(icon, band[1]));
        }
    }

    @Test
    public void brightnessStartsFromTheSystemAndItsBarSetsTheWindow() {
        // The bar takes 128 from the system setting; the label reads 15 for 128 and 30 for 255, a
        // 0 to 30 scale.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        start(play("/sdcard/clip.mp4", "clip"));
        SeekBar bar = activity.findViewById(R.id.seekBar_brightness);
        assertEquals(128, bar.getProgress());
        assertEquals("15", text(R.id.textView_brightness));

        drag(bar, 255);
        // 255 on the bar sets the window's screenBrightness to 1, the top of its 0 to 1 range.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("30", text(R.id.textView_brightness));
        // Calls with 256 and -1 leave the window at 1, as the check after them shows, while 0 sets
        // it to 0.
        activity.setScreenBrightness(256);
        activity.setScreenBrightness(-1);
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        activity.setScreenBrightness(0);
        assertEquals(0f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void infoShowsTheLocalFileAndOkResumes() throws Exception {
        File clip = folder.newFile("clip.mp4");
        // 1572864 bytes is 1.5 * 1024 * 1024, so the dialog reads 1.50 Mb.
        new RandomAccessFile(clip, "rw").setLength(1572864);
        File small = folder.newFile("small.mp4");
        new RandomAccessFile(small, "rw").setLength(1536);
        start(play(clip.getPath(), "clip"));
        prepare(1280, 720, 125000);

        AlertDialog dialog = info();
        // Opening info pauses the video, and OK below resumes it.
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        assertEquals("1.50 Mb", text(dialog, R.id.size));
        assertEquals(clip.getPath(), text(dialog, R.id.location));
        assertEquals("clip", text(dialog, R.id.textname));
        assertEquals("1280x720", text(dialog, R.id.quality));
        assertEquals("02:05", text(dialog, R.id.duration));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(50);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        start(play(small.getPath(), "small"));
        assertEquals("1.00 kb", text(info(), R.id.size));
    }

    @Test
    public void infoOfAUrlShowsTheServersSizeInWholeMegabytes() throws Exception {
        // A one-connection server on a free loopback port answers with headers only: a
        // Content-Length of 5767168 and no body.
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
                    // The request is read once so the reply follows it.
                    socket.getInputStream().read(new byte[4096]);
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 5767168\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                } catch (Exception ignored) {
                }
            }).start();
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/clip.mp4";
            start(play(url, ""));

            AlertDialog dialog = info();
            // 5767168 bytes is 5.5 MiB, shown in whole megabytes as 5 MB.
            assertEquals("5 MB", text(dialog, R.id.size));
            // With an empty title, the name row is hidden for a URL.
            assertEquals(View.GONE, dialog.findViewById(R.id.linearname).getVisibility());
            assertEquals(url, text(dialog, R.id.location));
        }
    }

    @Test
    public void openWithHandsTheUriToAChooserAndPauses() {
        start(play("/sdcard/clip.mp4", "clip"));
        // The settings button offers the URI to other players through a chooser and pauses this
        // one.
        activity.findViewById(R.id.button_setting).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("/sdcard/clip.mp4"), view.getData());
        assertEquals("video/*", view.getType());
        assertEquals("clip", view.getStringExtra("title"));
        assertEquals(0, view.getByteExtra("decode_mode", (byte) 1));
        assertTrue(view.getBooleanExtra("fast_mode", false));
        assertTrue(view.getBooleanExtra("secure_uri", false));
        assertEquals(0, view.getIntExtra("position", 1));
        assertTrue(view.getBooleanExtra("return_result", false));
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void openedByAnotherAppPlaysTheDataSecurelyAndFinishesAtTheEnd() throws Exception {
        Uri uri = Uri.parse("content://media/external/video/media/7");
        // A VIEW intent from another app carries only data, and that URI is played as it is.
        start(new Intent(Intent.ACTION_VIEW, uri).setClass(RuntimeEnvironment.getApplication(), Playactivity.class));
        assertEquals(uri.toString(), shadowOf(video).getVideoURIString());
        start(new Intent(Intent.ACTION_SEND, uri).setClass(RuntimeEnvironment.getApplication(), Playactivity.class));
        // A SEND intent with the URI as its data shows a size of 0 MB in info.
        assertEquals("0 MB", text(info(), R.id.size));

        // This intent carries the same extras the open-with chooser sends.
        start(new Intent(Intent.ACTION_VIEW).setClass(RuntimeEnvironment.getApplication(), Playactivity.class)
                .setDataAndType(uri, "video/*").putExtra("title", "shared").putExtra("secure_uri", true)
                .putExtra("decode_mode", (byte) 0).putExtra("fast_mode", true)
                .putExtra("position", 0).putExtra("return_result", true));
        assertEquals(uri.toString(), shadowOf(video).getVideoURIString());
        assertEquals("shared", text(R.id.textname));

        AlertDialog dialog = info();
        // For this content URI the name and location rows are both hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.linearname).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.linearlocation).getVisibility());

        // Completion finishes the activity here.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorShowsTheMessageHidesTheBarsAndOkFinishes() {
        start(play("/sdcard/broken.mp4", "broken"));
        // An unknown media error shows the notplaylink message and hides both bars; OK then
        // finishes.
        shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.notplaylink), text(dialog, android.R.id.message));
        assertEquals(View.GONE, visibility(R.id.linear_top));
        assertEquals(View.GONE, visibility(R.id.frame_bottom));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(50);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFinishesStopsTheLoopAndTimersAndPutsTheBrightnessBack() {
        // 51 is a fifth of 255, so putting the system value back leaves the window at 0.2.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        start(play("/sdcard/clip.mp4", "clip"));
        drag(activity.findViewById(R.id.seekBar_brightness), 255);
        // Shows the volume frame by calling the swipe handler directly.
        activity.onVolumeSwipeUp();

        activity.findViewById(R.id.button_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        video.seekTo(70000);
        // Six seconds later the seek bar is still 0 and both frames still show: the loop and the
        // hide timers no longer run.
        pass(6000);
        assertEquals(0, seekBar.getProgress());
        assertEquals(View.VISIBLE, visibility(R.id.frame_bottom));
        assertEquals(View.VISIBLE, visibility(R.id.frame_volume));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rotationSizesTheTitle() {
        start(play("/sdcard/clip.mp4", "clip"));
        TextView title = activity.findViewById(R.id.textname);
        // In portrait the short title has size 14 and a width of height * 3 / 9, a third of the
        // display height.
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        assertEquals(14f, title.getTextSize(), 0.01f);
        assertEquals(height * 3 / 9, title.getLayoutParams().width);

        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // After a change to landscape the size is 20 and the width is the full display height.
        controller.configurationChange(config);
        assertEquals(20f, title.getTextSize(), 0.01f);
        assertEquals(height, title.getLayoutParams().width);

        // A 90-character title has size 16 at start and 12 after a change to portrait.
        start(play("/sdcard/clip.mp4", "y".repeat(90)));
        title = activity.findViewById(R.id.textname);
        assertEquals(16f, title.getTextSize(), 0.01f);
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        assertEquals(12f, title.getTextSize(), 0.01f);
    }
}
