/* Stand-in for the Weibo client library's error (see Weibo). */
package weibo4android;

public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
