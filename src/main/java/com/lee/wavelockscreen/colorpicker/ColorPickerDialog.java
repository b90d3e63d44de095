package com.lee.wavelockscreen.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.lee.wavelockscreen.R;

/**
 * Dialog that shows the old colour beside the one being picked; pressing the new colour hands it
 * to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private int mColor;
	private OnColorChangedListener mListener;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		mColor = initialColor;
		setTitle(R.string.dialog_color_picker);
		setContentView(R.layout.dialog_color_picker);
		findViewById(R.id.old_color_panel).setBackgroundColor(initialColor);
		final View newColorPanel = findViewById(R.id.new_color_panel);
		newColorPanel.setBackgroundColor(initialColor);

		// The picking view reports the colour under the finger while the user drags.
		((ColorPickerView) findViewById(R.id.color_picker_view)).setOnColorChangedListener(new OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				mColor = color;
				newColorPanel.setBackgroundColor(color);
			}
		});
		newColorPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onColorChanged(mColor);
				dismiss();
			}
		});
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}
}
