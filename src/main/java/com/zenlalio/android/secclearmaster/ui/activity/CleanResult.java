/*
 * Shows the result screen after a cache clean, deep clean, RAM speed-up, deep speed-up or privacy
 * clean, driven entirely by the launching intent's extras. The amounts, unit and the is_zero flag
 * decide whether a big size figure or a "nothing to do" message is shown. The clean_type extra
 * then picks the title, image, captions and whether a follow-up "deep" button appears. The done
 * button always returns to CleanAccelerateMainActivity, and the deep button, where wired, opens
 * the matching deep activity. Both buttons finish this screen.
 */
package com.zenlalio.android.secclearmaster.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.ui.activity.cleanaccelerate.CleanAccelerateMainActivity;
import com.zenlalio.android.secclearmaster.ui.activity.improve.SpeedDeepImproveActivity;

/**
 * 清理结果界面
 *
 */
public class CleanResult extends TitleBarActivity {

    private TextView sizeText; // 垃圾数据大小
    private TextView unitsText; // 数据大小单位
    private TextView typeText; // 类型（缓存清理、手机加速）
    private TextView zeroText; // 0 垃圾数据
    private TextView depthInfoText; // 可深度清理说明
    private Button depthClearButton; // 可以深度清理
    private Button completeButton; // 完成
    private LinearLayout cleanSizeLayout; // 显示清理大小的布局
    private ImageView  cleanImage;
    private TextView foreSizeText;// 运行进程释放大小
    private TextView backSizeText;// 后台进程释放大小
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_result);
        

        completeButton = (Button) findViewById(R.id.btn_clean_done_complete);
        depthClearButton = (Button) findViewById(R.id.btn_depth_clear);
        sizeText = (TextView) findViewById(R.id.tv_done_size);
        unitsText = (TextView) findViewById(R.id.tv_done_units);
        typeText = (TextView) findViewById(R.id.tv_done_type);
        zeroText = (TextView) findViewById(R.id.tv_zero);
        depthInfoText = (TextView) findViewById(R.id.tv_depth_information);
        // This is the same view as R.id.ll_clean_size, which types 3 and 4 look up again by id
        // further down to swap it for the improve layout.
        cleanSizeLayout = (LinearLayout) findViewById(R.id.ll_clean_size);
        cleanImage=(ImageView)findViewById(R.id.clean_image);
        
        foreSizeText = (TextView) findViewById(R.id.tv_fore_size);
        backSizeText = (TextView) findViewById(R.id.tv_back_size);
        // 修改标题
        String title = getIntent().getStringExtra("actionbar_title");
        // A missing title becomes empty rather than null. For clean_type 1 to 5 the title is
        // replaced again by the type-specific string below, so this value only survives for other
        // types.
        if (title == null) {
            title = "";
        }
        setTitle(title);

        // 修改actionbar颜色
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#09b77c"));
        setActionBarBackground(gd);
        
        // 页面初始化
        String size = getIntent().getStringExtra("size");
        String runSize = getIntent().getStringExtra("runSize");
        String backSize = getIntent().getStringExtra("backSize");
        String unit = getIntent().getStringExtra("unit");
        // Defaults to false, so an intent without is_zero shows the size layout.
        boolean isZero = getIntent().getBooleanExtra("is_zero", false);
        // The default 0 matches none of the 1–5 branches below, so such a launch keeps the
        // layout's own image, captions and deep button.
        int cleanType = getIntent().getIntExtra("clean_type", 0);
        if (isZero) {
            zeroText.setVisibility(View.VISIBLE);
            //加速完成需要修改字样，而不是 零垃圾
            String zeroCacheTextString;
            // Only the two cache-clean types say "zero cache". Every other type, including 5 and
            // unknown values, gets the "already improved" wording.
            if (cleanType == 1
                    || cleanType == 2) {
                zeroCacheTextString = getString(R.string.text_zero_cache);
            } else {//加速完成
                zeroCacheTextString = getString(R.string.mobile_already_improve);
            }
            
            zeroText.setText(zeroCacheTextString);
            // With nothing cleaned, the size block is hidden so the message takes its place.
            cleanSizeLayout.setVisibility(View.GONE);
        } else {
            zeroText.setVisibility(View.GONE);
            cleanSizeLayout.setVisibility(View.VISIBLE);
        }
        // Missing extras fall back to "0.00" and "MB". For example, an intent with only
        // is_zero=false shows "0.00 MB" with both process lines hidden.
        if (size == null) {
            size = "0.00";
        }
        /**
         * 显示运行进程和后台进程释放大小
         */
        if(runSize==null){
        	runSize="0.00";
        }
        if (unit == null) {
            unit = "MB";
        }
        // Only the exact strings "0.00" and "0.0" count as zero and hide the line, so "0" or
        // "0.000" still get a text line.
        if (!runSize.equals("0.00") && !runSize.equals("0.0")) {
        	// The label, amount and unit are joined with no separator. For example, runSize "12.5"
        	// and unit "MB" append "12.5MB" to the running-process label.
        	foreSizeText.setText(getString(R.string.text_running_process)+runSize+unit);
        }else{
        	foreSizeText.setVisibility(View.GONE);
        }
        if(backSize==null){
        	backSize="0.00";
        }
        // Because a null backSize is first turned into "0.00", a launch without this extra always
        // hides the background line.
        if (!backSize.equals("0.00") && !backSize.equals("0.0")) {
        	backSizeText.setText(getString(R.string.text_back_process)+backSize+unit);
        }else{
        	backSizeText.setVisibility(View.GONE);
        }
        sizeText.setText(size);

        unitsText.setText(unit);

        // 完成按钮的监听器
        completeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click reads clean_type from the intent again instead of using the outer
                // variable. Any value outside 1–5 records no event but still navigates back.
                int cleanType = getIntent().getIntExtra("clean_type",
                        0);
                switch (cleanType) {
                case 1:
                    getAnalytics().trackEvent(CleanResult.this,
                            "result_click_rubbish_clean_done_btn");
                    break;
                case 2:
                    getAnalytics().trackEvent(CleanResult.this,
                            "result_click_deep_rubbish_clean_done_btn");
                    break;
                case 3:
                    getAnalytics().trackEvent(CleanResult.this,
                            "result_click_ram_accelerate_done_btn");
                    break;
                case 4:
                    getAnalytics().trackEvent(CleanResult.this,
                            "result_click_deep_ram_accelerate_done_btn");
                    break;
                case 5:
                    getAnalytics().trackEvent(CleanResult.this,
                            "result_click_privacy_clean_done_btn");
                    break;
                }
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(),
                        CleanAccelerateMainActivity.class);
                // With CLEAR_TOP, an existing CleanAccelerateMainActivity in the task is brought
                // forward and everything above it is dropped. finish() also removes this screen
                // when a new instance is created.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        // 判断根据启动的类型来显示不同的
        if (cleanType == 1) {
            setTitle(getString(R.string.text_cache_clean));
            cleanImage.setImageResource(R.drawable.cacheclean_besom);
            typeText.setText(getString(R.string.text_cache_clean_done));
            depthClearButton
                    .setText(getString(R.string.text_cache_clean_deepclean));
            // Only types 1 and 3 give the deep button a click handler. Types 2, 4 and 5 hide it,
            // and other types leave it without one.
            depthClearButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getAnalytics().trackEvent(CleanResult.this,
                            "rubbish_clean_result_click_deep_clean_btn");
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(),
                            DeepCleanActivity.class);
                    startActivity(intent);
                    // Finishing here means back from the deep clean screen does not return to this
                    // result.
                    finish();
                }
            });
            depthInfoText
                    .setText(getString(R.string.depth_clean_could_clean_more));
        } else if (cleanType == 2) {
            setTitle(getString(R.string.text_cache_clean_deepclean));
            cleanImage.setImageResource(R.drawable.cacheclean_besom);
            typeText.setText(getString(R.string.text_cache_clean_done));
            // Type 2 is already the deep clean, so no further deep step is offered.
            depthClearButton.setVisibility(View.GONE);
            depthInfoText.setVisibility(View.GONE);
        } else if (cleanType == 3) {
            setTitle(getString(R.string.ram_accelerate));
            // After a speed-up with a result, the size block made visible above is hidden again
            // and the improve block is shown in its place. On zero, the size block is already gone
            // and the improve block keeps its layout visibility.
            if (!isZero) {
                // 隐藏清理布局
                findViewById(R.id.ll_clean_size)
                        .setVisibility(View.GONE);
                // 显示提升优化布局
                findViewById(R.id.ll_clean_improve_size)
                        .setVisibility(View.VISIBLE);
            }
            
            cleanImage.setImageResource(R.drawable.ic_speed_rocket);
            typeText.setText(getString(R.string.text_release));
            depthClearButton.setText(getString(R.string.text_deep_improve));
            // Opens the deep speed-up screen and finishes this one, mirroring the type-1 handler.
            depthClearButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getAnalytics().trackEvent(CleanResult.this,
                            "rubbish_clean_result_click_deep_clean_btn");
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(),
                            SpeedDeepImproveActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            depthInfoText
                    .setText(getString(R.string.depth_improve_could_improve_more));
        } else if (cleanType == 4) {
            setTitle(getString(R.string.text_deep_improve));
            if (!isZero) {
                // 隐藏清理布局
                findViewById(R.id.ll_clean_size)
                        .setVisibility(View.GONE);
                // 显示提升优化布局
                findViewById(R.id.ll_clean_improve_size)
                        .setVisibility(View.VISIBLE);
            }
            cleanImage.setImageResource(R.drawable.ic_speed_rocket);
            typeText.setText(getString(R.string.text_release));
            // Type 4 is the deep speed-up itself, so no further deep step is offered.
            depthClearButton.setVisibility(View.GONE);
            depthInfoText.setVisibility(View.GONE);
        } else if (cleanType == 5) { 
            //隐私清理
            setTitle(getString(R.string.privacy_clean));
            cleanImage.setImageResource(R.drawable.cacheclean_besom);
            typeText.setText(getString(R.string.text_cache_clean_done));
            // Privacy clean reuses the cache-clean image and caption but offers no deep step.
            depthClearButton.setVisibility(View.GONE);
            depthInfoText.setVisibility(View.GONE);
        }
    }

}
