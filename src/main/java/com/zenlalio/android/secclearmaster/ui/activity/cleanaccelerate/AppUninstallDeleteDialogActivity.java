/*
 * Shows a dialog offering to delete an app's leftover files, then finishes itself. onCreate reads
 * the path list, total size and app name from the launching intent, joins the paths into one
 * display string and builds the dialog. The clean button passes each path to
 * CacheCleanLogic.deletePath and shows a success toast. When the dialog is dismissed, its listener
 * posts message 10001 to the handler, which calls finish(), so the activity lasts only as long as
 * the dialog. If getIntent() returns null, no dialog is built.
 */
package com.zenlalio.android.secclearmaster.ui.activity.cleanaccelerate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.impl.cacheclean.CacheCleanLogic;
import com.zenlalio.android.secclearmaster.ui.view.CleanDialog;
import com.zenlalio.android.secclearmaster.util.AppUtils;

import java.util.ArrayList;

public class AppUninstallDeleteDialogActivity extends Activity {
    private Context context;
    private CleanDialog dialog;
    private long fileSize;
    /**
     * Replaced by the intent's "pathlist" extra in onCreate; each entry is one path handed to
     * deletePath when the user confirms.
     */
    private ArrayList<String> pathList = new ArrayList<String>();
    /**
     * Paths joined by newlines and shown under the leftover-location label; stays empty when the
     * list is null or empty.
     */
    private String pathText = "";
    private String appName;
    CacheCleanLogic cacheCleaner = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        cacheCleaner = new CacheCleanLogic(context);
        Intent intent = getIntent();
        if (null != intent) {
            pathList = intent.getStringArrayListExtra("pathlist");
            // Defaults to 0 bytes when the "size" extra is missing, and that value is still
            // formatted and shown.
            fileSize = intent.getLongExtra("size", 0);
            appName = intent.getStringExtra("appname");
            if (null != pathList && pathList.size() > 0) {
                // Example: for ["/a", "/b"] the loop builds "/a\n/b\n", and the substring below
                // removes the last character, giving "/a\n/b".
                for (String tmp : pathList) {
                    pathText = pathText + tmp + "\n";
                }
                // drop the trailing line break
                if (pathText != null && !pathText.equals("")) {
                    pathText = pathText.substring(0, pathText.length() - 1);
                }
            }
            showDeleteDialog();
        }

    }

    /**
     * Show delete dialog
     */
    private void showDeleteDialog() {
        View delete_dialog = LayoutInflater.from(getBaseContext()).inflate(R.layout.delete_dialog, null);
        TextView message = (TextView) delete_dialog.findViewById(R.id.message);
        TextView size = (TextView) delete_dialog.findViewById(R.id.size);
        // The message joins the app name, the leftover-size text, the size formatted by
        // AppUtils.formatFileSize and the juhao string, with no separators added.
        message.setText(appName + context.getResources().getString(R.string.uninstall_left_over_size)
                + AppUtils.formatFileSize(context, fileSize)
                + context.getResources().getString(R.string.juhao));
        size.setText(context.getResources().getString(R.string.left_over_location) + "\n" + pathText);
        dialog = new CleanDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.cool_clean_master))
                .setView(delete_dialog)
                .setPositiveButton(context.getResources().getString(R.string.text_clean),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                for (String tmp : pathList) {
                                    cacheCleaner.deletePath(tmp);
                                }
                                Toast.makeText(
                                        context,
                                        context.getResources().getString(
                                                R.string.uninstall_left_over_clean_success), Toast.LENGTH_SHORT)
                                        .show();
                                // Dismissing here fires the dismiss listener below, which ends the
                                // activity after cleaning.
                                AppUninstallDeleteDialogActivity.this.dialog.dismiss();
                            }
                        })
                .setNegativeButton(context.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AppUninstallDeleteDialogActivity.this.dialog.dismiss();
                            }
                        }).create();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // By the time onDismiss runs the dialog is normally no longer showing, so this
                // branch only clears the field in the case where it still is; 10001 is posted
                // either way.
                if (null != AppUninstallDeleteDialogActivity.this.dialog
                        && AppUninstallDeleteDialogActivity.this.dialog.isShowing()) {
                    AppUninstallDeleteDialogActivity.this.dialog.dismiss();
                    AppUninstallDeleteDialogActivity.this.dialog = null;
                }
                // finish() then runs on a later turn of the main looper, after this dismiss
                // callback has returned.
                Message.obtain(handler, 10001).sendToTarget();
            }
        });
        dialog.show();
    }

    protected void onDestroy() {
        // Dismisses a dialog that is still on screen when the activity is destroyed, and drops the
        // reference to it.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    };

    /**
     * Built on the main thread with the default looper, so handleMessage runs on the UI thread;
     * only what == 10001 triggers an action.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10001:
                    finish();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        };
    };

}
