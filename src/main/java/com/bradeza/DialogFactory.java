package com.bradeza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

final class DialogFactory {
	/**
	 * Dialog 0: the app's name with an OK button.
	 */
	static Dialog create(Activity activity) {
		return new AlertDialog.Builder(activity)
				.setTitle(ActivityHelper.getAppName(activity, 0))
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
