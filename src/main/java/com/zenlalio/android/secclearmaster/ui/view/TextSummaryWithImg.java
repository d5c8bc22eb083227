/*
 * A reusable row, inflated from textsummarywithimage, with a title, a summary and an icon, each
 * set through thin wrappers over the inner views. Only the attribute constructor inflates the
 * layout and fills the fields. An instance built with a Context alone leaves them null, so every
 * setter needs an instance created from XML.
 */
package com.zenlalio.android.secclearmaster.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlalio.android.secclearmaster.R;

/**
 * 可复用的具备标题摘要图标三个部分的组件
 *
 */
public class TextSummaryWithImg extends LinearLayout {

    public TextView titleView;
    public TextView summaryView;
    public ImageView arrowView;
    private LinearLayout lineLayout;

    public TextSummaryWithImg(Context context) {
        super(context);
    }

    public TextSummaryWithImg(Context context , AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.textsummarywithimage, this, true);
        lineLayout = (LinearLayout) findViewById(R.id.line_layout);
        titleView = (TextView) findViewById(R.id.title);
        summaryView = (TextView) findViewById(R.id.summary);
        arrowView = (ImageView) findViewById(R.id.arrow);
    }

    /**
     * Takes a string resource id; the String overload below sets literal text.
     */
    public void setTitleTextView(int id){
        titleView.setText(id);
    }
    
    /**
     * 设置标题
     * @param str
     */
    public void setTitleTextView(String str){
    	titleView.setText(str);
    }
    
    /**
     * 设置summary
     * @param str
     */
    public void setSummaryTextView(String str){
    	summaryView.setText(str);
    }
    
    
    public void setImageResource(int id){
        arrowView.setImageResource(id);
    }
    
    
    /**
     * The listener goes on the inner line_layout rather than on this view, so taps register only
     * within the area that child covers.
     */
    public void setClickListener(View.OnClickListener listener){
    	lineLayout.setOnClickListener(listener);
    }
}
