/*
 * Shows the cleaner's white-listed paths and removes an entry when it is tapped. whiteListBeans
 * and the adapter are always rebuilt together in loadWhiteList, so a list position maps to the
 * bean at the same index, whose id is used for the delete. The list is then reloaded from the
 * database.
 */
package com.zenlalio.android.secclearmaster.ui.activity.cleanfiles;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.bean.cacheclean.CleanFilesWhiteListBean;
import com.zenlalio.android.secclearmaster.data.dao.whitelist.CleanFilesWhiteListDao;
import com.zenlalio.android.secclearmaster.db.cache.CacheDbHelper;
import com.zenlalio.android.secclearmaster.impl.cacheclean.WhiteListDataImpl;
import com.zenlalio.android.secclearmaster.ui.activity.TitleBarActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 垃圾清理设置: 列出白名单中的路径, 点一项把它移出白名单
 */
public class CleanFilesSetting extends TitleBarActivity {

    private ListView whiteListView;
    /**
     * Starts empty so that a load failure before any successful query still leaves a list to
     * iterate.
     */
    private List<CleanFilesWhiteListBean> whiteListBeans = new ArrayList<CleanFilesWhiteListBean>();
    private CleanFilesWhiteListDao whiteListData = new WhiteListDataImpl();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_files_settting);
        setActionBarBackgroundRes(R.drawable.color_grade_00);
        setTitleRes(R.string.clean_files_setting);

        whiteListView = (ListView) findViewById(R.id.garbage_white_list);
        whiteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position indexes whiteListBeans, which is valid only because paths were
                    // added in that list's order.
                    whiteListData.deleteById(getWhiteListDao(), whiteListBeans.get(position).getId());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Reloads even when the delete threw.
                loadWhiteList();
            }
        });
        loadWhiteList();
    }

    private Dao<CleanFilesWhiteListBean, Integer> getWhiteListDao() throws SQLException {
        return CacheDbHelper.getInstance(getApplicationContext()).getCleanFilesWhiteListDao();
    }

    private void loadWhiteList() {
        try {
            // On SQLException the previous list stays, so the view keeps showing the old entries.
            whiteListBeans = whiteListData.queryAll(getWhiteListDao());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        List<String> paths = new ArrayList<String>();
        for (CleanFilesWhiteListBean bean : whiteListBeans) {
            paths.add(bean.getFilePath());
        }
        whiteListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, paths));
    }
}
