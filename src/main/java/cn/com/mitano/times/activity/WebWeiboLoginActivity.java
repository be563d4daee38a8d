/*
 * Runs the Weibo OAuth login in a WebView and returns the user to the share sheet once credentials
 * are stored. onCreate shows an intro dialog and builds the authorization URL from a request token
 * kept in the OAuthConstant singleton, fetching one only when none is stored. It then loads that
 * URL, or closes the screen if there is no URL. The WebViewWeibo client watches page starts for
 * the about:blank callback, reads oauth_verifier from it and calls initOAuthOK. That exchanges the
 * verifier on a worker thread, stores token, secret, user id and name in SharedPreferences, then
 * reopens SendChooseActivity with the item and a "from" extra.
 */
package cn.com.mitano.times.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.com.mitano.times.R;
import cn.com.mitano.times.util.Constants;

import weibo4android.OAuthConstant;
import weibo4android.User;
import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class WebWeiboLoginActivity extends BaseActivity {

	private WebView webView;
	private Weibo weibo;
	private String url;
	private Dialog dialog;
	/**
	 * This is the callback URL given with the request token, and the WebView client spots the
	 * redirect by this string.
	 */
	private String call_back = "about:blank";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.weibooauth);
		initBeginTip();
		// initWeibo must run before initMainInfo, because it sets the url that initMainInfo
		// checks.
		initWeibo();
		initMainInfo();
	}

	private void initMainInfo() {
		if (url == null || url.length() == 0) {
			this.finish();
			return;
		}
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebViewClient(new WebViewWeibo());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.loadUrl(url);
	}

	private void initBeginTip() {
		View diaView = View.inflate(WebWeiboLoginActivity.this,
				R.layout.weibologin, null);
		// dialog is shared with initOAuthOK, which reuses the same instance and replaces this
		// content view.
		if (dialog == null) {
			dialog = new Dialog(this, R.style.dialog);
		}
		dialog.setContentView(diaView);
		dialog.show();
		Button startBtn = (Button) diaView.findViewById(R.id.weibostart);
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WebWeiboLoginActivity.this.dialog.dismiss();
			}
		});
	}

	@Override
	public void onPause() {
		// The dialog is dismissed whenever the activity pauses, whichever content it holds at the
		// time.
		dialog.dismiss();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initWeibo() {
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		weibo = OAuthConstant.getInstance().getWeibo();
		try {
			RequestToken requestToken = OAuthConstant.getInstance()
					.getRequestToken();
			// A request token already held by the singleton is reused, so repeat visits build the
			// same authorization URL.
			if (requestToken == null) {
				requestToken = weibo.getOAuthRequestToken(call_back);
				OAuthConstant.getInstance().setRequestToken(requestToken);
			}
			url = requestToken.getAuthenticationURL() + "&display=mobile";

			System.out.println(url);
		} catch (WeiboException e) {
			e.printStackTrace();
		}

	}

	/** True once the credentials are saved. */
	private boolean savePass(String oauth_verifier) {
		SharedPreferences sharedPreferences = this.getSharedPreferences(
				Constants.SPNAME, MODE_PRIVATE);
		try {
			RequestToken requestToken = OAuthConstant.getInstance()
					.getRequestToken();

			// Exchanges the verifier for an access token. On WeiboException nothing is written.
			AccessToken accessToken = requestToken.getAccessToken(oauth_verifier);
			OAuthConstant.getInstance().setAccessToken(accessToken);
			Weibo weibo = OAuthConstant.getInstance().getWeibo();
			// verifyCredentials returns the user whose id and name are saved next to the token.
			User user = weibo.verifyCredentials();

			// All four values go into one commit, and SendChooseActivity.checkUser reads token,
			// secret and userid back.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("token", accessToken.getToken().toString());
			editor.putString("secret", accessToken.getTokenSecret().toString());
			editor.putString("userid", Long.toString(user.getId()));
			editor.putString("username", user.getName().toString());
			editor.commit();// 提交修改
			return true;
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void initOAuthOK(final String oauth_verifier) {
		View diaView = View.inflate(WebWeiboLoginActivity.this,
				R.layout.weibooauthokdialog, null);
		if (dialog == null) {
			dialog = new Dialog(this, R.style.dialognosee);
		}
		dialog.setContentView(diaView);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// A dimAmount of 1 together with FLAG_DIM_BEHIND fully darkens the screen behind the
		// dialog while the exchange runs.
		lp.dimAmount = 1;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.show();
		// The exchange goes over the network, so it runs off the UI thread.
		new Thread() {
			public void run() {
				final boolean saved = savePass(oauth_verifier);
				runOnUiThread(new Runnable() {
					public void run() {
						dialog.dismiss();
						// Without saved credentials there is nothing to send with: back to the sheet.
						if (!saved) {
							showToast("微博授权失败", false);
							finish();
							return;
						}
						Intent intent = new Intent();
						intent.setClass(WebWeiboLoginActivity.this, SendChooseActivity.class);
						Bundle mBundle = new Bundle();
						// The item this screen received is passed straight back, and "from" only
						// needs to be present for the compose dialog to open.
						mBundle.putSerializable("item", getIntent().getSerializableExtra("item"));
						mBundle.putString("from", "WeiboOAuthOKActivity");
						intent.putExtras(mBundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//当曾经创建过该Activity时清除TOP以上的Activity
						startActivity(intent);
						finish();
					}
				});
			}
		}.start();
	}

	class WebViewWeibo extends WebViewClient {
		/**
		 * The callback is handled at most once per client, even if the blank page starts loading
		 * again.
		 */
		private boolean verifierPending = true;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView instead of being handed to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any SSL error cancels the load rather than letting it proceed.
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (verifierPending) {
				if (url.contains(call_back)) {
					verifierPending = false;
					String urlt = url.replaceAll("about:blank", "end://end");
					Uri uri = Uri.parse(urlt);
					String oauth_verifier = uri.getQueryParameter("oauth_verifier");
					initOAuthOK(oauth_verifier);
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

}
