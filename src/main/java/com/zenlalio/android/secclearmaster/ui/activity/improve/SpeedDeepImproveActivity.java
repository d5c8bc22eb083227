/*
 * Reuses the memory speed-up screen with clean type 4 and appends each package's risk note from
 * RiskInfoDao to its list text.
 */
package com.zenlalio.android.secclearmaster.ui.activity.improve;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.bean.speed.RiskInfoBean;
import com.zenlalio.android.secclearmaster.data.dao.speed.RiskInfoDao;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * 深度加速：同内存加速，列出有风险信息的应用的说明，结果为类型 4
 */
public class SpeedDeepImproveActivity extends SpeedImproveActivity {

    // 包名 → 风险说明
    private HashMap<String, String> riskInfo;

    public SpeedDeepImproveActivity() {
        // Set in the constructor because the parent's onCreate reads cleanType to pick the layout
        // and title.
        cleanType = 4;
    }

    @Override
    protected String getItemText(String pkg) {
        // Loaded once, on the first item, which is built inside the parent's onCreate; duplicate
        // package rows keep the last detail read.
        if (riskInfo == null) {
            riskInfo = new HashMap<String, String>();
            try {
                for (RiskInfoBean bean : new RiskInfoDao(this).dao.queryForAll()) {
                    riskInfo.put(bean.getPkgNmae(), bean.getDetail());
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        String detail = riskInfo.get(pkg);
        // Packages with no detail, or an empty one, show only the name.
        if (detail == null || detail.equals("")) {
            return super.getItemText(pkg);
        }
        return super.getItemText(pkg) + "\n" + getString(R.string.text_deep_improve_risk_info) + detail;
    }
}
