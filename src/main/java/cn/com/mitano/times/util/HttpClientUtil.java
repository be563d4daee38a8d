/*
 * Opens a GET through open, with ten-second connect and read timeouts, and rejects any status
 * other than 200. It then copies the body either into memory as a String or into a file opened by
 * BuildFile.getOutputStream. Streams are closed in finally blocks, in the reverse order of
 * opening.
 */
package cn.com.mitano.times.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET helpers.
 */
public class HttpClientUtil {

	/**
	 * The body of a page, read in the given encoding (UTF-8 when null). Throws when the page can't
	 * be had.
	 */
	public static String httpReader(String url, String encoding) throws IOException {
		InputStream in = open(url);
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(in, body);
			// ByteArrayOutputStream.toString decodes the whole buffer at once. A multibyte
			// character split across two 8192-byte reads therefore still comes out whole.
			return body.toString(encoding == null ? "utf-8" : encoding);
		} finally {
			in.close();
		}
	}

	/**
	 * Saves the body of url as path + fname. Returns false, leaving no file, when it can't be had.
	 */
	public static boolean copyFile(String url, String path, String fname) {
		try {
			InputStream in = open(url);
			try {
				OutputStream out = BuildFile.getOutputStream(path, fname);
				try {
					copy(in, out);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// Removes a partly written file, so a failed download leaves nothing behind. The
			// delete result is ignored because the file never exists when open itself failed.
			new File(path, fname).delete();
			return false;
		}
	}

	private static InputStream open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		int code = conn.getResponseCode();
		// Every status other than 200 throws, including 204 and 304, so an error page is never
		// read as content.
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException(url + ": HTTP " + code);
		}
		return conn.getInputStream();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 8192-byte chunks until read returns -1. Both streams stay open for the caller
		// to close.
		byte[] b = new byte[8192];
		int len;
		while ((len = in.read(b)) != -1) {
			out.write(b, 0, len);
		}
	}
}
