/*
 * Lists one directory's entries sorted by size, largest first, and lets the user descend into
 * folders, open files, check rows and delete them. browseTo sets currentPath, and scanDirectory
 * then posts file_msg_scandir to messageHandler on the main thread. The handler starts the
 * FileListLoader worker thread, which builds FileItems, stores them in pathCache and posts
 * cleaner_msg_scanend back so the handler can fill the adapter. Deletion runs on its own thread
 * and reports progress and results through the same handler's message codes. The released and
 * cancelled flags, shared with the worker, stop or discard loading after release().
 */
package com.zenlalio.android.secclearmaster.ui.activity.romanalyst;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.util.PathUtils;
import com.zenlalio.android.secclearmaster.util.StorageInfo;
import com.zenlalio.android.secclearmaster.util.VolumeInfo;
import com.zenlalio.android.secclearmaster.ui.activity.TitleBarActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class CleanerAnalystFragment extends Fragment implements
        AdapterView.OnItemClickListener {

    /**
     * Set from getActivity() in onCreate. It is later cast to CleanerAnalystActivity, so the host
     * activity must be of that type.
     */
    private Context context = null;

    /**
     * Only the first entry matters: the constructors compare its path with rootPath to set
     * isRootVolume.
     */
    List<VolumeInfo> volumes = null;

    List<String> selectedPaths = null;

    private FileListAdapter listAdapter = null;

    private FileListLoader fileLoader;

    /**
     * Created in onCreate. It supplies icons, sizes, file opening and deletion, and it must exist
     * before onCreateView calls computeTotalSize.
     */
    private FileOperator tool = null;

    LayoutInflater inflater = null;

    private RelativeLayout loadingLayout = null;
    private View rootView = null;
    private ListView listView = null;
    private TextView scanPathView = null;
    private Button deleteButton = null;
    private CheckBox allCheckBox = null;
    private FrameLayout allCheckLayout = null;

    private StorageInfo storageInfo = null;

    /**
     * The lowest folder browsing can reach. handleKeyBack stops climbing once lastBrowsedPath
     * equals it.
     */
    private String rootPath = null;

    /**
     * The directory the next scan loads. It is written on the main thread and read by the worker
     * through getCurrentPath.
     */
    private String currentPath = null;
    private String mountRoot = "/";

    /**
     * The path of the last clicked row. Outside checkable mode, onDeleteClick requires it to be
     * set.
     */
    private String selectedPath = null;
    /**
     * The last directory whose listing was started. The back key browses to its parent.
     */
    private String lastBrowsedPath = null;
    private File pendingDir = null;

    /**
     * Together with loadingTask, this delays showing the loading panel by 200 ms, so a fast scan
     * never shows it.
     */
    private Timer loadingTimer = null;
    private TimerTask loadingTask = null;

    /**
     * The item total from FileOperator.countFiles, used as the maximum of the delete progress
     * dialog.
     */
    private int deleteProgress = 0;

    /**
     * The storage capacity stamped onto every FileItem, so that rows can relate their size to the
     * whole.
     */
    private long totalSize = 0;
    int pendingCount = 0;
    /**
     * The running delete progress. It is reset by dialog_delete_doing and increased by each
     * dialog_copy_count_doing message.
     */
    private int copyCount = 0;
    private DialogHelper deleteDialog = new DialogHelper();
    private ProgressHelper progressDialog = new ProgressHelper();
    /**
     * The same filter decides which entries are listed and what directory sizes count.
     */
    private ScanFileFilter fileFilter = new ScanFileFilter(true, true);
    private FileSorter fileSorter = null;

    private List<FileItem> fileList = new ArrayList<FileItem>();
    /**
     * A snapshot taken by prepareDelete on the main thread and then read by the delete thread.
     */
    private List<FileItem> selectedFiles = new ArrayList<FileItem>();
    /**
     * Filled by the delete thread and drained on the main thread by removeDeletedItems.
     */
    private List<FileItem> deletedFiles = new ArrayList<FileItem>();
    /**
     * Written by the worker thread and read and removed on the main thread. cacheFiles clears it
     * before each put, so it holds at most one path.
     */
    private ConcurrentHashMap<String, List<FileItem>> pathCache = new ConcurrentHashMap<String, List<FileItem>>();
    private FileItem selectedItem = null;
    /* has pending task */
    private boolean scanPending;
    /* is already released */
    private boolean released;
    /* it's on scanning */
    public volatile boolean isScanning = false;
    /**
     * Volatile because the worker reads it inside buildFileList. It is set by release() and
     * cleared again when a cancelled scan ends.
     */
    private volatile boolean cancelled = false;
    /**
     * True when rootPath equals the first volume's path. computeTotalSize then asks FileOperator
     * for the size instead of StorageInfo.
     */
    private boolean isRootVolume = false;
    /* is in select mode*/
    public boolean batchMode = false;
    /* labels of the item actions */
    private int[] menuItemIds = {R.string.item_delete, R.string.item_detail, R.string.head_to_loaction};

    /**
     * When true, the delete button and the check-all control are hidden, and the flag is passed on
     * to the adapter.
     */
    private boolean extraAction = false;

    /**
     * Android recreates fragments through a public no-argument constructor. This one leaves
     * volumes and rootPath null.
     */
    public CleanerAnalystFragment() {
        volumes = null;
        rootPath = null;
        lastBrowsedPath = rootPath;
    }

    /**
     * rootPath must be non-null whenever volumeList is non-empty, because equals is called on it.
     */
    public CleanerAnalystFragment(List<VolumeInfo> volumeList, String root) 
    {
        volumes = volumeList;
        rootPath = root;
        lastBrowsedPath = rootPath;
        if ((volumes != null) && (volumes.size() > 0)) {
            if (rootPath.equals(volumes.get(0).getPath()))
                isRootVolume = true;
        }
    }

    /**
     * Same as the two-argument form, and also records whether the delete controls are hidden.
     */
    public CleanerAnalystFragment(List<VolumeInfo> volumeList, String root, boolean extraAction) 
    {
        volumes = volumeList;
        rootPath = root;
        lastBrowsedPath = rootPath;
        this.extraAction = extraAction;
        if ((volumes != null) && (volumes.size() > 0)) {
            if (rootPath.equals(volumes.get(0).getPath()))
                isRootVolume = true;
        }
    }

    /**
     * Builds the helpers that need the activity context. onCreateView depends on them, since
     * computeTotalSize uses tool.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        fileSorter = new FileSorter(context);
        tool = new FileOperator(context);
        inflater = LayoutInflater.from(context);
        

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The order matters. storageInfo must be set before any scan, because buildFileList stamps
        // totalSize only when it is non-null. The adapter must exist before initViews attaches it.
        // The views must exist before browseTo writes to scanPathView and listView.
        rootView = inflater.inflate(R.layout.cleaner_list, container, false);
        storageInfo = new StorageInfo(rootPath);
        totalSize = computeTotalSize();

        initAdapter();
        initViews();
        browseTo(rootPath);
        return rootView;
    }

    private void initAdapter() {
        // A recreated view reuses the existing adapter. The flags below are reset either way.
        if (listAdapter == null)
            listAdapter = new FileListAdapter(context, 2,
                    R.layout.cleaner_common_list_item, messageHandler, extraAction);
        listAdapter.setShowSize(true);
        listAdapter.setCheckable(true);
        listAdapter.setSelectMode(false);

    }

    private void initViews() {

        scanPathView = (TextView) rootView.findViewById(R.id.cleaner_scanpath);
        scanPathView.setVisibility(View.VISIBLE);

        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_layout);
        listView = (ListView) rootView.findViewById(R.id.fileinfo_listView);
        listView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(this);
        listView.setOnCreateContextMenuListener(this);
        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(listAdapter);

        deleteButton = (Button) rootView.findViewById(R.id.cleaner_delete);
        deleteButton.setText(R.string.cleaner_delete);
        deleteButton.setOnClickListener(bottomDeleteListener);

        allCheckLayout = (FrameLayout) rootView.findViewById(R.id.fl_all_checkbox);
        // Clicking the frame toggles the selection. It checks all rows with the opposite of the
        // box's state, then flips the box. For example, an unchecked box leads to checkAll(true)
        // and leaves the box checked.
        allCheckLayout
                .setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View arg0) {
                    	CleanerAnalystFragment.this.checkAll(!CleanerAnalystFragment.this.allCheckBox.isChecked());
                    	CleanerAnalystFragment.this.allCheckBox.setChecked(!allCheckBox.isChecked());
                    }
                });
        allCheckBox = (CheckBox) rootView.findViewById(R.id.all_checkbox);
        // By the time onClick runs, the checkbox has already toggled itself, so its new state is
        // applied as is.
        allCheckBox.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View arg0) {
            	// The host must be a TitleBarActivity for the analytics call.
            	TitleBarActivity ACT = (TitleBarActivity) getActivity();  	
            	if(allCheckBox.isChecked()){
            		ACT.getAnalytics().onEvent(context, "cleaner_analyst_bottom_all_checked_click");
            	} else {
            		ACT.getAnalytics().onEvent(context, "cleaner_analyst_bottom_all_unchecked_click");
            	}
            	CleanerAnalystFragment.this.checkAll(allCheckBox.isChecked());
            }
        });
        if (extraAction) {
            deleteButton.setVisibility(View.GONE);
            allCheckLayout.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            allCheckLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * In the non-root branch it also writes the totalSize field directly, which the caller assigns
     * again anyway.
     */
    private long computeTotalSize() {
        long size;
        if (isRootVolume) {
            size = tool.getRootTotalSize();
        } else {
            StorageInfo info = new StorageInfo(rootPath);
            size = info.getTotalSize();
            totalSize = size;
        }
        return size;
    }

    /**
     * Returns true when the key was used, so the caller should not handle it further. Select mode
     * is exited first. Otherwise it climbs one level while lastBrowsedPath still exists and is not
     * rootPath. For example, with root /sdcard and last /sdcard/a/b, it browses /sdcard/a. Any
     * other key, or being at the root, returns false.
     */
    public boolean handleKeyBack(int keycode) {
        if (KeyEvent.KEYCODE_BACK == keycode) {
            if (batchMode) {
                exitSelectMode();
                return true;
            }
            if ((lastBrowsedPath != null)
                    && (!lastBrowsedPath.equals(rootPath))) {
                File file = new File(lastBrowsedPath);
                if (file.exists()) {
                    String parentPath = file.getParent();
                    browseTo(parentPath);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only paths starting with /mnt change. replaceFirst treats mountRoot as a regular expression
     * and replaces its first match with "/" plus the last name component of mountRoot.
     */
    public String toDisplayPath(String filePath) {
        String titlePath = filePath;
        if (titlePath.startsWith("/mnt")) {
            File fRoot = new File(mountRoot);
            if (fRoot.exists()) {
                titlePath = titlePath.replaceFirst(mountRoot,
                        "/" + fRoot.getName());
            }
        }
        return titlePath;
    }

    /**
     * A missing path gets a toast and its row is dropped; a directory starts an asynchronous scan;
     * an encrypted archive gets a toast; any other file is opened by an external app.
     * Ignored paths do nothing.
     */
    public void browseTo(String filePath) {
        Log.d("FBR.CleanerAnalystFragment", "browserTo():filePath:" + filePath);
        if (PathUtils.isIgnored(filePath)) {
            return;
        }
        File file = new File(filePath);
        // 选中的文件不存在
        if (!file.exists()) {
            Toast.makeText(context,
                    R.string.dialog_cannot_select_copyFIle,
                    Toast.LENGTH_SHORT).show();
            // 在listView中删除此无效文件
            for (int i = 0; i < fileList.size(); i++) {
                if (fileList.get(i).getPath().equals(filePath)) {
                    fileList.remove(i);
                    listAdapter.setData(fileList);
                    listAdapter.notifyDataSetChanged();
                    return;
                }
            }
            return;
        }
        // 选中的是目录
        if (file.isDirectory()) {
            // Starts the delayed indicator before clearing, so a slow scan shows the loading panel
            // after 200 ms.
            startLoadingIndicator();
            if (fileList != null) {
                fileList.clear();
            }

            // 直接进行目录读取
            lastBrowsedPath = filePath;
            scanPathView.setText(toDisplayPath(lastBrowsedPath));
            listView.setVisibility(View.GONE);
            // Clears a previous release, so requestScan and the loader accept this scan and
            // isPathChanged no longer reports a change by itself.
            released = false;

            scanDirectory(filePath);
        } else {
        	
            String suffix = FileUtils2.getSuffix(filePath);
            // "zip" is matched case-sensitively and "rar" case-insensitively. An encrypted
            // archive gets a toast; a plain one is opened like any other file.
            if ((suffix.equals("zip") || "rar".equalsIgnoreCase(suffix))// 压缩包处理
                    && (RarChecker.isEncrypted(filePath)
                        || ZipChecker.isEncrypted(filePath))) {
                    String encryptedTip = context
                            .getString(R.string.toast_rar_isencrypt)
                            + context.getString(R.string.toast_cannot_browser_file);
                    DialogHelper.showToast(context, encryptedTip);

            } else {
                // Any other file type goes to an external viewer. If no app can handle it, a toast
                // is shown instead.
                try {
                    tool.openFile(context, filePath);
                } catch (ActivityNotFoundException e) {
                	DialogHelper.showToast(context, context.getString(R.string.toast_cannot_open_file));
                }
            }
        }
    }

    // build file list from the files
    private List<FileItem> buildFileList(File[] files) {
        // A null array, such as listFiles returns for an unreadable directory, yields an empty
        // list. Once cancelled becomes true, the list built so far is returned.
        List<FileItem> list = new ArrayList<FileItem>();
        for (int i = 0; (files != null) && (i < files.length); i++) {
            if (cancelled == true) {
                break;
            }
            FileItem fileInfo = new FileItem();
            if (files[i].isDirectory()) {
                // 过滤掉 .yulong_secure 目录
        		if (".yulong_secure".equals(files[i]
        				.getName())) {
        			continue;
        		}
                fileInfo.setIconId(R.drawable.yl_ic_file_list_folder);
                // A folder's size comes from FileOperator.getDirSize with the same filter used for
                // listing.
                fileInfo.setSize(FileOperator.getDirSize(files[i], fileFilter));
            } else {
                int fileIconId = tool.getIconId(files[i].getPath(), files[i].getName());
                // An icon id of 0 means the file type was not recognised, so the generic icon is
                // used.
                if (fileIconId == 0)
                    fileIconId = R.drawable.yl_ic_file_list_unknow;
                fileInfo.setIconId(fileIconId);
                fileInfo.setSize(files[i].length());
            }
            fileInfo.setType(1);
            // totalSize is stamped only after onCreateView has created storageInfo.
            if (storageInfo != null)
                fileInfo.setTotalSize(totalSize);
            fileInfo.setName(files[i].getName());
            fileInfo.setPath(files[i].getPath());
            fileInfo.setParentPath(files[i].getParent());
            fileInfo.setModifiedTime(files[i].lastModified());
            list.add(fileInfo);
        }
        return list;
    }

    public void onItemClick(AdapterView<?> adapterView, View view,
                            int position, long id) {
        // Clicks on an empty adapter are ignored. Otherwise the row is remembered for a
        // single-item delete and then opened or entered.
        List<FileItem> list = listAdapter.getData();
        if ((list != null) && (!list.isEmpty())) {
            selectedItem = listAdapter.getFileItem(position);
            selectedPath = selectedItem.getPath();
            browseTo(selectedPath);
        }
    }

    // get current path
    private String getCurrentPath() {
        return currentPath;
    }

    // is path changed ?
    private boolean isPathChanged(String curPath) {
        // Returns true when curPath is non-null and differs from currentPath ignoring case, or
        // whenever released is set. For example, if /a finished loading after the user moved to
        // /b, the result is true and the /a list is dropped. A null curPath depends only on
        // released.
        return ((curPath != null) && (!curPath.equalsIgnoreCase(currentPath))) || released;
    }

    // load the file list from the path
    private List<FileItem> loadFiles(String path) {
        File file = new File(path);
        File[] files = file.listFiles(fileFilter);
        return buildFileList(files);
    }

    // cache the files for the specified path
    private void cacheFiles(String filePath) {
        // Runs on the worker thread. The fresh list is kept only if its path is still current.
        // Otherwise the cache is emptied, so scan end finds nothing stale.
        try {
            List<FileItem> fileList = loadFiles(filePath);
            if (isPathChanged(filePath)) {
                pathCache.clear();
            } else if ((fileList != null) && (pathCache != null)) {
                pathCache.clear();

                pathCache.put(filePath, fileList);
            }
        } catch (Exception e1) {
            // After any Exception the cache is emptied, so no partial list for the path is left
            // behind.
            e1.printStackTrace();
            System.gc();
            pathCache.clear();
        }

    }

    /**
     * Stops the worker's looper and sets cancelled so that an in-progress buildFileList returns
     * early. released also blocks new scan requests until browseTo clears it.
     */
    public void release() {
        released = true;
        cancelled = true;
        if (fileLoader != null) {
            fileLoader.quit();
        }
        if (pathCache != null) {
            pathCache.clear();
        }
        System.gc();
    }

    /**
     * The worker thread is created and started once, on the first scan request, and only while the
     * fragment is not released.
     */
    public void startLoader() {
        if (fileLoader == null && !released) {
            fileLoader = new FileListLoader(context.getContentResolver());
            fileLoader.start();
        }
    }

    /**
     * In checkable mode at least one row must be checked. Otherwise a clicked row is required.
     * Checkable mode also sets the shared DeleteState.batchDelete flag, which selects the batch
     * wording of the confirm text.
     */
    public void onDeleteClick() {
        if (listAdapter.isCheckable() && countChecked() <= 0) {
            DialogHelper.showToastRes(context, R.string.alert_dialog_noSelectFile);
        } else if (!listAdapter.isCheckable() && selectedPath == null) {
            DialogHelper.showToastRes(context, R.string.alert_dialog_noSelectFile);
        } else {
            if (listAdapter.isCheckable()) {
                DeleteState.batchDelete = true;
            }
            String msg;
            if (DeleteState.batchDelete)
                msg = context.getString(R.string.dialog_banch_confire_deleteFile);
            else
                msg = context.getString(R.string.dialog_confire_deleteFile);
            DialogHelper.showConfirmDialog(context, null, msg,
                    null, confirmDeleteListener,
                    cancelDeleteListener);
        }

    }

    // cancel delete dialog listener
    DialogInterface.OnClickListener cancelDeleteListener = new DialogInterface.OnClickListener() {

        // Cancelling only records an analytics event. The selection is left as it was.
        public void onClick(DialogInterface dialog, int whichButton) {
            TitleBarActivity ACT = (TitleBarActivity) getActivity();
        	ACT.getAnalytics().onEvent(context, "cleaner_analyst_del_dlg_cancel_click");
        }
    };

    // confirm delete dialog listener
    DialogInterface.OnClickListener confirmDeleteListener = new DialogInterface.OnClickListener() {

        // prepareDelete takes the selection snapshot on the main thread before the delete thread
        // reads selectedFiles.
        public void onClick(DialogInterface dialog, int whicButton) {
        	TitleBarActivity ACT = (TitleBarActivity) getActivity();
        	ACT.getAnalytics().onEvent(context, "cleaner_analyst_del_dlg_ok_click");
        	prepareDelete();

            final List<String> delFailList = new ArrayList<String>();
            // The loop checks this shared flag before each item, so clearing it stops deletion
            // between items.
            DeleteState.deleting = true;
            new Thread(new Runnable() {
                public void run() {
                    // The dialog's maximum is counted off the main thread and then passed to the
                    // handler by dialog_delete_doing.
                    deleteProgress = FileOperator.countFiles(selectedFiles);
                    messageHandler.sendEmptyMessage(R.string.dialog_delete_doing);
                    int i = 0;
                    ArrayList<String> nameList = new ArrayList<String>();
                    for (; i < selectedFiles.size(); i++) {
                        if (!DeleteState.deleting) {
                            break;
                        }
                        FileItem itemInfo = selectedFiles.get(i);
                        String strFilePath = itemInfo.getPath();
                        // Each failed path is collected for the failure text. Each deleted item
                        // goes both to the broadcast list and to deletedFiles.
                        if (!tool.delete(context, new File(strFilePath),
                                messageHandler)) {
                            delFailList.add(strFilePath);
                        } else {
                            nameList.add(strFilePath);
                            deletedFiles.add(itemInfo);
                        }
                    }
                    // notify the media scanner about the deleted files
                    Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    // num is the number of items the loop reached, failures included, while path
                    // lists only the deleted paths.
                    intent.putExtra("num",i);
                    intent.putExtra("path",nameList);
                    context.sendBroadcast(intent);
                    
                    // If the flag is still set, the loop ran to the end. The result message then
                    // depends on whether anything failed and on batchMode. Otherwise it reports
                    // cancellation.
                    if (DeleteState.deleting) {

                        if (delFailList.isEmpty()) {
                            if (batchMode) {
                                messageHandler
                                        .sendMessage(messageHandler
                                                .obtainMessage(R.string.dialog_banch_delete_success));
                            } else {
                                messageHandler
                                        .sendMessage(messageHandler
                                                .obtainMessage(R.string.dialog_delete_success));
                            }

                        } else {
                            String msg = tool.buildFailMessage(delFailList,
                                    context.getString(R.string.item_delete));
                            if (batchMode) {
                                messageHandler.sendMessage(messageHandler
                                        .obtainMessage(
                                                R.string.dialog_banch_delete_failed,
                                                msg));
                            } else {
                                messageHandler.sendMessage(messageHandler
                                        .obtainMessage(
                                                R.string.dialog_delete_failed,
                                                msg));
                            }

                        }
                    } else {
                        messageHandler
                                .sendMessage(messageHandler
                                        .obtainMessage(R.string.dialog_delete_cancel));
                    }
                    // Cleared here as well, in case the handler has not yet processed the result
                    // message.
                    DeleteState.deleting = false;
                }
            }, "delThread").start();

        }
    };

    /**
     * Counts over the adapter's own items, so it reflects checkbox state rather than fileList.
     */
    public int countChecked() {
        int count = 0;
        for (FileItem fileInfo : listAdapter.items) {
            if (fileInfo.isChecked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Appends to selectedFiles without clearing it, so callers must clear it first, as
     * prepareDelete does. Null rows are skipped.
     */
    private void collectChecked() {
        int count = listAdapter.getCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                FileItem fileInfo = listAdapter.getFileItem(i);
                if (fileInfo != null && fileInfo.isChecked())
                    selectedFiles.add(fileInfo);
            }

        }
    }

    /**
     * Checkable mode takes every checked row. Otherwise it takes the last clicked item.
     * initAdapter always enables checkable mode.
     */
    public void prepareDelete() {
        selectedFiles.clear();
        if (listAdapter.isCheckable()) {
            collectChecked();
        } else {
            selectedFiles.add(selectedItem);
        }
    }

    /**
     * Does nothing unless batchMode is set. It unchecks everything, puts fileList back into the
     * adapter, tells the host activity and hides the delete button.
     */
    public void exitSelectMode() {
        if (batchMode) {
            batchMode = false;
            selectedFiles.clear();
            for (FileItem item : listAdapter.items) {
                item.setChecked(false);
            }
            listAdapter.setSelectMode(false);
            listAdapter.setData(fileList);
            listAdapter.notifyDataSetChanged();
            ((CleanerAnalystActivity) context).onSelectModeExit();
            if (deleteButton != null)
                deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sets every adapter row at once, then redraws.
     */
    public void checkAll(boolean checked) {
        if (listAdapter != null) {
            for (FileItem item : listAdapter.items) {
                item.setChecked(checked);
            }
            listAdapter.notifyDataSetChanged();
        }
    }
    
    /*
     * 从列表中删除成功删除的文件项
     */
    public void removeDeletedItems() {
    	// Removes rows by list.remove(Object), which matches them with FileItem equality.
    	// Afterwards fileList points at the adapter's own list.
    	List<FileItem> list = listAdapter.getData();
        int sizeDelete = deletedFiles.size(); // 后续使用，只获取一次
        for (int i = 0; i < sizeDelete; i++) {
            FileItem fileInfo = deletedFiles.get(i);
            list.remove(fileInfo);
        }

        deletedFiles.clear();
        fileList = list;
        if (fileList.size() > 0) {
        }

        // 刷新界面
        listAdapter.notifyDataSetChanged();

        // 刷新sdcard
        Intent intent = new Intent();
        // Tells other listeners to refresh the directory the user is viewing.
        intent.setAction("android.intent.filebrowser.refreshsdcard");
        intent.putExtra("path", lastBrowsedPath);
        context.sendBroadcast(intent);
    }

    /*
	 * scan all files for the directory specified by filePath 
	 */
    public void scanDirectory(String filePath) {
        // A null path is logged and ignored, so no scan is started.
        if (filePath == null) {
            Log.e("FBR.CleanerAnalystFragment", "Invalid parameter!");
            return;
        }
        // Must be set before requesting the scan, because the worker reads it when the load runs.
        currentPath = filePath;

        if (pendingDir != null) {
        }

        requestScan();
    }

    private void requestScan() {
        // scanPending collapses repeated calls into one queued message until the handler takes it.
        // A released fragment requests nothing.
        if (!scanPending && !released) {
            scanPending = true;

            // Drops any earlier queued copy, so only one scan message is pending.
            messageHandler.removeMessages(R.string.file_msg_scandir);
            messageHandler.sendEmptyMessage(R.string.file_msg_scandir);
        }
    }
    
    /**
     * this handler dispatches the messages coming from the loading thread;
     */
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The message text is msg.obj as a string, or empty when obj is null. Only the
            // delete-failure case uses it.
            String str = "";
            if (msg.obj == null) {
                str = "";
            } else {
                str = msg.obj.toString();
            }

            switch (msg.what) {
                case R.string.file_msg_scandir:
                    // Cleared first so that a later browse can queue a new scan while this load is
                    // running.
                    scanPending = false;
                    startLoader();
                    fileLoader.requestLoad();
                    break;
                case R.string.file_msg_loading:
                    loadingLayout.setVisibility(View.VISIBLE);
                    break;
                case R.string.cleaner_msg_all_checked:
                    allCheckBox.setChecked(true);
                    break;
                case R.string.cleaner_msg_unchecked:
                    allCheckBox.setChecked(false);
                    break;
                case R.string.cleaner_msg_scanend:
                    // A normal end takes the cached list for currentPath, shows it sorted largest
                    // first and removes it from the cache. A cancelled scan shows an empty list
                    // and resets cancelled for the next scan.
                    if (cancelled == false) {
                        if (currentPath != null) {
                            fileList = pathCache.get(currentPath);
                            List<FileItem> currentData = fileSorter.sort(
                                    fileList, FileSorter.SORT_BY_SIZE_DESC);
                            if (listAdapter != null && currentData != null) {
                                listAdapter.setData(currentData);
                                listAdapter.notifyDataSetChanged();
                            }
                            pathCache.remove(currentPath);
                        }
                    } else {
                        fileList.clear();
                        listAdapter.setData(fileList);
                        listAdapter.notifyDataSetChanged();
                        cancelled = false;

                    }
                    // Both branches end the same way: scanning stops, the activity is told, the
                    // indicator is stopped and the list is shown.
                    isScanning = false;
                    ((CleanerAnalystActivity) context).onScanFinished();
                    stopLoadingIndicator();
                    listView.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    break;
                // A failure outside select mode shows the built failure text and drops the rows
                // of the items that were deleted.
                case R.string.dialog_delete_failed:
                    deleteDialog.dismiss();
                    DialogHelper.showToast(context,str);
                    removeDeletedItems();
                    break;
                case R.string.dialog_delete_success:
                case R.string.dialog_banch_delete_success:
                case R.string.dialog_banch_delete_failed:
                case R.string.dialog_delete_cancel:
                    // These four results share one path. Each shows its own resource string, so a
                    // batch failure does not show the failure text built by the delete thread.
                    // Select mode is then left and the deleted rows are dropped.
                    DeleteState.deleting = false;
                    deleteDialog.dismiss();
                    DialogHelper.showToast(context, context.getString(msg.what));
                    exitSelectMode();
                    removeDeletedItems();
                    break;

                case R.string.dialog_delete_doing:
                    // Resets the counter at the start of each delete. The dialog opens only while
                    // deletion is still running.
                    copyCount = 0;
                    if (deleteProgress >= 0 && DeleteState.deleting)
                        deleteDialog.showProgress(context, context.getString(R.string.dialog_delete_doing),
                                        deleteProgress);
                    break;
                
                case R.string.dialog_copy_count_doing:
                    // obj must be a Long. copyCount adds up across the messages of one delete.
                    Long len = (Long) msg.obj;
                    copyCount += len.intValue();
                    
                    deleteDialog.updateProgress(copyCount);
                    break;
                    
                default:

                    // Any other message code is treated as a string resource id and shown as a
                    // toast.
                    DialogHelper.showToast(context, context.getString(msg.what));
                    break;

            }
        }

    };
    
    DialogInterface.OnClickListener noopListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int whichButton) {
        }
    };

    /**
     * Internal worker thread for loading file lists.
     */
    private class FileListLoader extends HandlerThread implements
            Handler.Callback {
        /**
         * Bound to this thread's looper. It is created lazily because getLooper waits until the
         * thread has started.
         */
        private Handler handler;
        private String loadPath = "";

        public FileListLoader(ContentResolver resolver) {
            super("FileListLoader");
        }

        public void initHandler() {
            if (handler == null)
                handler = new Handler(getLooper(), this);
        }

        /**
         * Replaces any pending load request, so several quick requests produce a single load.
         */
        public void requestLoad() {
            initHandler();
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }

        /**
         * Returns true for every message, marking it handled.
         */
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:   // file list loading message
                    if (!released) {
                        loadCurrentDir();
                    }
                    break;
            }
            return true;
        }

        private void loadCurrentDir() {
            // Reads currentPath once, so the path checked later is the one that was loaded.
            loadPath = getCurrentPath();
            if (loadPath == null) {
                Log.e("FBR.CleanerAnalystFragment", "mFilePaths is empty!");
            } else {
                cacheFiles(loadPath);
                // If the user moved on during loading, no scan end is posted. The newer request
                // has queued its own load, which will post it.
                if (!isPathChanged(loadPath)) {
                    fileList = pathCache.get(currentPath);
                    messageHandler
                            .sendEmptyMessage(R.string.cleaner_msg_scanend);
                }
            }
        }
    }

    /**
     * Stops the pending indicator, so the loading panel is not shown while the fragment is
     * stopped.
     */
    public void onStop() {
        super.onStop();
        stopLoadingIndicator();
    }

    /**
     * Releases adapter resources, then stops the worker and clears the cache.
     */
    public void onDestroy() {
        super.onDestroy();
        listAdapter.recycle();
        // don't forget this release
        release();
    }

    private void startLoadingIndicator() {
        // Clears any earlier timer first, so only one indicator is ever pending.
        stopLoadingIndicator();

        if (loadingTask == null) {
            loadingTask = new TimerTask() {
                public void run() {
                    messageHandler.sendEmptyMessage(R.string.file_msg_loading);
                }
            };
        }

        // A cancelled Timer cannot be reused. Since stopLoadingIndicator nulls it, a new one is
        // built each time and fires file_msg_loading once after 200 ms.
        if (loadingTimer == null) {
            loadingTimer = new Timer();
            loadingTimer.schedule(loadingTask, 200);
        }
    }

    private void stopLoadingIndicator() {
        // Also removes a loading message that was already posted, so a scan that ended in time
        // never shows the panel.
        if (messageHandler != null) {
            messageHandler.removeMessages(R.string.file_msg_loading);
        }

        if (loadingTimer != null) {
            loadingTimer.cancel();
            loadingTimer = null;
        }

        if (loadingTask != null) {
            loadingTask.cancel();
            loadingTask = null;
        }
    }

    /**
     * Records the click for analytics, then runs the same checks as onDeleteClick.
     */
    private View.OnClickListener bottomDeleteListener = new View.OnClickListener() {
        public void onClick(View arg0) {
        	TitleBarActivity ACT = (TitleBarActivity) getActivity();
        	ACT.getAnalytics().onEvent(context, "cleaner_analyst_bottom_del_btn_click");
            onDeleteClick();
        }
    };
}
