/*
 * Static helpers for the app's photo and video folders on external storage. Folder contents are
 * listed newest first, optionally filtered by extension and by a seven-day age window. The class
 * also reads a video's duration and frame size, formats durations as mm:ss, and writes bitmaps as
 * JPEG files. Each listing method rebuilds its own static list on every call and returns it; a
 * missing folder is created and gives an empty list. getVideoDuration writes the frame size into
 * the static width and height fields as a side effect. savePicture names each file with a
 * millisecond timestamp and writes it into snapshot_path through write_bitmap.
 */
package com.telvatix.hs.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileManageSys {

	/**
	 * Frame height from the last getVideoDuration call; 0 when the file could not be opened.
	 */
	public static int height;


	public static int width;

	/**
	 * A 17-digit timestamp used as the file name; one shared formatter serves every save.
	 */
	public static SimpleDateFormat y_sformat = new SimpleDateFormat(
			"yyyyMMddHHmmssSSS");
	/**
	 * Last timestamp used by savePicture, so two saves in the same millisecond can be told apart.
	 */
	private static String last_time = null;

	private static ArrayList<String> phone_Photos;

	private static ArrayList<String> phone_Videos;

	private static ArrayList<String> compotion_Video;

	private static ArrayList<String> latest_Videos;

	private static ArrayList<String> latest_Photos;
	/**
	 * Every entry is returned, directories included, with no extension filter.
	 */
	public static List<String> getPhone_Photos(String i_path) {
		phone_Photos = new ArrayList<String>();
		File file = new File(i_path);
		// 如果文件不存在就创建
		if (!file.exists()) {
			file.mkdirs();
			return phone_Photos;
		}
		// listFiles returns null when the path is not a directory or cannot be read.
		File[] files = file.listFiles();
		if (files == null) {
			return phone_Photos;
		}
		// The comparator returns only the sign of f2 - f1, which sorts newest first. Casting the
		// long difference to int could overflow and flip the order.
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File f1, File f2) {
				long diff = f2.lastModified() - f1.lastModified();
				if (diff > 0)
					return 1;
				else if (diff == 0)
					return 0;
				else
					return -1;
			}

		});
		for (int i = 0; i < files.length; i++) {
			phone_Photos.add(files[i].getAbsolutePath());
		}

		return phone_Photos;

	}

	/**
	 * Keeps regular files ending in ".mp4" (case-sensitive) that were modified within the last
	 * seven days.
	 */
	public static List<String> getLatestSevenDayVideos(String i_path) {
		latest_Videos = new ArrayList<String>();
		File file = new File(i_path);
		// 如果文件不存在就创建
		if (!file.exists()) {
			file.mkdirs();
			return latest_Videos;
		}
		File[] files = file.listFiles();
		if (files == null) {
			return latest_Videos;
		}
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File f1, File f2) {
				long diff = f2.lastModified() - f1.lastModified();
				if (diff > 0)
					return 1;
				else if (diff == 0)
					return 0;
				else
					return -1;
			}

		});
		Long time = System.currentTimeMillis();
		for (int i = 0; i < files.length; i++) {
			// A file stamped in the future gives a negative difference, so it is always kept.
			if (time - files[i].lastModified() <= day) {
				if (!files[i].isFile()) {
					continue;
				}
				String filename = files[i].getAbsolutePath();

				if (filename.endsWith(".mp4")) {
					latest_Videos.add(filename);
				}
			}
		}

		return latest_Videos;

	}

	/**
	 * Same age and file checks as the video list, but keeps only names ending in ".jpg".
	 */
	public static List<String> getLatestSevenDayPhotos(String i_path) {
		latest_Photos = new ArrayList<String>();
		File file = new File(i_path);
		// 如果文件不存在就创建
		if (!file.exists()) {
			file.mkdirs();
			return latest_Photos;
		}
		File[] files = file.listFiles();
		if (files == null) {
			return latest_Photos;
		}
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File f1, File f2) {
				long diff = f2.lastModified() - f1.lastModified();
				if (diff > 0)
					return 1;
				else if (diff == 0)
					return 0;
				else
					return -1;
			}

		});
		Long time = System.currentTimeMillis();
		for (int i = 0; i < files.length; i++) {
			if (time - files[i].lastModified() <= day) {
				if (!files[i].isFile()) {
					continue;
				}
				String filename = files[i].getAbsolutePath();
				Log.e(" filename","filename "+filename);
				if (filename.endsWith(".jpg") ){
					latest_Photos.add(filename);
				}
			}
		}

		return latest_Photos;

	}

	/**
	 * No age limit; both ".mp4" and ".avi" files are kept.
	 */
	public static List<String> getPhone_Videos(String i_path) {
		phone_Videos = new ArrayList<String>();
		File file = new File(i_path);
		// 如果文件不存在就创建
		if (!file.exists()) {
			file.mkdirs();
			return phone_Videos;
		}
		File[] files = file.listFiles();
		if (files == null) {
			return phone_Videos;
		}
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File f1, File f2) {
				long diff = f2.lastModified() - f1.lastModified();
				if (diff > 0)
					return 1;
				else if (diff == 0)
					return 0;
				else
					return -1;
			}

		});
		for (int i = 0; i < files.length; i++) {
			if (!files[i].isFile()) {
				continue;
			}
			String filename = files[i].getAbsolutePath();

			if (filename.endsWith(".mp4") || filename.endsWith(".avi")) {
				phone_Videos.add(filename);
			}
		}

		return phone_Videos;

	}

	// 照片和录像的存放位置
	public static final String DCIM_PATH = "/TheramlTelescope/TheramlTelescope_PHOTO/";
	public static final String VIDEO_PATH = "/TheramlTelescope/TheramlTelescope_VIDEO/";
	/**
	 * Both paths are computed once, when the class loads, and end with a separator, so file names
	 * can be appended directly.
	 */
	public static String snapshot_path = Environment
			.getExternalStorageDirectory().getAbsolutePath() + DCIM_PATH;

	public static String record_path = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + VIDEO_PATH;

	/**
	 * Seven days in milliseconds is 604,800,000, which still fits in an int (maximum
	 * 2,147,483,647).
	 */
	private static int day = 1000 * 60 * 60 * 24 * 7;

	/**
	 * No age limit; only ".mp4" files are kept.
	 */
	public static List<String> getComposition_Videos(String i_path) {
		compotion_Video = new ArrayList<String>();
		File file = new File(i_path);
		// 如果文件不存在就创建
		if (!file.exists()) {
			file.mkdirs();
			return compotion_Video;
		}
		File[] files = file.listFiles();
		if (files == null) {
			return compotion_Video;
		}
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File f1, File f2) {
				long diff = f2.lastModified() - f1.lastModified();
				if (diff > 0)
					return 1;
				else if (diff == 0)
					return 0;
				else
					return -1;
			}

		});
		for (int i = 0; i < files.length; i++) {
			if (!files[i].isFile()) {
				continue;
			}
			String filename = files[i].getAbsolutePath();

			if (filename.endsWith(".mp4" )) {
				compotion_Video.add(filename);
			}
		}

		return compotion_Video;

	}



	@SuppressWarnings("deprecation")
	public static long getVideoDuration(Context context, String uriStr)
	{
		try
		{
			// MediaPlayer.create returns null when the file cannot be opened; then the duration,
			// width and height all become 0.
			MediaPlayer mp = MediaPlayer.create(context, Uri.fromFile(new File(uriStr)));
			long duration = (mp == null) ? 0 : mp.getDuration();
			width = (mp == null) ? 0 : mp.getVideoWidth();
			height = (mp == null) ? 0 : mp.getVideoHeight();
			if (mp != null) mp.release();

			return duration;
		} catch (Exception e)
		{
			// An exception thrown before the assignments leaves width and height at their earlier
			// values, and 0 is returned.
			Log.e("", "getVideoDuration: " + e.getMessage());
		}

		return 0;
	}

	/**
	 * Milliseconds are rounded to whole seconds first. For example, 59,500 ms rounds to 60 s and
	 * gives "01:00", and 125,400 ms gives 125 s, "02:05". Minutes are not capped: 6,000,000 ms
	 * gives "100:00".
	 */
	public static String durationLongToString(long duration)
	{
		long seconds = Math.round(duration / 1000.0); // 先四舍五入到秒，59.5 秒进到下一分钟
		// 获取多少分钟
		long minute = seconds / 60;
		// 获取多少秒
		long second = seconds % 60;

		String durationStr = "";
		if (minute < 10)
		{
			durationStr += "0";
		}
		durationStr += minute + ":";

		if (second < 10)
		{
			durationStr += "0";
		}
		durationStr += second;

		return durationStr;
	}


	public static String get_snapshot_path() {
		return snapshot_path;
	}

	public static String get_record_path() {
		return record_path;
	}

	// 保存图片到设置好路径
	public static boolean savePicture(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			System.out.println("-----bitmap null -----------");
			return false;
		}
		Date date = new Date();
		String time = y_sformat.format(date);
		// A second save in the same millisecond gets "1" appended. last_time keeps the plain
		// stamp, not the suffixed name.
		if (time.equals(last_time)) {
			time += "1";

		} else {
			last_time = time;
		}

		return write_bitmap(snapshot_path, context, bitmap, time + ".jpg");
	}



	/**
	 * i_path must end with a separator because the file name is appended to it directly. The
	 * method returns the result of compress, and flush or close errors are only printed. The media
	 * scanner is notified even when compression failed.
	 */
	public static boolean write_bitmap(String i_path, Context context,
			Bitmap bitmap, String filename) {

		File sdFileDir = new File(i_path);
		if (!sdFileDir.exists()) {
			sdFileDir.mkdirs();
		}
		File sdFile = new File(i_path + filename);

		try {
			// A failure here is ignored, because FileOutputStream creates or truncates the file
			// itself.
			sdFile.createNewFile();
		} catch (IOException e) {

		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(sdFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		boolean result = false;
		try {
			/* 採JPEG壓縮格式 壓縮file */
			result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		new MediaScannerNotifier(context, i_path + filename);

		return result;

	}

	/**
	 * Like write_bitmap, but it does not create the folder and reports nothing. A null bitmap
	 * makes compress throw, which the catch below only prints.
	 */
	public static void write_cover(String i_path, Context context,
			Bitmap bitmap, String filename) {

		File sdFile = new File(i_path + filename);
		System.out.println("------------save: " + sdFile.getPath());
		try {
			sdFile.createNewFile();
		} catch (IOException e) {

		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(sdFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}

		try {
			/* 採JPEG壓縮格式 壓縮file */
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
