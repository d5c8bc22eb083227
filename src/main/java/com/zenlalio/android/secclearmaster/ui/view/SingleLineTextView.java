/*
 * A compound row, inflated from single_line_text_view, that shows a name label, an editable value
 * and a unit label. The three views are exposed as public fields and set through small helpers.
 * Only the attribute constructor inflates the layout and looks up the views. An instance built
 * with a Context alone has null fields, so the helpers need an instance created from XML.
 */
package com.zenlalio.android.secclearmaster.ui.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlalio.android.secclearmaster.R;

public class SingleLineTextView extends LinearLayout {

    public TextView nameView;
    public TextView unitView;
    public EditText editView;

    public SingleLineTextView(Context context) {
        super(context);
    }

    public SingleLineTextView(Context context , AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.single_line_text_view, this, true);
        nameView = (TextView) findViewById(R.id.singleline_tv1);
        unitView = (TextView) findViewById(R.id.singleline_tv2);
        editView = (EditText) findViewById(R.id.singleline_et);
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setTextViewName(int id){
        nameView.setText(id);
    }

    public void setTextViewUnit(int id){
        unitView.setText(id);
    }

    public void setEditView(String num){
        editView.setText(num);
    }	

	public void setEditViewMaxLength(int max) {
		//限制输入框的最大输入长度
		InputFilter[] filters = new InputFilter[1];
		// Replaces any filters already on the field with this single length filter. For example,
		// max 4 stops input after four characters.
		filters[0] = new InputFilter.LengthFilter(max);
		editView.setFilters(filters);
	}

}
