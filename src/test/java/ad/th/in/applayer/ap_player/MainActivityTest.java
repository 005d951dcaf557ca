/*
 * Drives the video list screen under Robolectric against a real directory tree. Each test builds
 * files with chosen sizes and modification times under the external storage root, starts the
 * activity, and checks what the scan lists and what taps, menus, dialogs and the bottom bar do.
 * The scan and the duration lookups run on AsyncTask's serial executor and post their results to
 * the main looper. For that reason the helpers first wait on that executor and then idle the
 * looper before any assertion. A test must put its files and metadata in place before calling
 * start.
 */
package ad.th.in.applayer.ap_player;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addException;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The EXTERNAL_STORAGE root that surefire sets, as a device sets it. */
    private static final File ROOT = new File(System.getenv("EXTERNAL_STORAGE"));

    /**
     * Set by start; the tests read the activity's fileList field and the grid's adapter and
     * listeners through these.
     */
    private MainActivity activity;
    private GridView grid;

    @Before
    public void clearStorage() {
        // Empties the root before every test so files made by an earlier test can't show up in
        // this test's scan; the root is made again because file() only creates directories below
        // it.
        delete(ROOT);
        ROOT.mkdirs();
    }

    /**
     * Removes a tree depth first: children go before their parent, since File.delete fails on a
     * non-empty directory, and listFiles returns null for a plain file, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Makes a file of the given length under ROOT and stamps its modification time in
     * milliseconds, which is the order the scan lists in, newest first.
     */
    private static File file(String path, long modified, long bytes) throws Exception {
        File file = new File(ROOT, path);
        file.getParentFile().mkdirs();
        // setLength fixes the reported size without writing any content, so a test can ask for
        // megabytes cheaply.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
        file.setLastModified(modified);
        return file;
    }

    /** Waits for the scan and duration tasks (one serial executor). */
    private static void drain() throws Exception {
        // The executor runs one task at a time in order, so once this empty task has run every
        // task queued before it is done; the 20 second limit fails the test rather than hanging
        // it.
        FutureTask<Void> queued = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(queued);
        queued.get(20, TimeUnit.SECONDS);
    }

    /** Waits for the tasks, then runs their results. */
    private static void settle() throws Exception {
        drain();
        // Idling the main looper delivers the results the finished tasks posted, which is where
        // the list and its cells change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start(boolean granted) throws Exception {
        // Granted before the activity is built, since creating it decides between scanning and
        // asking for the permission.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // setup() takes the activity through create, start, resume and visible; the settle below
        // waits for the scan this queues.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid = activity.findViewById(R.id.listView);
        settle();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Reads the activity's fileList field directly, so the order asserted is the list's own
        // order rather than cell text.
        for (File file : activity.fileList) {
            names.add(file.getName());
        }
        return names;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void longPress(int position) throws Exception {
        // Calls the grid's long-click listener directly with no view and an id of 0, then settles
        // like start, so the bottom bar's buttons act on that position.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, 0);
        settle();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        // AlertDialog delivers a button press through a message on the main looper, so idling it
        // runs the listener and the dismissal before the caller checks them.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String medium(String date) throws Exception {
        // Formats a yyyyMMdd date in the default locale's medium style, so the expected text
        // matches whatever locale the tests run in.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new SimpleDateFormat("yyyyMMdd").parse(date));
    }

    @Test
    public void scanListsVideosUnderTheRootsNewestFirstWithTheirCells() throws Exception {
        // Times of 1, 2 and 3 million ms give the order new, mid, old; the five files stamped 4
        // million are newer still, so any of them being scanned would head the list.
        File old = file("old.mp4", 1_000_000, 10);
        File mov = file("Movies/mid.mov", 2_000_000, 10);
        File phone = file("DCIM/deep/new.3gp", 3_000_000, 10);
        // Each of these is left out, as the expected list shows: a text file, an upper-case .MP4,
        // and .mp4 files under Screenshots, Android/data and MyAndroid.
        file("notes.txt", 4_000_000, 10);
        file("upper.MP4", 4_000_000, 10);
        file("Screenshots/shot.mp4", 4_000_000, 10);
        file("Android/data/cache.mp4", 4_000_000, 10);
        file("MyAndroid/hidden.mp4", 4_000_000, 10);
        // 3725000 ms is 3725 s, one hour, two minutes and five seconds, hence 1:02:05 in this cell
        // below.
        addMetadata(mov.getPath(), METADATA_KEY_DURATION, "3725000");
        addMetadata(mov.getPath(), METADATA_KEY_DATE, "20200115T101010.000Z");
        // 65000 ms is one minute five seconds, shown as 01:05 with no hour part.
        addMetadata(phone.getPath(), METADATA_KEY_DURATION, "65000");
        // The retriever throws for old.mp4, so its cell hides the duration row and leaves the date
        // empty.
        addException(toDataSource(old.getPath()), new IllegalArgumentException("corrupt"));
        // A removable storage that is not mounted gives a null external files dir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);

        start(true);

        assertEquals(Arrays.asList("new.3gp", "mid.mov", "old.mp4"), names());
        // A null convertView makes the adapter build a fresh cell for position 1, mid.mov.
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("mid", text(cell, R.id.textName));
        assertEquals("1:02:05", text(cell, R.id.textduration));
        assertEquals(medium("20200115"), text(cell, R.id.textView_date));
        assertNotNull(((ImageView) cell.findViewById(R.id.imageView)).getDrawable());
        cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("01:05", text(cell, R.id.textduration));
        // new.3gp has a duration but no date key, and an absent date shows as an empty string.
        assertEquals("", text(cell, R.id.textView_date));
        cell = grid.getAdapter().getView(2, null, grid);
        assertEquals(View.GONE, cell.findViewById(R.id.linear_duration).getVisibility());
        assertEquals("", text(cell, R.id.textView_date));

        // No long press has happened yet, so the bottom bar is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.linear_bottom).getVisibility());
        // A PopupMenu supplies a Menu for onCreateOptionsMenu to inflate into, so the two items
        // can be checked without an action bar.
        PopupMenu popup = new PopupMenu(activity, grid);
        activity.onCreateOptionsMenu(popup.getMenu());
        assertNotNull(popup.getMenu().findItem(R.id.action_addurl));
        assertNotNull(popup.getMenu().findItem(R.id.mylist));
    }

    @Test
    public void permissionIsAskedAndOnlyAGrantScans() throws Exception {
        // Without the grant, creating the activity requests READ_EXTERNAL_STORAGE.
        start(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Made after start, so only a scan triggered by a permission result can list it.
        file("clip.mp4", 1_000_000, 10);

        // A denial leaves the adapter empty even though a video now exists.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        assertEquals(0, grid.getAdapter().getCount());

        // The same request answered with a grant starts the scan that finds clip.mp4.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        assertEquals(Arrays.asList("clip.mp4"), names());
    }

    @Test
    public void pullToRefreshClearsTheSpinnerAndRescans() throws Exception {
        File gone = file("gone.mp4", 1_000_000, 10);
        start(true);
        assertEquals(Arrays.asList("gone.mp4"), names());
        // The folder now holds only added.mp4, so a rescan has to replace the whole list.
        gone.delete();
        file("added.mp4", 2_000_000, 10);

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
        swipe.setRefreshing(true);
        // SwipeRefreshLayout has no getter for its refresh listener, so the private mListener
        // field is read to fire onRefresh as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The spinner is cleared at once, before the rescan has finished.
        assertFalse(swipe.isRefreshing());
        // Waiting on the executor without idling the main looper still shows the old list: the new
        // list is applied only when its posted result runs.
        drain();
        assertEquals(Arrays.asList("gone.mp4"), names());
        settle();

        assertEquals(Arrays.asList("added.mp4"), names());
    }

    @Test
    public void myListFlipsTheOrderOnEachPress() throws Exception {
        file("first.mp4", 1_000_000, 10);
        file("second.mp4", 2_000_000, 10);
        start(true);
        assertEquals(Arrays.asList("second.mp4", "first.mp4"), names());

        // Each press reverses the order: oldest first after one press, newest first again after
        // two.
        shadowOf(activity).clickMenuItem(R.id.mylist);
        settle();
        assertEquals(Arrays.asList("first.mp4", "second.mp4"), names());

        shadowOf(activity).clickMenuItem(R.id.mylist);
        settle();
        assertEquals(Arrays.asList("second.mp4", "first.mp4"), names());
    }

    @Test
    public void tapOpensThePlayerOnlyWhileTheBarIsHidden() throws Exception {
        // The two dots in clip.final.mp4 show how the name is split: the title is the text before
        // the first dot and the type is the text after the last.
        File clip = file("clip.final.mp4", 1_000_000, 10);
        start(true);

        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Playactivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(clip.getPath(), intent.getStringExtra("file_url"));
        assertEquals("clip", intent.getStringExtra("title"));
        // A list item sends an empty file_size and secure_uri as the string 0.
        assertEquals("", intent.getStringExtra("file_size"));
        assertEquals("mp4", intent.getStringExtra("file_type"));
        assertEquals("0", intent.getStringExtra("secure_uri"));

        // While the bar from a long press is showing, a tap starts nothing.
        longPress(0);
        grid.performItemClick(null, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void addUrlPlaysFiveCharactersOrMoreAndClearsTheText() throws Exception {
        start(true);
        shadowOf(activity).clickMenuItem(R.id.action_addurl);
        AlertDialog dialog = latestDialog();
        EditText edit = dialog.findViewById(R.id.editText);
        // The clear button empties the field; then a four-character entry closes the dialog but
        // starts no player.
        edit.setText("abcd");
        dialog.findViewById(R.id.button_delete_edittext).performClick();
        assertEquals("", edit.getText().toString());
        edit.setText("abcd");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity).clickMenuItem(R.id.action_addurl);
        dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("http://127.0.0.1/v.mp4");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Playactivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/v.mp4", intent.getStringExtra("file_url"));
    }

    @Test
    public void longPressShowsTheBarUntilATouchOrBack() throws Exception {
        file("clip.mp4", 1_000_000, 10);
        start(true);
        View bar = activity.findViewById(R.id.linear_bottom);

        // A held ACTION_DOWN with the looper run for a second passes the platform's long-press
        // timeout, so the grid's own long-press detection fires.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertFalse(grid.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Two seconds later the grid is enabled again, yet the lift below opens nothing while the
        // bar shows.
        assertTrue(grid.isEnabled());
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A fresh touch on the grid hides the bar.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.GONE, bar.getVisibility());

        longPress(0);
        // Back first closes the bar and re-enables the grid without finishing; only a second Back
        // finishes the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(grid.isEnabled());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoShowsTheLongPressedVideosDetails() throws Exception {
        File small = file("small.mp4", 2_000_000, 1536);
        // small.mp4 is newer, so it sits at position 0 and big.mp4 at 1; 5 * 1024 * 1024 bytes
        // shows as 5.00 Mb.
        File big = file("big.mp4", 1_000_000, 5 * 1024 * 1024);
        addMetadata(small.getPath(), METADATA_KEY_DURATION, "125000");
        addMetadata(small.getPath(), METADATA_KEY_DATE, "20210304T000000.000Z");
        addMetadata(small.getPath(), METADATA_KEY_VIDEO_WIDTH, "1280");
        addMetadata(small.getPath(), METADATA_KEY_VIDEO_HEIGHT, "720");
        // A bitrate of 4000000 bits per second shows as 4 Mbits/sec.
        addMetadata(small.getPath(), METADATA_KEY_BITRATE, "4000000");
        addMetadata(small.getPath(), METADATA_KEY_MIMETYPE, "video/mp4");
        // big.mp4's retriever throws, so its date falls back to -, its duration to 00:00 and its
        // bitrate to 0.
        addException(toDataSource(big.getPath()), new IllegalArgumentException("corrupt"));
        start(true);

        longPress(0);
        // The info button acts on the item last long-pressed.
        activity.findViewById(R.id.button_i).performClick();
        View info = latestDialog().findViewById(R.id.layout_popup);
        assertEquals("small.mp4", text(info, R.id.textname));
        assertEquals(small.getPath(), text(info, R.id.location));
        assertEquals("1.00 kb", text(info, R.id.size));
        assertEquals("video/mp4", text(info, R.id.type));
        assertEquals(medium("20210304"), text(info, R.id.date));
        assertEquals("1280x720", text(info, R.id.quality));
        assertEquals("02:05", text(info, R.id.duration));
        assertEquals("4 Mbits/sec", text(info, R.id.bitrate));

        longPress(1);
        activity.findViewById(R.id.button_i).performClick();
        info = latestDialog().findViewById(R.id.layout_popup);
        assertEquals("5.00 Mb", text(info, R.id.size));
        assertEquals("-", text(info, R.id.date));
        assertEquals("00:00", text(info, R.id.duration));
        assertEquals("0 Mbits/sec", text(info, R.id.bitrate));
    }

    @Test
    public void shareSendsTheLongPressedFile() throws Exception {
        File clip = file("clip.mp4", 1_000_000, 10);
        start(true);
        longPress(0);

        activity.findViewById(R.id.button_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.parse("file://" + clip.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The device's documents provider: the picked document id is the file's path. */
    public static class FilesProvider extends DocumentsProvider {
        /**
         * The authority the test registers this provider under and builds the picked document's
         * URI with.
         */
        static final String AUTHORITY = "ad.th.in.applayer.ap_player.test.documents";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public void deleteDocument(String documentId) {
            // The document id is used as a file path, which is how the test builds the URI it
            // returns from the picker.
            new File(documentId).delete();
        }

        @Override
        public Cursor queryRoots(String[] projection) {
            // The queries return null; the delete test only ever reaches deleteDocument.
            return null;
        }

        @Override
        public Cursor queryDocument(String documentId, String[] projection) {
            return null;
        }

        @Override
        public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
            return null;
        }

        @Override
        public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) {
            return null;
        }
    }

    @Test
    public void deleteAsksTwiceThenDeletesThePickedDocument() throws Exception {
        File clip = file("clip.mp4", 1_000_000, 10);
        ProviderInfo info = new ProviderInfo();
        info.authority = FilesProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        // A DocumentsProvider refuses to attach unless it is exported, grants URI permissions and
        // is guarded by MANAGE_DOCUMENTS for both read and write, so the info sets all of these.
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(FilesProvider.class).create(info);
        start(true);
        longPress(0);

        activity.findViewById(R.id.button_delete).performClick();
        AlertDialog confirm = latestDialog();
        // The confirm message is the delete string, a blank line, and the title without its
        // extension.
        assertEquals(activity.getString(R.string.delete) + "\n\nclip", text(confirm.getWindow().getDecorView(), android.R.id.message));
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        // No opens no further dialog: the confirm is still the latest one.
        assertSame(confirm, latestDialog());

        activity.findViewById(R.id.button_delete).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog security = latestDialog();
        assertEquals(activity.getString(R.string.security), text(security.getWindow().getDecorView(), android.R.id.message));
        // Declining the second, security dialog opens no document picker.
        press(security, DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        activity.findViewById(R.id.button_delete).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Two Yes presses lead to ACTION_OPEN_DOCUMENT with request code 0; the file stays until a
        // result comes back.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals(0, picker.requestCode);
        assertTrue(clip.exists());

        // Returning a document URI whose id is the path makes the activity delete through the
        // provider, which removes the file.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri(FilesProvider.AUTHORITY, clip.getPath())));
        assertFalse(clip.exists());
    }
}
