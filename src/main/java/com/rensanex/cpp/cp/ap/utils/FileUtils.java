/*
 * Reads and writes files as UTF-8 text or raw bytes, decodes and saves bitmaps, and deletes files
 * or directory trees. Cache files live under SDUtils.getPackagePath with names from getImageName,
 * which FileDownoladHelper uses too, so both agree on where a cached image lives. writeFile
 * creates missing parent directories before writing.
 */
package com.rensanex.cpp.cp.ap.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rensanex.cpp.cp.ap.ui.SDUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 文件读写。缓存文件都在 SDUtils.getPackagePath(目录) 下，文件名由 getImageName 给出。
 */
public class FileUtils {

	/** 应用在外部存储上的目录，以 "/" 结尾 */
	public static String SDPath = SDUtils.getExtPath() + "/";

	/** 地址对应的缓存文件名：最后一段，去掉空白 */
	public static String getImageName(String url) {
		// E.g. "img/my pic.png" becomes "mypic.png".
		return Format.replaceBlank(Format.getFileName(url));
	}

	public static String readFromFile(String path) throws IOException {
		return readTextFile(new File(path));
	}

	public static String readTextFile(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			// The buffer is sized from the file length, and the loop handles reads that return
			// fewer bytes than asked.
			byte[] data = new byte[(int) file.length()];
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				// If the file is shorter than its reported length, reading stops and only the n
				// bytes read are decoded.
				if (r < 0) {
					break;
				}
				n += r;
			}
			return new String(data, 0, n, StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	public static void writeTextFile(File file, String text) throws IOException {
		writeFile(file, text.getBytes(StandardCharsets.UTF_8));
	}

	/** 写文件，先建好上级目录 */
	public static void writeFile(File file, byte[] data) throws IOException {
		File dir = file.getParentFile();
		// FileOutputStream fails when the parent directory is missing, so it is created first.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/** 文件不存在或不是图片时返回 null */
	public static Bitmap getBitmapFromFile(String path) {
		return path == null ? null : BitmapFactory.decodeFile(path);
	}

	/**
	 * 把图片存到 SDUtils.getPackagePath(dir) + name（.png 存 PNG，否则 JPEG）
	 * @return 文件路径；失败时为 null
	 */
	public static String setBitmapToFile(String dir, String name, Bitmap bitmap) {
		String path = SDUtils.getPackagePath(dir) + name;
		return MediaHelper.savePic(bitmap, path) ? path : null;
	}

	/** 删除文件或整个目录 */
	public static void deleteFile(String path) {
		delete(new File(path));
	}

	/**
	 * Children are deleted first, because a directory can only be removed once empty; listFiles
	 * returns null for a plain file, which ends the recursion.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}
}
