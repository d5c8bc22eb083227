/*
 * Opens the given file, passes the stream to HeadInfoParser.parse and returns what it yields. A
 * null or missing file, or any exception while opening or parsing, gives null instead. The stream
 * is closed in finally whether parsing succeeds or fails.
 */
package com.zenlalio.android.secclearmaster.ui.activity.romanalyst;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
* 该类暂时为读取文件头部表头的相关信息
*/
public class HeadInfoReader {
	
	private static final String TAG = "FBR.CipherUtil";
	
	public static HeadInfo readHeadInfo( final File encryFile){
		HeadInfo info = null;
		if (encryFile != null && encryFile.exists()) {
			FileInputStream fIn = null;
			try {
				fIn = new FileInputStream(encryFile);
				info = HeadInfoParser.parse(fIn);
				Log.d(TAG, "get info success!!!");
			} catch (Exception e) {
				info = null;
				Log.e(TAG, "get info fail.file name:"+ encryFile.getPath());
			} finally {
				if (fIn != null) {
					try {
						fIn.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
		return info;
	}

}
