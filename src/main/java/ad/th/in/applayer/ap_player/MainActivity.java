/*
 * Finds video files on the device's storage, sorts them by modification time and shows them in a
 * grid with a thumbnail, a name, a duration and a date. A scan task gathers a set of storage
 * roots, walks each one with scanDirectory into the shared scanList, and sorts the list. Its
 * onPostExecute then swaps that list into fileList, which FileAdapter reads for both its count and
 * its rows. Tapping an item opens Playactivity with the file's path. A long press instead stores
 * that file's path, name, size and metadata in fields, which the info, share and delete buttons of
 * the bottom bar then read. Scanning starts once read permission is held or granted, and the
 * banner ad table only appears after an ad loads.
 */
package ad.th.in.applayer.ap_player;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity {

    private String adUnitId = "ca-app-pub-0000000000000000/0000000000";
    private AdView adView;
    private AdRequest adRequest;

    /**
     * Holds the banner AdView. It is hidden in onCreate and made visible only from onAdLoaded, so
     * a failed load leaves it hidden.
     */
    private TableLayout adTable;

    /**
     * Gets a drawable loaded into it by Glide but is set to GONE, and no shown code makes it
     * visible again.
     */
    private ImageView showAdsImage;

    //for duration
    String duration;

    /**
     * Full file name with its extension, set by the long-press handler and shown as the name in
     * the info dialog.
     */
    private String displayName;
    private String fileSize;
    /**
     * Path of the long-pressed file. The info dialog shows it as the location, and the share
     * button builds a file URI from it.
     */
    private String filePath;

    //metadata attributes
    private String creationDate, mimeType, fileName;
    /**
     * Raw metadata strings from the last long press. They are read from the UI thread when the
     * info dialog is built.
     */
    String videoWidth, videoHeight, bitrate;

    //popup
    AlertDialog.Builder dialogBuilder;
    private Button infoButton, shareButton, deleteButton;
    /**
     * The bar shown by a long press. While it is showing, item taps do not start playback, and the
     * next touch on the grid or a back press hides it.
     */
    private FrameLayout bottomLayout;
    LayoutInflater inflater;

    SwipeRefreshLayout swipeRefresh;

    //ad firebase
    int limit = 100;
    private FirebaseAnalytics analytics;

    private Tracker tracker;

    //for the content
    GridView gridView;
    /**
     * The list the adapter shows. Scan tasks replace it as a whole object in onPostExecute, so it
     * only changes on the UI thread, never while a scan is still adding to it.
     */
    ArrayList<File> fileList;
    // Filled by the running scan on its background thread. The grid only sees it in onPostExecute.
    ArrayList<File> scanList;
    FileAdapter adapter;

    /**
     * 0 means the last published list is oldest first and 1 means newest first. Each scan task
     * sets it when it publishes, and startScan picks the task from it, so repeated refreshes keep
     * the current order.
     */
    private int sortOrder;

    //handler
    Handler clickHandler = new Handler();
    Handler handler=new Handler();

    //progressbar
    private ProgressBar progressBar;

    //select folder
    String filter;
    /**
     * Splits a path into folder names so the last folder can be checked for a numeric user id.
     */
    private static final Pattern slashPattern = Pattern.compile("/");

    /**
     * Second folder of the selected path. For example, "/storage/emulated/0/a.mp4" splits into "",
     * "storage", "emulated", …, which gives "emulated".
     */
    private String storageName;


    /**
     * Scans every storage root on a background thread and sorts the videos it finds oldest first.
     * It then publishes the list with sortOrder 0.
     */
    private class AscendingScanTask extends AsyncTask<String, Integer, String> {

        /**
         * Keeps this task's own reference to the list it started. A later scan that replaces
         * scanList does not change what this task sorts and publishes.
         */
        private ArrayList<File> found;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // scanDirectory appends to the scanList field, so the new list must be installed there
            // before any directory is walked. found keeps the same list for the sort and for
            // onPostExecute.
            found = scanList = new ArrayList<>();

            // The default roots are walked first, and then the roots from getStorageRoots. The two
            // sets can name the same place, and scanDirectory's contains check stops the same file
            // being added twice.
            String[] sdpath = getDefaultStorageRoots();
            for (String mPath : sdpath) {
                // From Marshmallow on, any path containing "emulated" is skipped as well, so only
                // roots outside emulated storage are walked. On every version, paths containing
                // "Android" are skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!mPath.contains("emulated") && mPath.indexOf("Android") < 0) {
                        File sdCardRoot = new File(mPath);
                        scanDirectory(sdCardRoot);
                    }
                } else {
                    if (mPath.indexOf("Android") < 0) {
                        File sdCardRoot = new File(mPath);
                        scanDirectory(sdCardRoot);
                    }
                }
            }

            // A second source of roots. From Marshmallow on, it adds one path per mounted volume,
            // taken from the app's external files directories.
            String[] paths = MainActivity.getStorageRoots(getApplicationContext());

            for (String mPath : paths) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!mPath.contains("emulated") && mPath.indexOf("Android") < 0) {
                        File sdCardRoot = new File(mPath);
                        scanDirectory(sdCardRoot);
                    }
                } else {
                    if (mPath.indexOf("Android") < 0) {
                        File sdCardRoot = new File(mPath);
                        scanDirectory(sdCardRoot);
                    }
                }
            }

            // Ascending by lastModified. A file modified at 100 comes before one modified at 200,
            // and files with equal times keep their relative order because Collections.sort is
            // stable.
            Collections.sort(found, new Comparator() {
                public int compareFiles(File f1, File f2) {
                    if (f1.lastModified() > f2.lastModified()) {
                        return 1;
                    } else if (f1.lastModified() < f2.lastModified()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }

                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareFiles((File) lhs, (File) rhs);
                }
            });

            return null;
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so the list swap, the sortOrder change and the adapter
            // refresh happen together, with no row bound against a half-filled list.
            sortOrder = 0;
            fileList = found;
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Same walk as AscendingScanTask, but it sorts newest first and publishes with sortOrder 1.
     */
    private class DescendingScanTask extends AsyncTask<String, Integer, String> {

        private ArrayList<File> found;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // The list is installed in scanList before the walk because scanDirectory adds to the
            // field. found holds it for the sort and the publish.
            found = scanList = new ArrayList<>();

            // Roots containing "Android" are skipped, and from Marshmallow on so are those
            // containing "emulated". Files seen twice across the two root sets are dropped by
            // scanDirectory.
            String[] sdpath = getDefaultStorageRoots();
            for (String mPath : sdpath) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!mPath.contains("emulated") && mPath.indexOf("Android") < 0) {
                        File sdCardRoot = new File(mPath);
                        scanDirectory(sdCardRoot);
                    }
                } else {
                    if (mPath.indexOf("Android") < 0) {
                        File sdCardRoot = new File(mPath);
                        scanDirectory(sdCardRoot);
                    }
                }
            }

            String[] paths = MainActivity.getStorageRoots(getApplicationContext());

            for (String mPath : paths) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!mPath.contains("emulated") && mPath.indexOf("Android") < 0) {
                        File sdCardRoot = new File(mPath);
                        scanDirectory(sdCardRoot);
                    }
                } else {
                    if (mPath.indexOf("Android") < 0) {
                        File sdCardRoot = new File(mPath);
                        scanDirectory(sdCardRoot);
                    }
                }
            }

            Collections.sort(found, new Comparator() {
                public int compareFiles(File f1, File f2) {
                    // The comparisons are reversed from the ascending task. A file modified at 200
                    // comes before one modified at 100.
                    if (f1.lastModified() < f2.lastModified()) {
                        return 1;
                    } else if (f1.lastModified() > f2.lastModified()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }

                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareFiles((File) lhs, (File) rhs);
                }
            });

            return null;
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(String result) {
            // Records the descending order, so the next startScan runs DescendingScanTask again.
            sortOrder = 1;
            fileList = found;
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Builds grid rows from fileList. Each bind reads the file's size, name, thumbnail, duration
     * and date straight from the file.
     */
    private class FileAdapter extends BaseAdapter {

        private boolean initialized = false;
        /**
         * Holder of the row being bound. It is overwritten on each getView call and is not tied to
         * a single row.
         */
        private ViewHolder holder;
        private File currentFile;

        @Override
        public int getCount() {
            // Reads fileList on each call, so the count follows whichever list a scan published
            // last.
            return fileList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view caches its child views in a ViewHolder stored as its tag. A recycled
            // view gets them back from the tag without lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_file_item, null);
                holder = new ViewHolder();
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageView);
                holder.nameView = (TextView) convertView.findViewById(R.id.textName);
                holder.typeView = (TextView) convertView.findViewById(R.id.textType); //file type
                holder.sizeView = (TextView) convertView.findViewById(R.id.textSize); //size of the video
                holder.durationView = (TextView) convertView.findViewById(R.id.textduration);
                holder.durationLayout = (LinearLayout) convertView.findViewById(R.id.linear_duration);
                holder.sdCardIcon = (ImageView) convertView.findViewById(R.id.imagesdcard);
                holder.dateView = (TextView) convertView.findViewById(R.id.textView_date); //date
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The display height sizes the thumbnail below, so its size follows the screen and not
            // the grid cell.
            Display display = getWindowManager().getDefaultDisplay();

            holder.durationLayout.setBackgroundColor(getResources().getColor(R.color.titletextcolor)); //Back ground
            // An alpha of 120 out of 255 makes the duration strip about half transparent over the
            // thumbnail.
            holder.durationLayout.getBackground().setAlpha(120); //semi-transparent

            //for image size
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Width and height keep a 5:3 ratio. In portrait with a display height of 1920,
                // this gives 320 by 192. In landscape, a height of 1080 gives 1080*25/70 = 385 by
                // 1080*15/70 = 231 after integer division.
                holder.thumbnail.getLayoutParams().width = (display.getHeight() * 25) / 150;
                holder.thumbnail.getLayoutParams().height = (display.getHeight() * 15) / 150;
            } else {
                holder.thumbnail.getLayoutParams().width = (display.getHeight() * 25) / 70;
                holder.thumbnail.getLayoutParams().height = (display.getHeight() * 15) / 70;
            }

            try {
                currentFile = fileList.get(position);

                String currentFileSize;

                //video size
                if(currentFile.length() >= 1048576) {//1024*1024 // check how much MB that is
                    currentFileSize = String.format("%,.2f", (currentFile.length() / (1024D*1024D))) + " Mb";
                } else {
                    currentFileSize = String.format("%,.2f", (((currentFile.length() / 1024) + 0.0))) + " kb";
                }

                //video filename
                String[] names = currentFile.getName().split("\\.");

                // Text before the first dot. "clip.part1.mp4" shows as "clip".
                holder.nameView.setText(names[0]);
                // The size and type fields are hidden, so only the name, thumbnail, duration and
                // date show in a row.
                holder.sizeView.setVisibility(View.GONE);
                holder.typeView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Glide loads the thumbnail from the file path and shows the bg drawable until it is
            // ready.
            Glide.with(getApplicationContext()).load(currentFile.getPath()).placeholder(R.drawable.bg)
                    .into(holder.thumbnail);

            if (currentFile.getPath().split("/")[1].equals("storage")) {
                holder.sdCardIcon.setVisibility(View.GONE);
            } else {
                holder.sdCardIcon.setVisibility(View.GONE);
            }

            try {
                //Duration
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                // Each bind opens the file to read its duration, and then again below to read its
                // date.
                mediaMetadataRetriever.setDataSource(currentFile.getPath());

                // The duration is stored in milliseconds and becomes whole seconds with
                // truncation, so 125999 ms gives 125.
                long second = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;

                // Worked example: 3725 s gives hours 1, minutes (3725-3600)/60 = 2 and seconds
                // 3725-3600-120 = 5, so the text is "1:02:05". For 125 s, hours is 0 and the text
                // is "02:05" with no hour part.
                long hours = second / 3600;
                long minutes = (second - (3600 * hours)) / 60;
                long seconds = second - ((3600 * hours) + (minutes * 60));

                String hour = (hours >= 1) ? (String.valueOf(hours)+":") : "" ;
                String min = (minutes < 10) ? "0" + String.valueOf(minutes)+":" : String.valueOf(minutes)+":";
                String sec = (seconds < 10) ? "0" + String.valueOf(seconds) : String.valueOf(seconds);

                holder.durationView.setText(hour+min+sec);
                holder.durationLayout.setVisibility(View.VISIBLE);
                mediaMetadataRetriever.release();

            } catch (Exception e) {
                e.printStackTrace();
                // A missing duration makes parseLong throw, for example, and the strip is hidden
                // for that row.
                holder.durationLayout.setVisibility(View.GONE); //if there is error will hide the duration
            }

            Date date = null;

            try
            {
                // A separate retriever, because the one above has already been released.
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(currentFile.getPath());

                String metaDate = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                mediaMetadataRetriever.release();

                // metaDate is a String, so this resolves to String.valueOf(Object), and a missing
                // date becomes the text "null". Parsing that, or a file that can't be read, leaves
                // the date blank. The date is read from the front of values such as
                // "20200115T101010.000Z".
                String dateString = String.valueOf(metaDate);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

                date = sdf.parse(dateString);

                // The parsed day is shown in the locale's medium date style, such as "Jan 15,
                // 2020" in US English.
                String outputDateStr = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
                holder.dateView.setText(outputDateStr);
            }
            catch (Exception e)
            {
                holder.dateView.setText("");
                Log.e("DateFormat", "DateFormat Error :: " + e.toString());
            }

            return convertView;
        }

        /**
         * Child views of one row, cached in the row's tag so a recycled row needs no findViewById
         * calls.
         */
        private class ViewHolder {
            public ImageView thumbnail;
            public TextView nameView;
            public TextView typeView;
            public TextView sizeView;
            public TextView durationView;
            public LinearLayout durationLayout;
            public ImageView sdCardIcon;
            public TextView dateView;
        }

    }

    /**
     * Fixed candidate roots. getStorageRoots adds them only before Marshmallow, and only when
     * neither EMULATED_STORAGE_TARGET nor EXTERNAL_STORAGE is set. Paths that don't exist cost
     * nothing, because listFiles returns null for them and scanDirectory then adds nothing.
     */
    private static String[] getKnownSdCardPaths() {
        return new String[]{"/storage/sdcard0",
                "/storage/sdcard1",
                "/storage/extsdcard",
                "/storage/sdcard0/external_sdcard",
                "/mnt/extsdcard",
                "/mnt/sdcard/external_sd",
                "/mnt/external_sd",
                "/mnt/media_rw/sdcard1",
                "/removable/microsd",
                "/mnt/emmc",
                "/storage/external_SD",
                "/storage/ext_sd",
                "/storage/removable/sdcard1",
                "/data/sdext",
                "/data/sdext2",
                "/data/sdext3",
                "/data/sdext4",
                "/sdcard1",
                "/sdcard2",
                "/storage/microsd",
                "/storage/emulated/0/"};
    }

    /**
     * Disables the grid for 2000 ms after a long press, and while disabled it takes no item
     * clicks. hidePopup can turn it back on sooner, and the posted runnable re-enables it later
     * either way.
     */
    private void disableClickTemporarily() {
        gridView.setEnabled(false);
        clickHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gridView.setEnabled(true);
            }
        }, 2000);
    }

    /**
     * Re-enables the grid as well as hiding the bar, so a pending temporary disable ends at once.
     */
    private void hidePopup() {
        gridView.setEnabled(true);
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Only the read permission is checked. The scan only lists files and reads metadata.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }



    /**
     * sortOrder 0 runs the ascending scan, and any other value runs the descending one. The null
     * parameter is not read by either task.
     */
    public void startScan() {
        if(sortOrder == 0) {
            AscendingScanTask task = new AscendingScanTask();
            task.execute((String) null);
        } else {
            DescendingScanTask task = new DescendingScanTask();
            task.execute((String) null);
        }
    }

    public void onFilesReady() {

    }

    /**
     * Collects root paths into a set, so the same path given twice appears once. With no
     * EMULATED_STORAGE_TARGET, it uses the app's external files directories from Marshmallow on,
     * and before that EXTERNAL_STORAGE or the known card paths. With the target set, it uses the
     * target plus any numeric user folder. SECONDARY_STORAGE entries are added in every case.
     */
    public static String[] getStorageRoots(Context context) {
        Set<String> roots = new HashSet<>();

        String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
        String rawSecondaryStorage = System.getenv("SECONDARY_STORAGE");
        String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");

        if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                File[] files = context.getExternalFilesDirs(null);
                for (File file : files) {
                    // A storage that is not mounted has a null entry.
                    if (file == null) continue;
                    String appFile = file.getAbsolutePath();
                    // Cuts each app directory back to its volume root. For example,
                    // "/storage/emulated/0/Android/data/app/files" becomes "/storage/emulated/0/",
                    // with the trailing slash kept.
                    String externalFilesPath = appFile.substring(0, appFile.indexOf("Android/data"));
                    roots.add(externalFilesPath);
                }
            } else {
                if (TextUtils.isEmpty(rawExternalStorage)) {
                    roots.addAll(Arrays.asList(MainActivity.getKnownSdCardPaths()));
                } else {
                    roots.add(rawExternalStorage);
                }
            }
        } else {
            String rawUserId;
            // Before Jelly Bean MR1 there is no per-user suffix on the emulated storage target.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rawUserId = "";
            } else {
                // Takes the user id from the primary external storage path. "/storage/emulated/0"
                // ends in "0", which parses as a number, so the root becomes the target plus "/0".
                // A last folder such as "sdcard" is not numeric, and the target is used alone.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                String[] folders = MainActivity.slashPattern.split(path);
                String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;
                try {
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch(NumberFormatException e) {}
                rawUserId = isDigit ? lastFolder : "";
            }
            if (TextUtils.isEmpty(rawUserId)) {
                roots.add(rawEmulatedStorageTarget);
            } else {
                roots.add(rawEmulatedStorageTarget + File.separator + rawUserId);
            }
        }

        if (!TextUtils.isEmpty(rawSecondaryStorage)) {
            // Entries are split on File.pathSeparator, which is ":" on Android.
            // "/storage/sdcard1:/storage/usbdisk" adds two roots.
            Collections.addAll(roots, rawSecondaryStorage.split(File.pathSeparator));
        }

        // The array takes HashSet iteration order, so the roots come back in no set order.
        return roots.toArray(new String[roots.size()]);
    }

    /**
     * Same as getStorageRoots but without the app directories and the known-path list. With
     * neither EMULATED_STORAGE_TARGET nor EXTERNAL_STORAGE set, "/storage/sdcard0" is the only
     * base root.
     */
    public static String[] getDefaultStorageRoots() {
        Set<String> roots = new HashSet<>();

        String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
        String rawSecondaryStorage = System.getenv("SECONDARY_STORAGE");
        String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");

        if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
            if (TextUtils.isEmpty(rawExternalStorage)) {
                roots.add("/storage/sdcard0");
            } else {
                roots.add(rawExternalStorage);
            }
        } else {
            String rawUserId;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rawUserId = "";
            } else {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                String[] folders = MainActivity.slashPattern.split(path);
                String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;
                try {
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch(NumberFormatException e) {}
                rawUserId = isDigit ? lastFolder : "";
            }
            if (TextUtils.isEmpty(rawUserId)) {
                roots.add(rawEmulatedStorageTarget);
            } else {
                roots.add(rawEmulatedStorageTarget + File.separator + rawUserId);
            }
        }

        if (!TextUtils.isEmpty(rawSecondaryStorage)) {
            Collections.addAll(roots, rawSecondaryStorage.split(File.pathSeparator));
        }

        return roots.toArray(new String[roots.size()]);
    }

    /**
     * Walks a directory depth first and appends every matching video file to scanList. A directory
     * whose absolute path ends with one of the excluded names is not entered, so nothing below it
     * is scanned. Extension matching is case-sensitive, so ".MP4" does not match.
     */
    public void scanDirectory(File dir) {
        Log.w("getfile", "dir: " + dir.getAbsolutePath());
        File listFile[] = dir.listFiles();

        if (!dir.getAbsolutePath().endsWith("Android")
                && !dir.getAbsolutePath().endsWith("chartboost")
                && !dir.getAbsolutePath().endsWith(".android")
                && !dir.getAbsolutePath().endsWith(".facebook_cache")
                && !dir.getAbsolutePath().endsWith("Facebook Messenger")
                && !dir.getAbsolutePath().endsWith("Screenshots")
                && !dir.getAbsolutePath().endsWith("UnityAdsVideoCache")
                && !dir.getAbsolutePath().endsWith("com.facebook.orca")
                ) {
            // listFiles returns null for a path that is missing, unreadable or not a directory,
            // and an empty directory has nothing to add.
            if (listFile != null && listFile.length > 0) {
                for (int i = 0; i < listFile.length; i++) {
                    if (listFile[i].isDirectory()) {
                        // Recursion goes as deep as the folder tree.
                        scanDirectory(listFile[i]);
                    } else {
                        try {
                            //CAMERA and DOWNLOAD only keep files from matching folders, any other filter keeps all
                            boolean flag = (!filter.equals("CAMERA") || listFile[i].getAbsolutePath().indexOf("Camera") >= 0)
                                    && (!filter.equals("DOWNLOAD") || listFile[i].getAbsolutePath().indexOf("Download") >= 0);

                            // contains compares File paths, so a file reached through two roots
                            // that are the same path is listed once. The check scans the whole
                            // list, so its cost grows with the number of files found.
                            if (flag
                                    && (listFile[i].getName().endsWith(".mp4")
                                    || listFile[i].getName().endsWith(".mov")
                                    || listFile[i].getName().endsWith(".3gp"))
                                    && !scanList.contains(listFile[i])) {
                                scanList.add(listFile[i]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The first scan sorts newest first.
        sortOrder = 1;

        tracker = ((UILApplication) getApplication()).getTracker();

        analytics = FirebaseAnalytics.getInstance(this);


        //for check storage read and write permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A scan started here publishes from onPostExecute, which runs on the UI thread only
            // after onCreate returns, so the adapter and progress bar are set by then.
            if (hasStoragePermission()) {
                startScan();
                onFilesReady();
            } else {
                // Without permission, no scan starts here. onRequestPermissionsResult starts it
                // when permission is granted.
                requestStoragePermission();
            }
        } else {
            startScan();
            onFilesReady();
        }

        //for its image view
        showAdsImage = (ImageView) findViewById(R.id.imageView_showads);
        showAdsImage.setVisibility(View.GONE);

        Glide.with(getApplicationContext()).load(Integer.valueOf(R.drawable.showads)).placeholder(R.drawable.bg)
                .into(showAdsImage);

        //for its popup
        dialogBuilder = new AlertDialog.Builder(this);

        //progressbar
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        //for the content
        fileList = new ArrayList<>();

        //sd card full storage select
        filter = "ALL";

        // Stays hidden until a long press, and tap handling keys off its visibility.
        bottomLayout = (FrameLayout) findViewById(R.id.linear_bottom);
        bottomLayout.setVisibility(View.GONE); //hidepop down
        bottomLayout.setBackgroundColor(getResources().getColor(R.color.titletextcolor)); //back ground
        bottomLayout.getBackground().setAlpha(120); //semi-transparent


        // Fills the dialog from the fields set by the last long press. The duration comes from
        // DurationTask, which writes the field on a background thread.
        infoButton = (Button) findViewById(R.id.button_i);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final View infoView = inflater.inflate(R.layout.activity_dialog_info, (ViewGroup) findViewById(R.id.layout_popup));

                TextView name = (TextView) infoView.findViewById(R.id.textname);
                TextView location = (TextView) infoView.findViewById(R.id.location);
                TextView size = (TextView) infoView.findViewById(R.id.size);
                TextView type = (TextView) infoView.findViewById(R.id.type);
                TextView date = (TextView) infoView.findViewById(R.id.date);
                TextView quality = (TextView) infoView.findViewById(R.id.quality);
                TextView durationsecond = (TextView) infoView.findViewById(R.id.duration);
                TextView bitrateTextValue = (TextView) infoView.findViewById(R.id.bitrate);

                bitrateTextValue.setText(bitrate);
                quality.setText(videoWidth + "x" + videoHeight);
                durationsecond.setText(duration);
                location.setText(filePath);
                size.setText(fileSize);
                name.setText(displayName);
                type.setText(mimeType);

                try
                {
                    // A missing creation date becomes the text "null", which fails to parse, and
                    // the dialog shows "-". Only a ParseException is caught here.
                    String dateString = String.valueOf(creationDate);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

                    //convert "yyyyMMdd" to a medium date format
                    Date date2 = sdf.parse(dateString);
                    date.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(date2));
                }
                catch (ParseException e)
                {
                    date.setText("-");
                    Log.e("DateFormat", "DateFormat Error :: " + e.toString());
                }

                // dialogBuilder is shared with the add-URL dialog, so the title, view and buttons
                // are set again each time. show() builds and shows a new dialog from the builder's
                // current settings.
                dialogBuilder.setTitle(getString(R.string.description));
                dialogBuilder.setView(infoView);
                dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                dialogBuilder.create();
                dialogBuilder.show();

            }
        });

        shareButton = (Button) findViewById(R.id.button_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);

                Uri uri = Uri.parse("file://" + filePath);

                sendIntent.setType("video/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(sendIntent, "Share"));
            }
        });

        // Asks twice, then opens the system document picker. The document the user picks there is
        // what onActivityResult deletes.
        deleteButton = (Button) findViewById(R.id.button_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(getString(R.string.delete) + "\n\n" + fileName);

                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {

                                               final AlertDialog.Builder alert_display = new AlertDialog.Builder(MainActivity.this);
                                               alert_display.setMessage(getString(R.string.security));
                                               alert_display.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                                                           @Override
                                                           public void onClick(DialogInterface dialog, int which) {

                                                               // Request code 0 is the one onActivityResult checks
                                                               // before deleting.
                                                               Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                                               intent.setType("*/*");
                                                               startActivityForResult(intent, 0);

                                                           }
                                                       }
                                               );

                                               alert_display.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                                   @Override
                                                   public void onClick(DialogInterface dialog, int which) {
                                                       dialog.dismiss();
                                                   }
                                               });

                                               alert_display.show();
                                   }
                               }
                );

                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();

            }
        });

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);

        adTable = (TableLayout) findViewById(R.id.tableadmob);
        adTable.setVisibility(View.GONE);

        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        // The banner goes into the table while the table is still hidden, and onAdLoaded reveals
        // it.
        adTable.addView(adView);

        adRequest = new AdRequest.Builder().build(); //build the ad request.
        adView.loadAd(adRequest); //to make a request for ad

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
                // Only a successful load shows the table. The other callbacks do nothing.
                adTable.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }
        });

        //refresh when swiping down
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is cleared at once. The scan then runs in the background
                // without it.
                swipeRefresh.setRefreshing(false);
                startScan();
            }
        });

        gridView = (GridView) findViewById(R.id.listView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Worked example for "clip.part1.mp4": the title is the text before the first dot,
                // "clip", and the type is the text after the last dot, "mp4". A name with no dot
                // gives lastIndexOf -1, so the type is the whole name.
                if (!bottomLayout.isShown()) { //bottomLayout has already hidden that it will allow user to click to load the playactivity

                    String videoURL = String.valueOf(fileList.get(position));
                    String[] videoName = fileList.get(position).getName().split("\\.");
                    Intent showVideo = new Intent(MainActivity.this, Playactivity.class); //To jump to play activity

                    showVideo.putExtra("file_url", videoURL);
                    showVideo.putExtra("title", videoName[0]);
                    showVideo.putExtra("file_size", "");
                    showVideo.putExtra("file_type", fileList.get(position).getName().substring(fileList.get(position).getName().lastIndexOf(".")+1, fileList.get(position).getName().length()));
                    showVideo.putExtra("secure_uri", "0");

                    startActivity(showVideo);
                    Log.w("fileList", "fileList " + String.valueOf(fileList.get(position)));
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // Shows the bar and disables the grid. It then stores everything the bar's buttons
                // need about this file in the activity's fields.
                bottomLayout.setVisibility(View.VISIBLE);

                disableClickTemporarily();

                //get name
                String[] getFilename = fileList.get(position).getName().split("\\.");
                fileName = getFilename[0];

                //get path
                filePath = fileList.get(position).getPath();
                Log.w("click long", "URL_TO_SHARE: " +filePath);

                //get root folder name by splitting the path
                String[] folders = filePath.split("/");
                storageName = folders[2];
                Log.w("click split", "split: " + folders[2]);

                //check file size
                String currentFileSize;
                // A length of 5,242,880 bytes gives "5.00 Mb". Below 1 MiB, the length is divided
                // by 1024 in integer arithmetic before the conversion to double, so 1500 bytes
                // gives "1.00 kb" and 1,047,552 bytes gives "1,023.00 kb".
                if(fileList.get(position).length() >= 1048576) {//1024*1024 // check how much MB that is
                    currentFileSize = String.format("%,.2f", ((double)fileList.get(position).length() / (1024*1024))) + " Mb";
                } else {
                    currentFileSize = String.format("%,.2f", (((fileList.get(position).length() / 1024) + 0.0))) + " kb";
                }

                fileSize = currentFileSize;
                displayName = fileList.get(position).getName();

                MediaMetadataRetriever parser = new MediaMetadataRetriever();
                try {
                    parser.setDataSource(fileList.get(position).getPath());
                } catch (Exception e) {
                    // A file that can't be read has no metadata.
                    e.printStackTrace();
                }

                creationDate = parser.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                videoWidth = parser.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                videoHeight = parser.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                // Bits per second in whole megabits, e.g. a reported bitrate of 4000000 gives 4. A
                // missing bitrate gives 0.
                String rate = parser.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                int bit = rate == null ? 0 : Integer.parseInt(rate) / 1000000; //for bitrate
                bitrate = String.valueOf(bit) + " Mbits/sec";

                mimeType = parser.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                try {
                    parser.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The duration for the info dialog is computed on a background thread and lands in
                // the duration field when done.
                new DurationTask().execute(fileList.get(position).getPath());

                return false;
            }
        });

        //hide the bottom bar when the grid is touched
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only a new touch closes the bar, not the lift of the long press that opened it.
                if (event.getAction() == MotionEvent.ACTION_DOWN && bottomLayout.isShown()) {
                    hidePopup();
                }

                // The touch is not consumed, so the grid still scrolls and handles clicks.
                return false;
            }
        });

        // The adapter must be set before any scan's onPostExecute calls notifyDataSetChanged on
        // it.
        adapter = new FileAdapter();

        gridView.setAdapter(adapter);

        // This starts a scan whether or not permission has been granted.
        startScan();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.mymenu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.action_addurl) {

            final View addurlview = inflater.inflate(R.layout.activity_addurl, (ViewGroup) findViewById(R.id.layout_popup));
            final EditText edittext = (EditText) addurlview.findViewById(R.id.editText);
            Button buttondel_edittext = (Button) addurlview.findViewById(R.id.button_delete_edittext);

            buttondel_edittext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    edittext.setText("");
                }
            });


            dialogBuilder.setTitle(getString(R.string.addurl));
            dialogBuilder.setView(addurlview);

            dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Any text of five or more characters goes to Playactivity unchanged as
                    // file_url, and shorter text such as "abcd" just closes the dialog.
                    if (edittext.getText().toString().length() >= 5) { //if the user input url with size not less than 5

                        String videoURL = edittext.getText().toString();

                        Intent showVideo = new Intent(MainActivity.this, Playactivity.class); //To jump to play activity

                        showVideo.putExtra("file_url", videoURL);
                        showVideo.putExtra("title", "");
                        showVideo.putExtra("file_size", "");
                        showVideo.putExtra("file_type", "");
                        showVideo.putExtra("secure_uri", "0");

                        startActivity(showVideo);

                    } else {
                        dialog.dismiss();
                    }
                }
            });

            dialogBuilder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialogBuilder.create();
            dialogBuilder.show();

        } else if (id == R.id.mylist) { //my filelist
            // Runs the order opposite to the current one. With sortOrder 1, the ascending task
            // runs and sets it to 0, so each choice flips the order.
            if(sortOrder == 1) {
                AscendingScanTask task = new AscendingScanTask();
                task.execute((String) null);
            } else {
                DescendingScanTask task = new DescendingScanTask();
                task.execute((String) null);

            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Both branches make the same request with code 1, which onRequestPermissionsResult matches.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {

            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.e("value", "Permission Granted, Now you can use local drive .");
                    // Permission granted, so the scan that onCreate held back starts now, in the
                    // order given by sortOrder.
                    startScan();
                    onFilesReady();

                } else {

                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the document picker opened from the delete dialog.
        if (requestCode == 0 && resultCode == RESULT_OK) { //for document id getting delete record

            // The picked URI's string is only logged.
            String streamFile = data.getDataString();
            Log.w("GET_RESULT", "File = " + streamFile);

            try {
                // Deletes the picked document through its provider, and a failure is only logged.
                // No rescan follows, so the grid keeps its current list until the next scan.
                DocumentsContract.deleteDocument(getContentResolver(), data.getData());
                Log.w("Delete", "Delete file");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes the bar, and only a press with the bar hidden leaves the
        // activity.
        if (bottomLayout.isShown()) { //go back when press the back button it will hidden the popup window
            hidePopup();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    //for banner ad
    @Override
    public void onResume() {
        super.onResume();

        try {
            // Resumes the banner's AdView. Any exception is logged and not passed on.
            adView.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats a file's duration off the UI thread into the shared duration field, with "00:00"
     * when it can't be read. For example, 59 s gives "00:59" and 3600 s gives "1:00:00".
     */
    private class DurationTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(params[0]);

                // Milliseconds to whole seconds, truncated. A missing key makes parseLong throw,
                // which leads to the "00:00" fallback.
                long second = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;

                long hours = second / 3600;
                long minutes = (second - (3600 * hours)) / 60;
                long seconds = second - ((3600 * hours) + (minutes * 60));

                String hour = (hours >= 1) ? (String.valueOf(hours)+":") : "" ;
                String min = (minutes < 10) ? "0" + String.valueOf(minutes)+":" : String.valueOf(minutes)+":";
                String sec = (seconds < 10) ? "0" + String.valueOf(seconds) : String.valueOf(seconds);

                // Written on the background thread and read later by the info button on the UI
                // thread.
                duration = hour+min+sec;
                mediaMetadataRetriever.release();

            } catch (Exception e) {
                e.printStackTrace();
                duration = "00:00"; //if there is error
            }

            return null;
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(String resultDuration) {

        }

    }


}
