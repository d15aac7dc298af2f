/*
 * Finds files with identical content under a folder the user granted through the storage access
 * framework, and deletes the ones the user picks. Three AsyncTasks run in a fixed chain:
 * GetFilesJob counts files and its onPostExecute starts ScanFilesJob, which hashes every file with
 * MD5 and keeps groups of two or more. DeleteFilesJob runs only when the delete button is pressed.
 * The counters and fileItems are fields shared between background work and UI callbacks, and the
 * delete button text shows progress and then the selection total. Each job object is built once in
 * onCreate and an AsyncTask can execute only once, so each stage runs at most once per activity.
 */
package com.bridaro.duplicatefilecleaner;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DuplicatesActivity extends AppCompatActivity {

    Button b_delete;
    ListView lv_list;
    /**
     * Tree URI string of the chosen folder, passed in as the "path" extra; pickedDir is built from
     * it.
     */
    String path = "";
    DocumentFile pickedDir;
    List<FileItem> fileItems;
    FileAdapter fileAdapter;
    DeleteFilesJob deleteFilesJob;
    ScanFilesJob scanFilesJob;
    GetFilesJob getFilesJob;
    DateFormat dateFormat;
    /**
     * Sizes are shown with at most two decimals, e.g. 1536 bytes as "1.5 KB".
     */
    private static final DecimalFormat format = new DecimalFormat("#.##");
    private static final long GB = 1024 * 1024 * 1024;
    private static final long MB = 1024 * 1024;
    private static final long KB = 1024;
    String totalSize = "";
    /**
     * totalFiles and totalSize describe the current selection and are returned to the caller after
     * deletion.
     */
    int totalFiles = 0;
    /**
     * filesCount is raised by GetFilesJob and scannedFilesCount by ScanFilesJob on background
     * threads, and both are read in onProgressUpdate to build the button text.
     */
    int filesCount = 0;
    int scannedFilesCount = 0;
    /**
     * Stays null when no consent is stored, which turns displayInterstitial into a no-op.
     */
    private com.google.android.gms.ads.InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicates);

        loadInterstitial(getString(R.string.interstitialId));

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView textview = toolbar.findViewById(R.id.my_toolbar_title);
        textview.setText(getSupportActionBar().getTitle());
        // remove the default toolbar title
        getSupportActionBar().setTitle(null);

        path = getIntent().getStringExtra("path");
        pickedDir = DocumentFile.fromTreeUri(this, Uri.parse(path));

        b_delete = findViewById(R.id.b_delete);
        lv_list = findViewById(R.id.lv_list);

        b_delete.setText(R.string.button_scanning);
        // The button stays disabled until the scan finds at least one duplicate, so deletion can't
        // start on a partial list.
        b_delete.setEnabled(false);

        dateFormat = DateFormat.getDateTimeInstance();
        fileItems = new ArrayList<>();

        deleteFilesJob = new DeleteFilesJob();
        scanFilesJob = new ScanFilesJob();
        getFilesJob = new GetFilesJob();
        // Starting only the first job is enough, because each stage starts the next one from its
        // onPostExecute.
        getFilesJob.execute();

        b_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b_delete.setText(R.string.button_cleaning);
                b_delete.setEnabled(false);
                // The button is disabled first because the single DeleteFilesJob instance would
                // throw IllegalStateException on a second execute.
                deleteFilesJob.execute();
            }
        });

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap toggles the row, and then the totals are rebuilt by a full pass over the
                // list rather than adjusted for the one change.
                fileItems.get(position).setSelected(!fileItems.get(position).getIsSelected());
                fileAdapter.notifyDataSetChanged();

                long totalSizeL = 0;
                totalFiles = 0;
                for (FileItem file : fileItems) {
                    if (file.getIsSelected()) {
                        totalSizeL = totalSizeL + file.getFileSizeNumber();
                        totalFiles++;
                    }
                }
                totalSize = convertFileSize(totalSizeL);
                b_delete.setText(getString(R.string.button_status, String.valueOf(totalFiles), totalSize));
            }
        });

        lv_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press opens the file in another app instead of toggling its selection;
                // returning true keeps the tap listener from also firing.
                Uri fileUri = Uri.parse(fileItems.get(position).getFilePath());
                openFile(fileUri, fileItems.get(position).getFileType());
                return true;
            }
        });

    }

    @SuppressLint("StaticFieldLeak")
    private class GetFilesJob extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Counting first gives ScanFilesJob a total to show progress against.
            getFilesCount(pickedDir);
            return null;
        }

        private void doProgress() {
            // Wrapper so the recursive walk in the activity can post progress; it runs on the
            // worker thread, and onProgressUpdate then runs on the UI thread.
            publishProgress();
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            b_delete.setText(getString(R.string.button_reading_files, filesCount));
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Scanning starts only after counting ends, so filesCount is final while scan progress
            // is shown.
            scanFilesJob.execute();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DeleteFilesJob extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Each selected entry is resolved from its stored document URI and deleted; unselected
            // entries are left alone.
            for (FileItem file : fileItems) {
                if (file.getIsSelected()) {
                    DocumentFile documentFile = DocumentFile.fromSingleUri(DuplicatesActivity.this, Uri.parse(file.getFilePath()));
                    documentFile.delete();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Intent returnIntent = getIntent();
            // The caller gets the selection total as preformatted strings, e.g. "3" and "4.2 MB",
            // on the launching intent, which is reused as the result.
            returnIntent.putExtra("size", totalSize);
            returnIntent.putExtra("count", String.valueOf(totalFiles));
            setResult(RESULT_OK, returnIntent);
            displayInterstitial();
            finish();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ScanFilesJob extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Keys are MD5 hex strings; each value lists the files with that digest in the order
            // they were read.
            Map<String, List<FileItem>> md5Map = new HashMap<>();
            findDuplicatedFiles(md5Map, pickedDir);
            for (List<FileItem> values : md5Map.values()) {
                // Only digests shared by two or more files are duplicates; single-file groups are
                // dropped.
                if (values.size() > 1) {
                    for (FileItem fileItem : values) {
                        // Entries are copied group by group, so every group sits together in the
                        // list and its first row carries the color flag; the order of the groups
                        // follows HashMap iteration.
                        fileItems.add(new FileItem(
                                fileItem.getFileName(),
                                fileItem.getFilePath(),
                                fileItem.getFileSize(),
                                fileItem.getFileType(),
                                fileItem.getFileDateModified(),
                                fileItem.getFileSizeNumber(),
                                fileItem.getIsSelected(),
                                fileItem.getColorFlagEnabled()
                        ));
                    }
                }
            }
            return null;
        }

        private void doProgress() {
            publishProgress();
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            b_delete.setText(getString(R.string.button_scanning_files, scannedFilesCount, filesCount));
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter is created only here, once fileItems is complete, so the item click
            // listener can rely on it whenever rows exist.
            fileAdapter = new FileAdapter(DuplicatesActivity.this, R.layout.item_file, fileItems);
            lv_list.setAdapter(fileAdapter);
            // Every entry starts unselected, so the first status reads zero files and "0 B".
            if (fileItems.size() > 0) {
                long totalSizeL = 0;
                totalFiles = 0;
                for (FileItem file : fileItems) {
                    if (file.getIsSelected()) {
                        totalSizeL = totalSizeL + file.getFileSizeNumber();
                        totalFiles++;
                    }
                }
                totalSize = convertFileSize(totalSizeL);
                b_delete.setText(getString(R.string.button_status, String.valueOf(totalFiles), totalSize));
                b_delete.setEnabled(true);
            } else {
                // With no duplicates the button stays disabled and only shows this message.
                b_delete.setText(R.string.button_no_duplicate_files);
            }
        }
    }

    /**
     * Depth-first walk that hashes each file's full content in 8 KB chunks and adds the file to
     * the group for its digest.
     */
    private void findDuplicatedFiles(final Map<String, List<FileItem>> md5Map, DocumentFile folder) {
        for (DocumentFile file : folder.listFiles()) {
            if (file.isDirectory()) {
                findDuplicatedFiles(md5Map, file);
            } else {
                // try-with-resources closes the stream; any failure, such as an unreadable file,
                // is printed and that file is skipped without being counted as scanned.
                try (InputStream inputStream = getContentResolver().openInputStream(file.getUri())) {
                    MessageDigest md5 = MessageDigest.getInstance("md5");
                    byte[] byteBuffer = new byte[8192];
                    int readBytesCount;
                    while (-1 != (readBytesCount = inputStream.read(byteBuffer))) {
                        md5.update(byteBuffer, 0, readBytesCount);
                    }
                    final byte[] messageDigest = md5.digest();
                    // Signum 1 makes the digest a non-negative number; its hex text drops leading
                    // zeros, but equal digests give equal text, so grouping still holds.
                    final String key = new BigInteger(1, messageDigest).toString(16);
                    List<FileItem> hashGroup = md5Map.get(key);
                    // only the first file of each hash group gets the flag
                    boolean colorFlagEnabled = hashGroup == null;
                    if (hashGroup == null) {
                        hashGroup = new LinkedList<>();
                        md5Map.put(key, hashGroup);
                    }
                    hashGroup.add(new FileItem(
                            file.getName(),
                            file.getUri().toString(),
                            getFileSize(file),
                            getMimeType(file.getUri()),
                            dateFormat.format(new Date(file.lastModified())),
                            file.length(),
                            false,
                            colorFlagEnabled));
                    // Counted only after the item is added, so progress shows the files hashed so
                    // far out of filesCount.
                    scannedFilesCount++;
                    scanFilesJob.doProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Visits entries the same way findDuplicatedFiles does, recursing into folders and posting
     * progress for each file.
     */
    private void getFilesCount(DocumentFile folder) {
        for (DocumentFile file : folder.listFiles()) {
            if (file.isDirectory()) {
                getFilesCount(file);
            } else {
                filesCount++;
                getFilesJob.doProgress();
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private String convertFileSize(long n) {
        // Thresholds use strict >, so exactly 1024 bytes stays "1024 B" while 1536 becomes 1536 /
        // 1024 = "1.5 KB".
        if (n > GB) {
            return format.format(((float) n / GB)) + " GB";
        } else if (n > MB) {
            return format.format(((float) n / MB)) + " MB";
        } else if (n > KB) {
            return format.format(((float) n / KB)) + " KB";
        } else {
            return format.format(n) + " B";
        }
    }

    @SuppressLint("DefaultLocale")
    private String getFileSize(DocumentFile file) {
        // Only called on non-directory entries; if it does throw, the scan catches the exception
        // and skips the file.
        if (!file.isFile()) {
            throw new IllegalArgumentException("Expected a file!");
        }
        // Same unit steps as convertFileSize, computed in double rather than float.
        final double length = file.length();
        if (length > GB) {
            return format.format((length / GB)) + " GB";
        } else if (length > MB) {
            return format.format((length / MB)) + " MB";
        } else if (length > KB) {
            return format.format((length / KB)) + " KB";
        }
        return format.format(length) + " B";
    }

    @Nullable
    public String getMimeType(Uri uri) {
        String mimeType;
        // Content URIs, as produced by the document tree, get their type from the resolver; other
        // schemes fall back to the file extension.
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = getApplicationContext().getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }
        return mimeType;
    }

    public void openFile(Uri path, String mimeType) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(path, mimeType);
            // Grants the viewing app read access to this document URI for the request.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app handles the URI and type.
            Toast.makeText(this, R.string.toast_unknown, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Cancelling all three covers whichever stage is running; cancel(true) also
                // interrupts the worker thread.
                deleteFilesJob.cancel(true);
                scanFilesJob.cancel(true);
                getFilesJob.cancel(true);
                displayInterstitial();
                finish();
        }

        // No break: after finish() the call still falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    public void loadInterstitial(String adUnitId) {
        final SharedPreferences sharedPreferences = getSharedPreferences("PREFS", MODE_PRIVATE);
        String consent = sharedPreferences.getString("consent", "none");
        // The key defaults to "none", which matches no case, so no ad is created until consent is
        // given.
        switch (Objects.requireNonNull(consent)) {
            case "personalized":
                interstitial = new com.google.android.gms.ads.InterstitialAd(this);
                // insert the Ad Unit ID
                interstitial.setAdUnitId(adUnitId);
                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                // Prepare the Interstitial Ad
                interstitial.loadAd(adRequest);
                break;
            case "non-personalized":
                interstitial = new com.google.android.gms.ads.InterstitialAd(this);
                // insert the Ad Unit ID
                interstitial.setAdUnitId(adUnitId);
                Bundle extras = new Bundle();
                // "npa" = "1" is the AdMob network extra that requests non-personalized ads.
                extras.putString("npa", "1");
                com.google.android.gms.ads.AdRequest adRequest2 = new com.google.android.gms.ads.AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                // Prepare the Interstitial Ad
                interstitial.loadAd(adRequest2);
                break;
        }
    }

    // Invoke displayInterstitial() when you are ready to display an interstitial.
    public void displayInterstitial() {
        // Shows the ad only if one was created and has finished loading; otherwise nothing
        // happens.
        if (interstitial != null) {
            if (interstitial.isLoaded()) {
                interstitial.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same exit path as the toolbar up button.
        deleteFilesJob.cancel(true);
        scanFilesJob.cancel(true);
        getFilesJob.cancel(true);
        displayInterstitial();
        finish();
    }
}
