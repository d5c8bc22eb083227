/*
 * Drives the storage browser against a small tree under external storage. Listing runs in the
 * background, so each step polls the main looper until the list is visible and the path label
 * shows the expected folder. The tests cover size order with folder totals, moving into folders
 * and back, and opening plain archives while refusing encrypted ones. They also delete checked
 * rows through a confirm dialog and a worker thread, including a delete that fails and one that
 * ends after the screen is destroyed. The zip and write helpers are shared with the
 * archive-checker tests.
 */
package com.zenlalio.android.secclearmaster.ui.activity.romanalyst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalio.android.secclearmaster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CleanerAnalystActivityTest {
    /**
     * The external storage root that every test lists from.
     */
    private File root;

    @Before
    public void makeTree() throws IOException {
        // Rebuilt before each test, so deletions in one test do not carry into the next.
        root = Environment.getExternalStorageDirectory();
        write(new File(root, "big.bin"), new byte[300000]);
        write(new File(root, "small.txt"), new byte[10]);
        // The docs folder holds 100000 + 20000 = 120000 bytes, which puts it second: below big.bin
        // and above both archives.
        write(new File(root, "docs/nested/inner.bin"), new byte[100000]);
        write(new File(root, "docs/note.bin"), new byte[20000]);
        write(new File(root, "plain.zip"), zip(new byte[]{'h', 'i'}));
        byte[] secret = new byte[5000];
        // Random bytes from a fixed seed barely compress, so secret.zip stays larger than
        // plain.zip and always sorts above it.
        new Random(1).nextBytes(secret);
        byte[] encrypted = zip(secret);
        encrypted[6] |= 1; // local header: entry encrypted
        write(new File(root, "secret.zip"), encrypted);
    }

    @Test
    public void browsesBySizeOpensFilesAndDeletesChecked() throws Exception {
        CleanerAnalystActivity activity = Robolectric.buildActivity(CleanerAnalystActivity.class).setup().get();
        ListView list = waitForList(activity, root);
        // Sorted largest first: 300000, 120000, the two zips, then the 10-byte file.
        assertEquals(Arrays.asList("big.bin", "docs", "secret.zip", "plain.zip", "small.txt"), names(list));
        FileListAdapter adapter = (FileListAdapter) list.getAdapter();
        assertEquals(300000, adapter.getFileItem(0).getSize());
        // A folder's size is the sum of everything under it, nested files included.
        assertEquals(120000, adapter.getFileItem(1).getSize());
        assertEquals(new File(root, "plain.zip").length(), adapter.getFileItem(3).getSize());
        // Asks the adapter for a fresh row to check that the size text matches the platform
        // formatter.
        TextView size = (TextView) adapter.getView(1, null, list).findViewById(R.id.summary);
        assertEquals(Formatter.formatFileSize(activity, 120000), size.getText().toString());

        // into a folder and back up
        list.performItemClick(null, 1, 1);
        // Clicking row 1 (docs) relists that folder; inside it, nested (100000) comes before
        // note.bin (20000).
        waitForList(activity, new File(root, "docs"));
        assertEquals(Arrays.asList("nested", "note.bin"), names(list));
        // Back from a subfolder climbs to its parent instead of closing the screen.
        activity.onBackPressed();
        waitForList(activity, root);
        assertFalse(activity.isFinishing());

        // Row 2 is secret.zip: clicking it shows a toast and starts nothing.
        list.performItemClick(null, 2, 2);
        assertEquals("This archive is encrypted. It cannot be opened here.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Row 3 is plain.zip, handed to any viewer as a file URI.
        list.performItemClick(null, 3, 3);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.fromFile(new File(root, "plain.zip")), opened.getData());

        // Checks big.bin and small.txt, the first and last rows.
        check(list, 0);
        check(list, 4);
        confirmDelete(activity);
        // The delete finishes on another thread, so the test waits for the adapter to drop to
        // three rows.
        waitFor(() -> adapter.getCount() == 3);
        assertFalse(new File(root, "big.bin").exists());
        assertFalse(new File(root, "small.txt").exists());
        assertEquals(Arrays.asList("docs", "secret.zip", "plain.zip"), names(list));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());

        // Back at the top folder closes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startsAtTheGivenPath() throws Exception {
        // EXTRA_PATH sets the starting folder, which then acts as the top: back from it finishes
        // the screen.
        Intent intent = new Intent().putExtra(CleanerAnalystActivity.EXTRA_PATH, new File(root, "docs").getPath());
        CleanerAnalystActivity activity = Robolectric.buildActivity(CleanerAnalystActivity.class, intent).setup().get();
        ListView list = waitForList(activity, new File(root, "docs"));
        assertEquals(Arrays.asList("nested", "note.bin"), names(list));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // a file's path lists the folder that holds it, and opens nothing
        intent.putExtra(CleanerAnalystActivity.EXTRA_PATH, new File(root, "docs/note.bin").getPath());
        // Reuses the intent; the new file path replaces the earlier folder extra.
        activity = Robolectric.buildActivity(CleanerAnalystActivity.class, intent).setup().get();
        // A file's path is listed as its parent folder.
        list = waitForList(activity, new File(root, "docs"));
        assertEquals(Arrays.asList("nested", "note.bin"), names(list));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedDeleteNamesThePathAndDeletesTheRest() throws Exception {
        CleanerAnalystActivity activity = Robolectric.buildActivity(CleanerAnalystActivity.class).setup().get();
        ListView list = waitForList(activity, root);
        File gone = new File(root, "small.txt");
        assertTrue(gone.delete()); // removed behind the list's back, so deleting it fails
        check(list, 0);
        check(list, 4);
        confirmDelete(activity);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The failure toast names the failed path on its own line after the header.
        assertEquals("Delete failed:\n" + gone.getPath(), ShadowToast.getTextOfLatestToast());
        // A failure on one row does not stop the other rows from being deleted.
        assertFalse(new File(root, "big.bin").exists());
        // The row whose delete failed stays in the list.
        assertEquals(Arrays.asList("docs", "secret.zip", "plain.zip", "small.txt"), names(list));
    }

    @Test
    public void deleteEndingAfterTheScreenIsGoneDoesNotCrash() throws Exception {
        ActivityController<CleanerAnalystActivity> controller = Robolectric.buildActivity(CleanerAnalystActivity.class).setup();
        check(waitForList(controller.get(), root), 0);
        // Walks the confirm flow by hand instead of through confirmDelete. This lets the screen be
        // destroyed after the delete finishes but before its result reaches the main thread.
        controller.get().findViewById(R.id.cleaner_delete).performClick();
        // Lets the confirm dialog appear.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // starts the delete thread
        // Waits for the worker, found by its thread name, so the files are gone before the screen
        // is torn down.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("delThread".equals(t.getName())) {
                t.join(10000);
            }
        }
        // Destroys the screen while the worker's result is still queued on the main looper.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle(); // its result arrives now
        // Reaching this line means the late result did not throw after destroy.
        assertFalse(new File(root, "big.bin").exists());
    }

    /**
     * Clicks the checkbox in a freshly inflated row. The tests rely on this click marking the
     * adapter's item, since they never set the ListView's own check state.
     */
    private static void check(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.analyst_checkbox).performClick();
    }

    /**
     * Presses delete, checks the dialog's message, confirms, then idles the main looper so the
     * delete can start.
     */
    private static void confirmDelete(CleanerAnalystActivity activity) throws Exception {
        activity.findViewById(R.id.cleaner_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_banch_confire_deleteFile),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the list only after a scan of dir has finished: the list must be visible and the
     * path label must equal dir's path.
     */
    private static ListView waitForList(CleanerAnalystActivity activity, File dir) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.fileinfo_listView);
        TextView path = (TextView) activity.findViewById(R.id.cleaner_scanpath);
        waitFor(() -> list.getVisibility() == View.VISIBLE && dir.getPath().equals(path.getText().toString()));
        return list;
    }

    /**
     * Polls the condition every 10 ms for up to 10 seconds. Each round idles the main looper
     * first, so results posted from background threads are handled before the check.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    /**
     * Reads names in adapter order, which is the order the tests compare.
     */
    private static List<String> names(ListView list) {
        FileListAdapter adapter = (FileListAdapter) list.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getFileItem(i).getName());
        }
        return names;
    }

    /**
     * Builds a one-entry ZIP in memory. The entry starts at offset 0, so its local-header flags
     * sit at bytes 6 and 7.
     */
    static byte[] zip(byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        out.putNextEntry(new ZipEntry("a.bin"));
        out.write(content);
        out.close();
        return bytes.toByteArray();
    }

    /**
     * Creates missing parent folders before writing, so nested paths work.
     */
    static void write(File file, byte[] content) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
    }
}
