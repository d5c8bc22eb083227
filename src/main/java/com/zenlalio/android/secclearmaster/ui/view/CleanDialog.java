/*
 * Builds a dialog from the clean_dialog layout through a fluent Builder. The Builder collects the
 * title, a content view and up to two buttons. create() inflates the layout, inserts the content
 * view, and wires each button to call its listener with the dialog and the button code. The dialog
 * also carries one untyped extra value that callers can read back in their listeners through the
 * DialogInterface.
 */
package com.zenlalio.android.secclearmaster.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlalio.android.secclearmaster.R;

/**
 * 清理对话框 (R.layout.clean_dialog): 标题, 内容视图, 两个按钮. 按钮不自动关闭对话框,
 * 监听器收到的 DialogInterface 就是这个 CleanDialog.
 */
public class CleanDialog extends Dialog {

    /**
     * Not read by the dialog itself. Callers can fetch it by casting the DialogInterface they
     * receive back to CleanDialog.
     */
    private Object extra;

    public CleanDialog(Context context) {
        // Every CleanDialog uses the Holo light dialog theme without an action bar, and no other
        // theme can be chosen.
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public static class Builder {
        private Context context;
        private String title;
        private View contentView;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        /**
         * Same as setContentView. A second call to either one replaces the view.
         */
        public Builder setView(View view) {
            return setContentView(view);
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * The string id is resolved at once with the builder's context.
         */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textId), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textId), listener);
        }

        public CleanDialog create() {
            final CleanDialog dialog = new CleanDialog(context);
            // Inflated with the dialog's themed context and no parent, so the layout takes the
            // dialog theme.
            View layout = LayoutInflater.from(dialog.getContext()).inflate(R.layout.clean_dialog, null);
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            // The view is added to message_content as given. A view that already has a parent
            // cannot be added.
            if (contentView != null) {
                ((LinearLayout) layout.findViewById(R.id.message_content)).addView(contentView);
            }
            // Each button is wired to this dialog and its own code, BUTTON_POSITIVE or
            // BUTTON_NEGATIVE, so one listener can serve both and tell them apart.
            setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveText, positiveListener,
                    DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeText, negativeListener,
                    DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        private static void setButton(final CleanDialog dialog, Button button, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            // A button whose text was never set is hidden. For example, a builder with only
            // setPositiveButton shows one button.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener makes the button do nothing. Because nothing here calls
                    // dismiss, the dialog stays open until a listener closes it.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
