/*
 * Lists the packages SpeedUpLogic reports as killable and shows used and total memory. On a button
 * tap it ends them and opens CleanResult with the freed sizes. onCreate takes one snapshot of the
 * app map, which improve later splits by its running flag. Subclasses change behavior through
 * cleanType and getItemText.
 */
package com.zenlalio.android.secclearmaster.ui.activity.improve;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.impl.speed.SpeedUpLogic;
import com.zenlalio.android.secclearmaster.manager.LogicProvider;
import com.zenlalio.android.secclearmaster.ui.activity.CleanResult;
import com.zenlalio.android.secclearmaster.ui.activity.TitleBarActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 内存加速：列出可以结束的应用，一键结束后打开清理结果（类型 3，深度加速为类型 4）
 */
public class SpeedImproveActivity extends TitleBarActivity {

    /**
     * Read in onCreate, so a subclass must set it before then, for example in its constructor.
     */
    protected int cleanType = 3;
    private SpeedUpLogic speedLogic;
    // 包名 → 是否为运行（非后台）进程
    private LinkedHashMap<String, Boolean> apps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cleanType == 4 ? R.layout.deep_improve_layout : R.layout.speed_improve_layout);
        setTitleRes(cleanType == 4 ? R.string.text_deep_improve : R.string.ram_accelerate);

        speedLogic = LogicProvider.getInstance(this).getSpeedLogic();
        // The map is fixed here; apps started or ended later are not shown until the screen is
        // created again.
        apps = speedLogic.queryKillableApps();
        long total = speedLogic.getTotalMemory(true);
        // false reuses the snapshot just refreshed by getTotalMemory, so used and total come from
        // the same reading.
        long used = total - speedLogic.getAvailableMemory(false);

        ((TextView) findViewById(R.id.speed_improve_used_textview)).setText(getString(R.string.text_memory_used,
                Formatter.formatFileSize(this, used), Formatter.formatFileSize(this, total)));
        ((TextView) findViewById(R.id.speed_improve_total_textview)).setText(getString(
                R.string.text_running_application, apps.size()));
        ArrayList<String> items = new ArrayList<String>();
        for (String pkg : apps.keySet()) {
            // Item order follows the map's insertion order from queryKillableApps.
            items.add(getItemText(pkg));
        }
        ((ListView) findViewById(R.id.speed_improve_list)).setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, items));
        ((Button) findViewById(R.id.speed_improve_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                improve();
            }
        });
    }

    /**
     * 列表中一个应用的文字：应用名
     */
    protected String getItemText(String pkg) {
        PackageManager pm = getPackageManager();
        try {
            return pm.getApplicationInfo(pkg, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return pkg;
        }
    }

    /**
     * 先结束运行进程，再结束后台进程，分别记下释放的内存
     */
    private void improve() {
        ArrayList<String> running = new ArrayList<String>();
        ArrayList<String> back = new ArrayList<String>();
        for (Map.Entry<String, Boolean> app : apps.entrySet()) {
            (app.getValue() ? running : back).add(app.getKey());
        }
        // Two separate kills, running apps first, so each measured difference belongs to its own
        // group.
        long runFreed = speedLogic.killApps(running);
        long backFreed = speedLogic.killApps(back);
        String size = toMb(runFreed + backFreed);

        Intent intent = new Intent(this, CleanResult.class);
        intent.putExtra("clean_type", cleanType);
        intent.putExtra("size", size);
        intent.putExtra("runSize", toMb(runFreed));
        intent.putExtra("backSize", toMb(backFreed));
        intent.putExtra("unit", "MB");
        // Compares the formatted string, so totals under 5000 bytes count as zero: 4999 bytes
        // gives 0.004999, shown as 0.00.
        intent.putExtra("is_zero", size.equals("0.00"));
        startActivity(intent);
        // finish removes this screen, so going back from the result does not show the old list.
        finish();
    }

    // 与 android.text.format.Formatter 一样以 1000 进位
    private static String toMb(long bytes) {
        // For example, 1,500,000 bytes gives 1.50.
        return String.format(Locale.US, "%.2f", bytes / 1000.0 / 1000.0);
    }
}
