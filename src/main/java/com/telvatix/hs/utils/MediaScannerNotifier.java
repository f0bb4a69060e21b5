/*
 * Asks the media scanner to index one file: the constructor connects, the connected callback scans
 * the file, and the completion callback disconnects, so each instance handles a single scan.
 */
package com.telvatix.hs.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScannerNotifier implements
		MediaScannerConnection.MediaScannerConnectionClient {
	private MediaScannerConnection mCon;
	private String file;

	public MediaScannerNotifier(Context context, String file) {
		this.file = file;
		mCon = new MediaScannerConnection(context, this);
		mCon.connect();
	}

	public void onMediaScannerConnected() {
		mCon.scanFile(file, null);
	}

	public void onScanCompleted(String path, Uri uri) {
		mCon.disconnect();
	}
}
