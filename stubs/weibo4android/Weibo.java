/*
 * Stand-in for the Weibo client library and for Weibo's sign-in and posting service, which can't
 * be had here. The "service" lives in this process: it issues request and access tokens, signs in
 * users through the login page that stubs' news server serves, and keeps each posted status.
 */
package weibo4android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class Weibo {

	/** Placeholders, not keys. */
	public static final String CONSUMER_KEY = "consumer-key-placeholder";
	public static final String CONSUMER_SECRET = "consumer-secret-placeholder";

	/** The login page; the request token and a query follow it. */
	static final String AUTHORIZE_URL = System.getProperty("weibo4j.authorizeURL",
			"http://127.0.0.1:8765/oauth/authorize");

	/** Request token -> {callback, user name, verifier}; a verifier serves one exchange. */
	private static final Map<String, String[]> requests = new HashMap<String, String[]>();
	/** Access token -> {secret, user name}. */
	private static final Map<String, String[]> grants = new HashMap<String, String[]>();
	private static final Map<String, User> users = new HashMap<String, User>();
	/** What was posted, "user: text" (with " [picture name, bytes]" for a picture), oldest first. */
	public static final List<String> statuses = new ArrayList<String>();

	private String token;
	private String tokenSecret;
	private String user;
	private String password;

	public Weibo() {
	}

	/** A client that posts with a user name and password instead of a token. */
	public Weibo(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public RequestToken getOAuthRequestToken(String callback) throws WeiboException {
		if (callback == null) {
			throw new WeiboException("no callback");
		}
		String token = UUID.randomUUID().toString();
		synchronized (Weibo.class) {
			requests.put(token, new String[] { callback, null, null });
		}
		return new RequestToken(token, AUTHORIZE_URL + "?oauth_token=" + token);
	}

	/**
	 * The login page's work: signs userName in for a request token and gives the callback address
	 * carrying the verifier; null for an unknown token or an empty name.
	 */
	public static synchronized String authorize(String requestToken, String userName) {
		String[] request = requests.get(requestToken);
		if (request == null || userName == null || userName.length() == 0) {
			return null;
		}
		request[1] = userName;
		request[2] = UUID.randomUUID().toString().substring(0, 8);
		return request[0] + "?oauth_token=" + requestToken + "&oauth_verifier=" + request[2];
	}

	/** Exchanges a signed-in request token and its verifier for an access token. */
	public static synchronized AccessToken exchange(String requestToken, String verifier)
			throws WeiboException {
		String[] request = requests.get(requestToken);
		if (request == null || request[2] == null || !request[2].equals(verifier)) {
			throw new WeiboException("wrong verifier");
		}
		request[2] = null;
		AccessToken access = new AccessToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
		grants.put(access.getToken(), new String[] { access.getTokenSecret(), request[1] });
		if (!users.containsKey(request[1])) {
			users.put(request[1], new User(users.size() + 1, request[1]));
		}
		return access;
	}

	public void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public User verifyCredentials() throws WeiboException {
		return users.get(signedIn());
	}

	/**
	 * Returns nothing in this stub, whereas updateStatus in the weibo4android library returns the
	 * posted Status.
	 */
	public void updateStatus(String status) throws WeiboException {
		post(signedIn(), status, "");
	}

	/** Posts with the user name and password this client was made with. */
	public void uploadStatus(String status, byte[] pic, String picName) throws WeiboException {
		if (user == null || user.length() == 0 || password == null || password.length() == 0) {
			throw new WeiboException("no user name or password");
		}
		if (pic == null || pic.length == 0) {
			throw new WeiboException("no picture");
		}
		post(user, status, " [" + picName + ", " + pic.length + "]");
	}

	/** The user name of this client's access token. */
	private String signedIn() throws WeiboException {
		synchronized (Weibo.class) {
			String[] grant = token == null ? null : grants.get(token);
			if (grant == null || !grant[0].equals(tokenSecret)) {
				throw new WeiboException("not signed in");
			}
			return grant[1];
		}
	}

	private static synchronized void post(String user, String status, String picture)
			throws WeiboException {
		if (status == null || status.length() == 0) {
			throw new WeiboException("empty status");
		}
		statuses.add(user + ": " + status + picture);
	}
}
