/*
 * Wraps two weibo4android calls and turns a WeiboException into a message for the user or a 0
 * result, so that the exception never reaches the caller.
 */
package cn.com.mitano.times.util;

import java.util.Map;

import weibo4android.Weibo;
import weibo4android.WeiboException;

/**
 * Posts to Weibo through the client.
 */
public class WeiboUtil {

	/**
	 * Posts text with the client's token; returns the sentence shown to the user.
	 */
	public String uploadMsg(Weibo weibo, String text) {
		try {
			weibo.updateStatus(text);
			// Returns fixed Chinese success and failure sentences; the failure sentence ends with
			// the exception's message.
			return "微博发送成功";
		} catch (WeiboException e) {
			e.printStackTrace();
			return "微博发送失败：" + e.getMessage();
		}
	}

	/**
	 * Posts params' "status" with a JPEG picture for a user name and password.
	 * @param fileName the picture's file name, or null for a default one
	 * @return 1 posted, 0 failed
	 */
	public int uploadPic(Map<String, String> params, String user, String password, byte[] jpeg,
			String fileName) {
		try {
			// Builds a new client for every call from the user name and password. Only the
			// "status" key of params is read, and a missing key passes null.
			new Weibo(user, password).uploadStatus(params.get("status"), jpeg,
					fileName == null ? "pic.jpg" : fileName);
			return 1;
		} catch (WeiboException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
