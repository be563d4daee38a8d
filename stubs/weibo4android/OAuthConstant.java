/* Stand-in for the Weibo client library's holder of the shared client and its tokens (see Weibo). */
package weibo4android;

import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class OAuthConstant {

	private static OAuthConstant instance;

	private Weibo weibo = new Weibo();
	private RequestToken requestToken;

	public static synchronized OAuthConstant getInstance() {
		if (instance == null) {
			instance = new OAuthConstant();
		}
		return instance;
	}

	public Weibo getWeibo() {
		return weibo;
	}

	public RequestToken getRequestToken() {
		return requestToken;
	}

	public void setRequestToken(RequestToken requestToken) {
		this.requestToken = requestToken;
	}

	/** Also signs the shared client in with it. */
	public void setAccessToken(AccessToken accessToken) {
		weibo.setToken(accessToken.getToken(), accessToken.getTokenSecret());
	}
}
