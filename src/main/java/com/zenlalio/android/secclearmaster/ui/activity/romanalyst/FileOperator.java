/*
 * Does the file work for the storage analyst. It counts folder sizes and files, deletes
 * recursively while reporting progress, opens a file in another app, picks a list icon from a
 * suffix, and builds failure text. Icons come from a static suffix table that is filled once when
 * the class loads. A delete reports its progress to a Handler in batches, tracked in the instance
 * field uncounted, which the final flush in delete() clears.
 */
package com.zenlalio.android.secclearmaster.ui.activity.romanalyst;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.webkit.MimeTypeMap;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.util.StorageInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 文件操作：大小统计、删除、打开和图标。
 */
public class FileOperator {
    /* deleted files are reported to the handler in steps of this many */
    private static final int COUNT_STEP = 20;

    /**
     * Keys are lowercase suffixes without the dot, and lookups lowercase the name's suffix to
     * match. A suffix listed twice would keep the last icon put.
     */
    private static final HashMap<String, Integer> ICONS = new HashMap<String, Integer>();
    static {
        putIcon(R.drawable.yl_ic_file_list_apk, "apk");
        putIcon(R.drawable.yl_ic_file_list_zip, "zip");
        putIcon(R.drawable.yl_ic_file_list_rar, "rar");
        putIcon(R.drawable.yl_ic_file_list_txt, "txt", "log");
        putIcon(R.drawable.yl_ic_file_list_doc, "doc", "docx");
        putIcon(R.drawable.yl_ic_file_list_excel, "xls", "xlsx");
        putIcon(R.drawable.yl_ic_file_list_ppt, "ppt", "pptx");
        putIcon(R.drawable.yl_ic_file_list_pdf, "pdf");
        putIcon(R.drawable.yl_ic_file_list_html, "htm", "html");
        putIcon(R.drawable.yl_ic_file_list_vcf, "vcf");
        putIcon(R.drawable.yl_ic_file_list_music, "mp3", "wav", "ogg", "aac", "amr", "m4a", "flac");
        putIcon(R.drawable.yl_ic_file_list_video, "mp4", "3gp", "avi", "mkv", "rmvb", "flv", "wmv");
        putIcon(R.drawable.yl_ic_file_list_picture, "jpg", "jpeg", "png", "gif", "bmp", "webp");
    }

    /**
     * Used only by buildFailMessage. delete and openFile use the context passed to them.
     */
    private Context context;
    /* deleted files not yet reported */
    private long uncounted = 0;

    public FileOperator(Context context) {
        this.context = context;
    }

    private static void putIcon(int iconId, String... suffixes) {
        for (String suffix : suffixes) {
            ICONS.put(suffix, iconId);
        }
    }

    /**
     * Bytes of the files under dir that the filter accepts, at any depth.
     */
    public static long getDirSize(File dir, ScanFileFilter filter) {
        // The filter also decides which subfolders are entered. With showDirs=false no folder is
        // listed, so only the files directly in dir count, and a hidden folder is skipped whole
        // when hidden files are off. A folder that cannot be listed adds 0.
        long size = 0;
        File[] files = dir.listFiles(filter);
        for (int i = 0; files != null && i < files.length; i++) {
            size += files[i].isDirectory() ? getDirSize(files[i], filter) : files[i].length();
        }
        return size;
    }

    /**
     * Number of files (not folders) that deleting the items removes.
     */
    public static int countFiles(List<FileItem> items) {
        // Counts files inside folders recursively, so the total matches the number of per-file
        // reports that delete() sends. That count can serve as a progress maximum.
        int count = 0;
        for (FileItem item : items) {
            count += countFiles(new File(item.getPath()));
        }
        return count;
    }

    private static int countFiles(File file) {
        // Anything that is not a directory counts as 1, even a path that does not exist. Empty
        // folders add 0.
        if (!file.isDirectory()) {
            return 1;
        }
        int count = 0;
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            count += countFiles(files[i]);
        }
        return count;
    }

    /**
     * Deletes file, or a folder with all it holds. Each deleted file is counted to handler as
     * R.string.dialog_copy_count_doing with a Long. False when anything stayed.
     */
    public boolean delete(Context context, File file, Handler handler) {
        // After the recursive delete, any remainder below COUNT_STEP is sent. For example, 45
        // deleted files send 20, 20 and then 5.
        boolean deleted = deleteFile(file, handler);
        postCount(handler);
        return deleted;
    }

    private boolean deleteFile(File file, Handler handler) {
        // Read before anything is removed, because isDirectory is false once the folder is gone.
        boolean isDir = file.isDirectory();
        boolean deleted = true;
        File[] files = isDir ? file.listFiles() : null;
        for (int i = 0; files != null && i < files.length; i++) {
            // The recursive call comes first in the &&, so every child is still tried after an
            // earlier failure.
            deleted = deleteFile(files[i], handler) && deleted;
        }
        // delete() is always tried even after a child failed. A folder that still holds something
        // fails here, so the false result goes up to the caller.
        deleted = file.delete() && deleted;
        // Only deleted plain files are counted, and folders are not. Because of short-circuiting,
        // the counter moves only when the delete worked and the path was not a folder.
        if (deleted && !isDir && ++uncounted >= COUNT_STEP) {
            postCount(handler);
        }
        return deleted;
    }

    private void postCount(Handler handler) {
        // Nothing is sent when no file was counted, so a delete that failed completely sends no
        // message.
        if (uncounted > 0) {
            handler.obtainMessage(R.string.dialog_copy_count_doing, Long.valueOf(uncounted))
                    .sendToTarget();
            uncounted = 0;
        }
    }

    /**
     * Hands the file to the app that views its type; ActivityNotFoundException when there is none.
     */
    public void openFile(Context context, String path) {
        // The suffix is lowercased so "PHOTO.JPG" maps the same as "photo.jpg". A name with no
        // suffix looks up "".
        String suffix = FileUtils2.getSuffix(path).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), type != null ? type : "*/*");
        context.startActivity(intent);
    }

    /**
     * The list icon for the file's type, 0 when the type is unknown.
     */
    public int getIconId(String path, String name) {
        // Only the last suffix of name counts. For example, "Song.MP3" gives "mp3" and the music
        // icon, and "a.tar.gz" gives "gz" and 0.
        Integer iconId = ICONS.get(FileUtils2.getSuffix(name).toLowerCase(Locale.US));
        return iconId != null ? iconId : 0;
    }

    /**
     * Total bytes of the first volume.
     */
    public long getRootTotalSize() {
        return new StorageInfo(Environment.getExternalStorageDirectory().getPath()).getTotalSize();
    }

    /**
     * "<operation> failed:" followed by one failed path a line.
     */
    public String buildFailMessage(List<String> failedPaths, String operation) {
        // For example, operation "Delete" and paths [/a, /b] give "Delete <failed>:\n/a\n/b",
        // where <failed> is the R.string.failed text. An empty list gives just the first line.
        StringBuilder msg = new StringBuilder(operation).append(' ')
                .append(context.getString(R.string.failed)).append(':');
        for (String path : failedPaths) {
            msg.append('\n').append(path);
        }
        return msg.toString();
    }
}
