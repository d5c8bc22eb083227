/*
 * About screen that shows the app version and a check-update shortcut. onCreate asks the
 * UpdateLogic to check with what 10002, and tapping the shortcut starts an update through the same
 * logic with what 10001; both results arrive at UpdateHandler. The handler reads msg.obj as a
 * Boolean new-version flag and msg.arg1 to tell a timeout (0) from no new version. It shows toasts
 * only for the user-started 10001, shows the new-version badge when one is found, and then
 * restores the shortcut's title and clickability.
 */
package com.zenlalio.android.secclearmaster.ui.activity.cleanaccelerate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.logic.update.UpdateLogic;
import com.zenlalio.android.secclearmaster.manager.UpdateManager;
import com.zenlalio.android.secclearmaster.ui.activity.TitleBarActivity;
import com.zenlalio.android.secclearmaster.ui.view.YLSecurityShortcut;
import com.zenlalio.android.secclearmaster.util.AppLog;
import com.zenlalio.android.secclearmaster.util.AppUtils;

public class SettingActivity extends TitleBarActivity {

    private YLSecurityShortcut updateShortcut;
    private TextView versionView;
    /**
     * Created with the activity on the main thread, so results posted to it update views on the UI
     * thread.
     */
    private Handler updateHandler = new UpdateHandler();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_accelerate_settting);
        // updateShortcut is assigned only in initViews, so the handler needs initViews to have run
        // before it handles a result.
        UpdateManager.getInstance().getLogic(this).check(this, updateHandler, 10002);
        setActionBarBackgroundRes(R.drawable.color_grade_00);
        setTitleRes(R.string.text_about);
        initViews();
    }

    private void initViews() {
        versionView = (TextView) findViewById(R.id.tv_version);
        versionView.setText(getVersionName(getApplicationContext()));
        updateShortcut = (YLSecurityShortcut) findViewById(R.id.check_update);
        updateShortcut.getTitleText().setText(getString(R.string.text_check_update));
        updateShortcut.getTitleText().setGravity(Gravity.CENTER_VERTICAL);
        updateShortcut.getAbstractText().setVisibility(View.GONE);
        updateShortcut.setBackgroundColor(Color.parseColor("#ffffff"));
        updateShortcut.getRightImage().setImageResource(R.drawable.list_arron_right);
        updateShortcut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppLog.d("check update onClick");
                updateShortcut.getTitleText().setText(getString(R.string.text_checking_update));
                // Blocks repeated taps while a check is pending; the handler makes the shortcut
                // clickable again once any 10001 or 10002 result arrives.
                updateShortcut.setClickable(false);
                UpdateLogic updateLogic = UpdateManager.getInstance().getLogic(getApplicationContext());
                updateLogic.startUpdate(getApplicationContext(), updateHandler, 10001);
            }
        });
        // A caller that already knows of a new version can pass this extra to show the badge
        // without waiting for the check.
        boolean hasNewVersion = getIntent().getBooleanExtra("hasNewVersion", false);
        if (hasNewVersion) {
            updateShortcut.getExtraImage().setVisibility(View.VISIBLE);
            updateShortcut.getExtraImage().setImageResource(R.drawable.ic_side_new);
        }
    }

    /**
     * If the package cannot be found, the clean_accelerate_beta string is shown instead of a
     * version name.
     */
    private String getVersionName(Context context) {
        String versionName;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = context.getString(R.string.clean_accelerate_beta);
        }
        return versionName;
    }

    class UpdateHandler extends Handler {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10001:
                case 10002:
                    // Without a network, only the user-started 10001 shows a toast; the badge is
                    // left as it is.
                    if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
                        AppLog.d("no network");
                        if (msg.what == 10001) {
                            Toast.makeText(getBaseContext(), getString(R.string.toast_check_apn), Toast.LENGTH_LONG)
                                    .show();
                        }
                    } else if (null != msg.obj && !((Boolean) msg.obj)) {
                        if (msg.what == 10001) {
                            // arg1 0 is reported as a timeout; any other arg1 with a false flag
                            // means no newer version.
                            if (msg.arg1 == 0) {
                                AppLog.d("time out");
                                Toast.makeText(getBaseContext(), getString(R.string.toast_connect_time_out),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                AppLog.d("no newversion");
                                Toast.makeText(getBaseContext(), getString(R.string.toast_no_new_version),
                                        Toast.LENGTH_LONG).show();
                            }

                        }
                    } else {
                        AppLog.d("has newversion");
                        updateShortcut.getExtraImage().setVisibility(View.VISIBLE);
                        updateShortcut.getExtraImage().setImageResource(R.drawable.ic_side_new);
                    }
                    // Reached for both whats after any branch, replacing the "checking" label set
                    // in the click listener.
                    updateShortcut.getTitleText().setText(getString(R.string.text_check_update));
                    updateShortcut.setClickable(true);
                    break;
                default:
                    break;
            }
        }
    }
}
