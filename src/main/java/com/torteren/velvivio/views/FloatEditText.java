/*
 * Keeps at most one decimal point: after an edit with several, the text up to and including the
 * first is kept, later points are removed and the cursor moves to the end, so "1.2.3" becomes
 * "1.23".
 */
package com.torteren.velvivio.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class FloatEditText extends EditText {

	String noDouble = ".";
	boolean isOwnEdit = false;

	public FloatEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isOwnEdit) {
					isOwnEdit = false;
					return;
				}

				int index1 = s.toString().indexOf(noDouble);
				if (index1 >= 0) {
					int index2 = s.toString().lastIndexOf(noDouble);
					if (index1 != index2) {
						// 存在超过1个小数点

						String str2 = s.toString().substring(index1 + 1, s.toString().length());

						String newstr = s.toString().substring(0, index1 + 1);

						newstr += str2.replace(noDouble, "");

						// This setText fires the watcher again, which now finds a single point and
						// leaves the text alone.
						FloatEditText.this.setText(newstr);

						FloatEditText.this.setSelection(newstr.length());

					}

				}
			}
		});
	}

}
