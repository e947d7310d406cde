package com.lorlelin.mokkouyou.android.retranslate.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast を一元管理するユーティリティ。
 * A new message cancels the one still showing, instead of queueing behind it.
 */
public class ToastMaster {

	/** 最後に作成した Toast */
	private static Toast sToast;

	public static Toast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getText(resId), duration);
	}

	public static Toast makeText(Context context, CharSequence text, int duration) {
		// Null only before the first call, so the first toast cancels nothing.
		if (sToast != null) {
			sToast.cancel();
		}
		// Only the newest toast is kept; older ones are no longer reachable from here.
		sToast = Toast.makeText(context, text, duration);
		return sToast;
	}
}
