/*
 * Copies a string to the system clipboard as plain text and reads it back, keeping the
 * ClipboardManager in a static field so reads only work after a copy has run in this process;
 * every miss returns the string "null".
 */
package com.test;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

public class ClipboardTools {
	public static ClipboardManager clipboard = null;
	public void copyTextToClipboard(Context context, String text) throws Exception {
		// Gives a calling thread that has no Looper one before the clipboard service is fetched.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("data", text);
		clipboard.setPrimaryClip(clip);	
	}
	public String getTextFromClipboard() {
		if (clipboard == null) {
			return "null";
		}
		if (!clipboard.hasPrimaryClip()) {
			return "null";
		} else if (!(clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))) {
		} else {
			ClipData cd = clipboard.getPrimaryClip();
			ClipData.Item item = cd.getItemAt(0);
			return item.getText().toString();
		}
		return "null";
	}
}
