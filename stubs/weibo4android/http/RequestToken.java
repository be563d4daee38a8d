/* Stand-in for the Weibo client library's OAuth request token (see weibo4android.Weibo). */
package weibo4android.http;

import weibo4android.Weibo;
import weibo4android.WeiboException;

public class RequestToken {

	private final String token;
	private final String authenticationURL;

	public RequestToken(String token, String authenticationURL) {
		this.token = token;
		this.authenticationURL = authenticationURL;
	}

	/** The login page for this token; it ends in a query, so more parameters append with '&'. */
	public String getAuthenticationURL() {
		return authenticationURL;
	}

	public AccessToken getAccessToken(String verifier) throws WeiboException {
		return Weibo.exchange(token, verifier);
	}
}
