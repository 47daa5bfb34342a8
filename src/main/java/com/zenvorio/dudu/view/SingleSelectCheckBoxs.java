package com.zenvorio.dudu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A row of choices of which at most one is chosen; the listener gets the chosen index, or null
 * when the chosen one is taken back.
 */
public class SingleSelectCheckBoxs extends LinearLayout {

	public interface OnSelectListener {
		void onSelect(Object position);
	}

	private OnSelectListener mListener;

	public SingleSelectCheckBoxs(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mListener = listener;
	}

	public void setData(List<String> data) {
		removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			final int index = i;
			CheckBox box = new CheckBox(getContext());
			box.setText(data.get(i));
			box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(index, ((CheckBox) v).isChecked());
				}
			});
			addView(box);
		}
	}

	private void select(int index, boolean checked) {
		for (int i = 0; i < getChildCount(); i++) {
			((CheckBox) getChildAt(i)).setChecked(checked && i == index);
		}
		if (mListener != null) {
			mListener.onSelect(checked ? Integer.valueOf(index) : null);
		}
	}
}
