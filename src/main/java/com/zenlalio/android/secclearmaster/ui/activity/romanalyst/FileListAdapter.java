/*
 * Draws FileItem rows for a ListView and reports check changes to a Handler. The caller gives it a
 * list with setData and calls notifyDataSetChanged. Three flags, checkable, selectMode and
 * extraAction, decide whether check boxes appear. A tap on a box writes FileItem.checked, then
 * sends a message saying whether every row is now checked, so the owner can update a select-all
 * control.
 */
package com.zenlalio.android.secclearmaster.ui.activity.romanalyst;

import android.content.Context;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlalio.android.secclearmaster.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件列表：图标、名称、大小和勾选框。勾选变化时向 messageHandler 报告是否已全选。
 */
public class FileListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    private Context context;
    private LayoutInflater inflater;
    private int layoutId;
    /**
     * Gets empty messages whose what is a string resource id, either cleaner_msg_all_checked or
     * cleaner_msg_unchecked.
     */
    private Handler messageHandler;
    /* the list only views: no check boxes */
    private boolean extraAction;
    private boolean showSize = false;
    private boolean checkable = false;
    private boolean selectMode = false;

    /* the rows shown; the same list object that setData received */
    List<FileItem> items = new ArrayList<FileItem>();

    /**
     * viewMode 2 is the list the analyst shows; no other mode is drawn.
     */
    public FileListAdapter(Context context, int viewMode, int layoutId, Handler messageHandler,
            boolean extraAction) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.messageHandler = messageHandler;
        this.extraAction = extraAction;
    }

    public List<FileItem> getData() {
        return items;
    }

    public void setData(List<FileItem> data) {
        // Keeps the caller's list object itself, with no copy and no redraw. Changes the caller
        // makes to that list later show up after the caller calls notifyDataSetChanged.
        items = data;
    }

    public FileItem getFileItem(int position) {
        // Out-of-range positions, including any position on an empty list, give null instead of
        // throwing.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * In select mode the check boxes show even when the list is not checkable.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setShowSize(boolean showSize) {
        this.showSize = showSize;
    }

    public void recycle() {
        // A fresh list is set instead of clearing the old one, so the list that was passed to
        // setData keeps its items.
        items = new ArrayList<FileItem>();
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return getFileItem(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Reused rows keep old contents, so every view below is set on every call, including
            // the click listener.
            view = inflater.inflate(layoutId, parent, false);
        }
        final FileItem item = items.get(position);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(item.getIconId());
        ((TextView) view.findViewById(R.id.title)).setText(item.getName());
        TextView summary = (TextView) view.findViewById(R.id.summary);
        summary.setVisibility(showSize ? View.VISIBLE : View.GONE);
        // The size text is set even when hidden, so turning showSize on only needs a redraw.
        summary.setText(Formatter.formatFileSize(context, item.getSize()));

        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.analyst_checkbox);
        // A box shows when the list is checkable or in select mode, and never when extraAction is
        // set. For example, checkable=false with selectMode=true shows the box, unless extraAction
        // is true.
        checkBox.setVisibility((checkable || selectMode) && !extraAction ? View.VISIBLE : View.GONE);
        checkBox.setChecked(item.isChecked());
        // The listener is replaced each time so a reused row writes to the item it now shows, not
        // to the one it showed before.
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                item.setChecked(checkBox.isChecked());
                // Every row is scanned after each tap. For example, with three rows where the
                // third is just checked, all three are checked and all_checked is sent. Unchecking
                // any row sends unchecked.
                messageHandler.sendEmptyMessage(isAllChecked() ? R.string.cleaner_msg_all_checked
                        : R.string.cleaner_msg_unchecked);
            }
        });
        return view;
    }

    /**
     * An empty list counts as all checked.
     */
    private boolean isAllChecked() {
        for (FileItem item : items) {
            if (!item.isChecked()) {
                return false;
            }
        }
        return true;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
