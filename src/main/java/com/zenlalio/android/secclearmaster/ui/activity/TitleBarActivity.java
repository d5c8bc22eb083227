package com.zenlalio.android.secclearmaster.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.logic.analytics.Analytics;
import com.zenlalio.android.secclearmaster.manager.AppComponents;

/**
 * Base screen that swaps the stock ActionBar title for a custom view with a back arrow and a text
 * title, and ties analytics into the lifecycle.
 */
public class TitleBarActivity extends Activity {
    private ActionBar actionBar;
    private TextView titleView;
    public Analytics analytics = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Analytics must be assigned here, because onResume and onPause call into it with no null
        // check.
        setAnalytics(AppComponents.getInstance().getAnalytics());
        getAnalytics().setEnabled(true);
        getAnalytics().init(this);
        initActionBar(getActionBar());
    }

    @Override
    public void onResume() {
        super.onResume();
        getAnalytics().onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        getAnalytics().onPause(this);
    }

    @Override
    public void finish() {
        super.finish();

    }

    /**
     * Change the title of ActionBar to a new one.
     *
     * @param charSequence new title.
     */
    public void setActionBarTitle(CharSequence charSequence) {
        // Does nothing when the window has no ActionBar, or before onCreate has run initActionBar.
        // Subclasses must call it after super.onCreate.
        if (null != actionBar && null != titleView) {
            titleView.setText(charSequence);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // setTitle() reaches the custom title view too.
        setActionBarTitle(title);
    }

    /**
     * Change the title of ActionBar to a new one.
     *
     * @param resid resources id for a new title.
     */
    public void setTitleRes(int resid) {
        if (null != actionBar && null != titleView) {
            titleView.setText(getResources().getString(resid));
        }
    }

    /**
     * Change the background of ActionBar to a new one.
     *
     * @param drawable a new drawable resource
     */
    public void setActionBarBackground(Drawable drawable) {
        if (null != actionBar) {
            actionBar.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Change the background of ActionBar to a new one.
     *
     * @param resid resources id for a new background.
     */
    public void setActionBarBackgroundRes(int resid) {
        if (null != actionBar) {
            actionBar.setBackgroundDrawable(getResources().getDrawable(resid));
        }
    }

    private void initActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
        if (null != actionBar) {
            // Hide the home icon and the built-in title so that only the custom view shows.
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            View customView = LayoutInflater.from(this).inflate(R.layout.security_actionbar_custom, null);
            titleView = (TextView) customView.findViewById(R.id.security_actionbar_textview);
            ImageView mBack = (ImageView) customView.findViewById(R.id.security_actionbar_back);
            mBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The back arrow follows the same path as the hardware back key.
                    onBackPressed();

                }
            });

            actionBar.setCustomView(customView);

        }
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public void setAnalytics(Analytics mAnalytics) {
        this.analytics = mAnalytics;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
