/*
 * Builds the privacy-clean screen from the privacy rows in the cache table, then deletes the rows
 * the user leaves checked. onCreate runs queryPrivacyRows, keeps only rows with at least one
 * existing path, and fills privacyItems and a parallel list of display strings. The check-box list
 * shows those strings and starts fully checked. clean() walks privacyItems by index against the
 * list's check state, deletes each checked path, sums the sizes measured at scan time, and hands
 * the total to CleanResult before closing.
 */
package com.zenlalio.android.secclearmaster.ui.activity.privacyclean;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.bean.cacheclean.CacheBean;
import com.zenlalio.android.secclearmaster.data.dao.cache.CacheDao;
import com.zenlalio.android.secclearmaster.impl.cacheclean.CacheCleanLogic;
import com.zenlalio.android.secclearmaster.ui.activity.CleanResult;
import com.zenlalio.android.secclearmaster.ui.activity.TitleBarActivity;
import com.zenlalio.android.secclearmaster.util.SizeFormatter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 隐私清理：列出存在的隐私路径，删除勾选的项后打开清理结果（类型 5）
 */
public class PrivacyCleanMainActivity extends TitleBarActivity {

    /**
     * Created in onCreate and used again by clean() for deleting, so the same instance serves both
     * the scan and the delete.
     */
    private CacheCleanLogic cacheLogic;
    /**
     * Row i of this list stands for privacyItems.get(i); clean() depends on that index match.
     */
    private ListView listView;
    // 路径存在的隐私项，filePath 为存在的路径（多个以换行分隔），fileSize 为其大小
    private ArrayList<CacheBean> privacyItems = new ArrayList<CacheBean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_clean_main);
        setTitleRes(R.string.privacy_clean);
        cacheLogic = new CacheCleanLogic(this);

        long totalSize = 0;
        ArrayList<String> items = new ArrayList<String>();
        // Rows arrive ordered by privacyType, so the list shows them in that order.
        for (CacheBean bean : queryPrivacyRows()) {
            // 空路径就是整张卡, 不能当作隐私项
            if (bean.getFilePath().equals("") || bean.getFilePath().equals("/")) {
                continue;
            }
            // Each stored path can turn into several real paths, and getPathSizes returns one size
            // per path in the same order.
            String[] realPaths = cacheLogic.getRealPaths(bean.getFilePath());
            long[] sizes = cacheLogic.getPathSizes(realPaths);
            long size = 0;
            String filePath = "";
            // A size of -1 keeps that path out of both the total and the joined path. For example,
            // paths [a, b, c] with sizes [100, -1, 50] give filePath "a\nc" and size 150. A null
            // sizes array leaves filePath empty, so the row is dropped.
            for (int i = 0; sizes != null && i < sizes.length; i++) {
                if (sizes[i] != -1) {
                    size = size + sizes[i];
                    filePath = filePath.equals("") ? realPaths[i] : filePath + "\n" + realPaths[i];
                }
            }
            // A row is kept only when at least one of its paths got a size. privacyItems and items
            // are added together so their indexes stay equal.
            if (!filePath.equals("")) {
                // The bean's stored path is replaced by the newline-joined list of kept paths, and
                // clean() later passes that joined string to deletePath.
                bean.setFilePath(filePath);
                bean.setFileSize(size);
                privacyItems.add(bean);
                items.add(bean.getItemName() + " " + bean.getPrivacyDetail() + " "
                        + Formatter.formatFileSize(this, size));
                totalSize = totalSize + size;
            }
        }

        ((TextView) findViewById(R.id.scan_privacy_clean_tv)).setText(getString(R.string.predict_can_clean,
                privacyItems.size(), Formatter.formatFileSize(this, totalSize)));
        listView = (ListView) findViewById(R.id.listview);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice,
                items));
        // Every row starts checked, so pressing the button at once deletes everything that was
        // found.
        for (int i = 0; i < items.size(); i++) {
            listView.setItemChecked(i, true);
        }
        ((Button) findViewById(R.id.one_key_clean)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clean();
            }
        });
    }

    private List<CacheBean> queryPrivacyRows() {
        try {
            return new CacheDao(this).dao.queryBuilder().orderBy("privacyType", true).where()
                    .eq(CacheBean.getname_isPrivacy(), true).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<CacheBean>();
        }
    }

    /**
     * 删除勾选的隐私项
     */
    private void clean() {
        long size = 0;
        // The size added for each checked row is the one measured in onCreate; nothing is measured
        // again after the delete.
        for (int i = 0; i < privacyItems.size(); i++) {
            if (listView.isItemChecked(i)) {
                cacheLogic.deletePath(privacyItems.get(i).getFilePath());
                size = size + privacyItems.get(i).getFileSize();
            }
        }
        Intent intent = new Intent(this, CleanResult.class);
        // The size is split into a number and a unit for CleanResult. is_zero is true when nothing
        // was checked or every checked row measured zero bytes.
        intent.putExtra("clean_type", 5);
        intent.putExtra("size", SizeFormatter.formatNumber(size));
        intent.putExtra("unit", SizeFormatter.formatUnit(size));
        intent.putExtra("is_zero", size == 0);
        startActivity(intent);
        // The activity finishes after starting the result screen, so Back from the result does not
        // come back to a list of deleted items.
        finish();
    }
}
