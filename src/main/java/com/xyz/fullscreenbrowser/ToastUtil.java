/*
 * Shows a short toast with the given text in the given context.
 */
package com.xyz.fullscreenbrowser;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text,
				Toast.LENGTH_SHORT).show();
	}
}
