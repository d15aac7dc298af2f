package com.bridaro.duplicatefilecleaner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import devicestorage.FolderDocumentsProvider;

/**
 * The start: Robolectric is the host. Runs the app on a folder of this machine, as a user would:
 * mvn -q test -Dtest=AppStart -Dconsent=yes -Dfolder=DIR -Dsteps="tap 0,longpress 1,delete"
 * (steps: tap N, longpress N, delete, back; rows numbered as printed).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Registers the device's storage provider stand-in and returns the tree Uri of the folder, as the picker would. */
    static Uri serve(File folder) {
        ProviderInfo info = new ProviderInfo();
        info.authority = FolderDocumentsProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(info);
        return DocumentsContract.buildTreeDocumentUri(FolderDocumentsProvider.AUTHORITY,
                FolderDocumentsProvider.documentId(folder));
    }

    /** Lets the main looper run the background jobs' results until done, for ten seconds at most. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps MainActivity's button and answers the folder picker; returns the intent that starts DuplicatesActivity. */
    static Intent pick(MainActivity main, Uri tree) {
        main.findViewById(R.id.b_choose).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(tree));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void run() throws Exception {
        Uri tree = serve(new File(System.getProperty("folder", ".")));

        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        print(consent);
        consent.findViewById("no".equals(System.getProperty("consent")) ? R.id.b_no : R.id.b_yes).performClick();

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(consent).getNextStartedActivity()).setup().get();
        print(main);
        Intent started = pick(main, tree);
        DuplicatesActivity duplicates = Robolectric.buildActivity(DuplicatesActivity.class, started).setup().get();
        idleUntil(() -> duplicates.lv_list.getAdapter() != null);
        print(duplicates);

        for (String step : System.getProperty("steps", "").split(",")) {
            String[] words = step.trim().split(" ");
            int row = words.length > 1 ? Integer.parseInt(words[1]) : 0;
            System.out.println("> " + step.trim());
            switch (words[0]) {
                case "tap":
                    duplicates.lv_list.performItemClick(null, row, 0);
                    break;
                case "longpress":
                    duplicates.lv_list.getOnItemLongClickListener().onItemLongClick(duplicates.lv_list, null, row, 0);
                    Intent view = shadowOf(duplicates).getNextStartedActivity();
                    System.out.println(view != null ? "started " + view.getAction() + " " + view.getData() + " " + view.getType()
                            : "toast: " + ShadowToast.getTextOfLatestToast());
                    break;
                case "delete":
                    duplicates.b_delete.performClick();
                    idleUntil(duplicates::isFinishing);
                    shadowOf(main).receiveResult(started, shadowOf(duplicates).getResultCode(),
                            shadowOf(duplicates).getResultIntent());
                    print(main);
                    return;
                case "back":
                    duplicates.onBackPressed();
                    System.out.println("closed: " + duplicates.isFinishing());
                    return;
                default:
                    continue;
            }
            print(duplicates);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Button) {
            System.out.println(indent + "[" + ((Button) view).getText() + "]" + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof TextView) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view.getId() == R.id.iv_selected) {
            int mark = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println(indent + (mark == R.drawable.ic_selected ? "[x] selected" : "[ ]"));
        } else if (view.getId() == R.id.view_empty) {
            System.out.println(indent + "* first of its group");
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println(indent + "row " + i);
                print(list.getAdapter().getView(i, null, list), indent + "    ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
