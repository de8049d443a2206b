/*
 * Shows or hides the soft keyboard for a view through the system InputMethodManager.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelvabex.cloud.mobile.util.LogUtils;

public class KeyboardUtils {
	
	/**
	 * 隐藏软键盘
	 */
	public static void hideKeyboard(View view) {
		// A null view or a missing service raises NullPointerException, which is logged instead of
		// thrown.
		try {
			InputMethodManager imm = (InputMethodManager) view.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (NullPointerException e) {
			LogUtils.e(e.getMessage());
		}

	}

	/**
	 * 显示软键盘
	 */
	public static void showKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Focus is requested first because showSoftInput acts on the view that holds input
			// focus.
			view.requestFocus();
			imm.showSoftInput(view, 0);
		}
	}

	
}
