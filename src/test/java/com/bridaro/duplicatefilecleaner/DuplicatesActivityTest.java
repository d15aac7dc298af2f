package com.bridaro.duplicatefilecleaner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class DuplicatesActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String[] TWO_GROUPS = {"a.txt", "hello", "sub/b.txt", "hello", "sub/deeper/c.jpg", "world",
            "d.jpg", "world", "e.txt", "other"};

    private MainActivity main;
    private Intent started;

    /** Writes name/content pairs into the folder and opens it as the user does, through MainActivity. */
    private DuplicatesActivity open(String... namesAndContents) throws Exception {
        for (int i = 0; i < namesAndContents.length; i += 2) {
            File file = new File(folder.getRoot(), namesAndContents[i]);
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), namesAndContents[i + 1]);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        started = AppStart.pick(main, AppStart.serve(folder.getRoot()));
        return Robolectric.buildActivity(DuplicatesActivity.class, started).setup().get();
    }

    private DuplicatesActivity scanned(String... namesAndContents) throws Exception {
        DuplicatesActivity activity = open(namesAndContents);
        AppStart.idleUntil(() -> activity.lv_list.getAdapter() != null);
        return activity;
    }

    private static View row(DuplicatesActivity activity, int position) {
        return activity.lv_list.getAdapter().getView(position, null, activity.lv_list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int mark(DuplicatesActivity activity, int position) {
        return shadowOf(((ImageView) row(activity, position).findViewById(R.id.iv_selected)).getDrawable())
                .getCreatedFromResId();
    }

    @Test
    public void scanListsOnlyDuplicatesGroupedWithProgress() throws Exception {
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        DuplicatesActivity activity = open(TWO_GROUPS);
        List<String> buttonTexts = new ArrayList<>();
        while (activity.lv_list.getAdapter() == null) {
            executor.runAll();
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                buttonTexts.add(activity.b_delete.getText().toString());
            }
        }

        assertTrue(buttonTexts.toString(), buttonTexts.contains("Reading files: 5"));
        assertTrue(buttonTexts.toString(), buttonTexts.contains("Scanning files: 5/5"));
        assertEquals("Delete 0 files (0 B)", activity.b_delete.getText().toString());
        assertTrue(activity.b_delete.isEnabled());
        String unclosed = ShadowCloseGuard.getErrors().toString();
        assertFalse(unclosed, unclosed.contains("'close'"));

        assertEquals(4, activity.lv_list.getAdapter().getCount());
        List<String> contents = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            View row = row(activity, i);
            File file = new File(text(row, R.id.tv_path));
            contents.add(Files.readString(file.toPath()));
            assertEquals(file.getName(), text(row, R.id.tv_name));
            assertEquals(file.getName().endsWith(".txt") ? "text/plain" : "image/jpeg", text(row, R.id.tv_type));
            assertEquals("5 B", text(row, R.id.tv_size));
            assertEquals(DateFormat.getDateTimeInstance().format(new Date(file.lastModified())), text(row, R.id.tv_date));
            assertEquals(i % 2 == 0, row.findViewById(R.id.view_empty).getVisibility() == View.VISIBLE);
        }
        assertEquals(contents.get(0), contents.get(1));
        assertEquals(contents.get(2), contents.get(3));
        assertNotEquals(contents.get(0), contents.get(2));
    }

    @Test
    public void folderWithoutDuplicatesSaysSo() throws Exception {
        DuplicatesActivity activity = scanned("a.txt", "one", "sub/b.txt", "two");

        assertEquals(0, activity.lv_list.getAdapter().getCount());
        assertEquals("No duplicate files", activity.b_delete.getText().toString());
        assertFalse(activity.b_delete.isEnabled());
    }

    @Test
    public void tapTogglesSelectionAndButtonShowsCountAndSize() throws Exception {
        DuplicatesActivity activity = scanned(TWO_GROUPS);

        activity.lv_list.performItemClick(null, 0, 0);
        activity.lv_list.performItemClick(null, 2, 0);
        assertEquals("Delete 2 files (10 B)", activity.b_delete.getText().toString());
        assertEquals(R.drawable.ic_selected, mark(activity, 0));

        activity.lv_list.performItemClick(null, 0, 0);
        assertEquals("Delete 1 files (5 B)", activity.b_delete.getText().toString());
        assertEquals(R.drawable.ic_empty, mark(activity, 0));
    }

    @Test
    public void deleteRemovesOnlySelectedAndReturnsCountAndSize() throws Exception {
        DuplicatesActivity activity = scanned(TWO_GROUPS);
        File[] files = new File[4];
        for (int i = 0; i < 4; i++) {
            files[i] = new File(text(row(activity, i), R.id.tv_path));
        }
        activity.lv_list.performItemClick(null, 1, 0);
        activity.lv_list.performItemClick(null, 3, 0);

        activity.b_delete.performClick();
        AppStart.idleUntil(activity::isFinishing);

        for (int i = 0; i < 4; i++) {
            assertEquals(i % 2 == 0, files[i].exists());
        }
        assertTrue(new File(folder.getRoot(), "e.txt").exists());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(main).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertEquals("2 files deleted, 10 B freed", text(main.getWindow().getDecorView(), R.id.tv_result));
    }

    @Test
    public void longPressOpensViewerOrToastsWithoutOne() throws Exception {
        DuplicatesActivity activity = scanned(TWO_GROUPS);
        FileItem item = activity.fileItems.get(0);

        activity.lv_list.getOnItemLongClickListener().onItemLongClick(activity.lv_list, null, 0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(item.getFilePath(), view.getData().toString());
        assertEquals(item.getFileType(), view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.lv_list.getOnItemLongClickListener().onItemLongClick(activity.lv_list, null, 0, 0);
        assertEquals("No app can open this file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAndUpCancelJobsAndClose() throws Exception {
        DuplicatesActivity activity = open("a.txt", "hello", "b.txt", "hello");
        activity.onBackPressed();
        assertTrue(((AsyncTask<?, ?, ?>) activity.getFilesJob).isCancelled());
        assertTrue(((AsyncTask<?, ?, ?>) activity.scanFilesJob).isCancelled());
        assertTrue(activity.isFinishing());

        DuplicatesActivity other = Robolectric.buildActivity(DuplicatesActivity.class, started).setup().get();
        shadowOf(other).clickMenuItem(android.R.id.home);
        assertTrue(((AsyncTask<?, ?, ?>) other.getFilesJob).isCancelled());
        assertTrue(other.isFinishing());
    }

    @Test
    public void interstitialIsRequestedAsConsentSays() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        prefs.edit().putString("consent", "non-personalized").commit();
        open("a.txt", "hello");
        prefs.edit().putString("consent", "personalized").commit();
        Robolectric.buildActivity(DuplicatesActivity.class, started).setup();

        List<ShadowLog.LogItem> requests = ShadowLog.getLogsForTag("InterstitialAd");
        assertEquals(2, requests.size());
        assertTrue(requests.get(0).msg, requests.get(0).msg.contains("npa=1"));
        assertFalse(requests.get(1).msg, requests.get(1).msg.contains("npa"));
    }
}
