/*
 * Shows toasts and confirm dialogs through static calls, and holds one horizontal progress dialog
 * per instance. A caller opens the progress with showProgress, feeds it with updateProgress, and
 * ends it with dismiss. Cancelling the dialog clears the shared DeleteState.deleting flag, which
 * is how the user stops a running delete.
 */
package com.zenlalio.android.secclearmaster.ui.activity.romanalyst;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zenlalio.android.secclearmaster.R;

/**
 * 提示、确认框和删除进度框。
 */
public class DialogHelper {
    /**
     * At most one progress dialog at a time. It is null before showProgress and after dismiss.
     */
    private ProgressDialog progressDialog = null;

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastRes(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null title or button text takes the default one.
     */
    public static void showConfirmDialog(Context context, String title, String message,
            String okText, DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener) {
        // The cancel button's label is always the default one, and only the title and OK text can
        // be overridden.
        new AlertDialog.Builder(context)
                .setTitle(title != null ? title : context.getString(R.string.dialog_alert_title))
                .setMessage(message)
                .setPositiveButton(okText != null ? okText : context.getString(R.string.dialog_btn_sure),
                        okListener)
                .setNegativeButton(R.string.dialog_btn_cancel, cancelListener)
                .show();
    }

    /**
     * Shows a progress bar up to max. Cancelling it clears DeleteState.deleting, so the delete
     * stops before its next item.
     */
    public void showProgress(Context context, String text, int max) {
        // An earlier progress dialog from this helper is closed first, so a second showProgress
        // call does not leave an orphan on screen.
        dismiss();
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(text);
        progressDialog.setMax(max);
        // This runs only on a user cancel, such as Back or an outside touch, and not on dismiss().
        // So a normal end of a delete does not touch DeleteState.deleting.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                DeleteState.deleting = false;
            }
        });
        progressDialog.show();
    }

    public void updateProgress(int progress) {
        // Calls made before showProgress or after dismiss do nothing, so a delete thread's last
        // updates cannot fail after the dialog is gone.
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    public void dismiss() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // The reference is cleared so that later updateProgress and dismiss calls do nothing.
            progressDialog = null;
        }
    }
}
