/*
 * Small java.io and nio helpers over slash-joined path strings. They read a whole file, write a
 * file with its folders created, delete and size a file or folder recursively, and list a folder's
 * plain files by age. buildFile and HttpClientUtil.copyFile both open their target through
 * getOutputStream, so folder creation happens in one place. Write and delete failures surface as
 * IOException. fileRead prints the error and returns null, and the size and listing helpers treat
 * a missing or unreadable folder as empty.
 */
package cn.com.mitano.times.util;

import cn.com.mitano.times.model.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * File helpers. Paths are folder names ending in '/' with a file name appended.
 */
public class BuildFile {

	/**
	 * The file's whole text in the given encoding, or null when it can't be read.
	 */
	public static String fileRead(String path, String encoding) {
		try {
			// Reads every byte into memory first, then decodes them all at once in the named
			// charset.
			return new String(Files.readAllBytes(new File(path).toPath()), Charset.forName(encoding));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes content as UTF-8 to path + fname, replacing the file and creating missing folders.
	 */
	public static void buildFile(String content, String path, String fname) throws IOException {
		// The stream is opened before the try, so close only ever runs on a stream that exists; a
		// failed open throws straight to the caller.
		OutputStream out = getOutputStream(path, fname);
		try {
			out.write(content.getBytes("utf-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * A new stream on path + fname; missing folders are created.
	 */
	public static OutputStream getOutputStream(String path, String fname) throws IOException {
		File folder = new File(path);
		// mkdirs also creates missing parents. Checking exists first matters because mkdirs
		// returns false for a folder that is already there, which would otherwise count as a
		// failure.
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("cannot create " + path);
		}
		// FileOutputStream truncates an existing file, so any old content is replaced rather than
		// appended to.
		return new FileOutputStream(new File(folder, fname));
	}

	/**
	 * Deletes a file, or a folder with all it holds. A missing path is left alone.
	 */
	public static void delFile(String path) throws IOException {
		File f = new File(path);
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		// Children are deleted first because File.delete cannot remove a folder that still holds
		// entries.
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				delFile(child.getPath());
			}
		}
		// The exists check lets a path that was never there pass without error.
		if (f.exists() && !f.delete()) {
			throw new IOException("cannot delete " + path);
		}
	}

	/**
	 * Bytes held by a file, or by a folder and everything below it; 0 when it is missing.
	 */
	public static long getFileSize(File f) {
		// A null result means a plain file or a missing path. File.length returns 0 for a missing
		// one, so the sum stays correct for missing entries.
		File[] children = f.listFiles();
		if (children == null) {
			return f.length();
		}
		long size = 0;
		for (File child : children) {
			size += getFileSize(child);
		}
		return size;
	}

	/**
	 * The files directly in a folder, oldest first; empty when the folder is missing.
	 */
	public static List<FileInfo> getChildFile(String path) {
		List<FileInfo> result = new ArrayList<FileInfo>();
		File[] children = new File(path).listFiles();
		if (children == null) {
			return result;
		}
		// Sorts ascending by modification time, so the oldest file comes first and a caller
		// trimming the folder can drop entries from the front.
		Arrays.sort(children, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (File child : children) {
			// Sub-folders are skipped, so nothing below them is listed.
			if (child.isFile()) {
				FileInfo info = new FileInfo();
				info.setName(child.getName());
				info.setSize(child.length());
				result.add(info);
			}
		}
		return result;
	}

	public static boolean checkFile(String path) {
		return new File(path).exists();
	}
}
