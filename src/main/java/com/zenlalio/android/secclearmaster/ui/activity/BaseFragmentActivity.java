/*
 * Base for fragment activities: onCreate fetches the Analytics object from AppComponents, enables
 * it and initialises it with this activity, and onResume and onPause pass each lifecycle change to
 * it. Subclasses must call super.onCreate first, because analytics stays null until then.
 */
package com.zenlalio.android.secclearmaster.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zenlalio.android.secclearmaster.logic.analytics.Analytics;
import com.zenlalio.android.secclearmaster.manager.AppComponents;

public class BaseFragmentActivity extends FragmentActivity {
    protected Analytics analytics = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = AppComponents.getInstance().getAnalytics();
        analytics.setEnabled(true);
        analytics.init(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        analytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        analytics.onPause(this);
    }
}
