/*
 * Plays the whole Weibo flow against the in-process Weibo stub and the news server's login page.
 * login() signs in through WebWeiboLoginActivity, sent() and press() answer the send dialogs, and
 * Weibo.statuses shows what was posted. Shared preferences are emptied before every test, so each
 * test starts with no saved user. Post counts are compared before and after each step, because
 * statuses keeps growing across tests.
 */
package cn.com.mitano.times;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import cn.com.mitano.times.activity.SendChooseActivity;
import cn.com.mitano.times.activity.WebWeiboLoginActivity;
import cn.com.mitano.times.model.Item;
import cn.com.mitano.times.service.WeiboService;
import cn.com.mitano.times.util.Constants;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import weibo4android.Weibo;

/** Weibo login, posting, and posting with a picture. */
public class WeiboTest extends AppTestBase {

	private SharedPreferences prefs;

	@Before
	public void noUser() {
		// This is the preferences file in which the app keeps username, token, secret and userid,
		// as the asserts read them back.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SPNAME, Context.MODE_PRIVATE);
		prefs.edit().clear().commit();
	}

	private SendChooseActivity send(Intent it) {
		return Robolectric.buildActivity(SendChooseActivity.class, it).setup().get();
	}

	/** weibobutton with no user, then the login page, signed in as user (or a wrong verifier). */
	private Intent login(String user, boolean wrongVerifier) throws Exception {
		SendChooseActivity choose = send(new Intent().putExtra("item", ArticleTest.item("w1")));
		// With no saved user, the Weibo button starts the login screen instead of the send dialog.
		choose.findViewById(R.id.weibobutton).performClick();
		Intent it = shadowOf(choose).getNextStartedActivity();
		assertEquals(WebWeiboLoginActivity.class.getName(), it.getComponent().getClassName());
		WebWeiboLoginActivity login = Robolectric.buildActivity(WebWeiboLoginActivity.class, it).setup().get();
		WebView web = (WebView) login.findViewById(R.id.webView1);
		String page = shadowOf(web).getLastLoadedUrl();
		// The loaded page is the request token's authorize address with the app's &display=mobile
		// added; the assert message shows the page if the check fails.
		assertTrue(page, page.endsWith("&display=mobile"));

		// Acts as the browser submitting the login form: adding user makes the /oauth/authorize
		// handler call Weibo.authorize, which answers with a 302 to the callback carrying
		// oauth_token and oauth_verifier.
		HttpURLConnection conn = (HttpURLConnection) new URL(page + "&user=" + user).openConnection();
		// Redirects are turned off so the callback address can be read instead of followed.
		conn.setInstanceFollowRedirects(false);
		assertEquals(302, conn.getResponseCode());
		String callback = conn.getHeaderField("Location");
		// The app's callback is about:blank, so Location starts with about:blank? followed by the
		// query that authorize builds.
		assertTrue(callback, callback.startsWith("about:blank?"));
		if (wrongVerifier) {
			// The verifier is the first eight characters of a UUID, all matched by \w+, so the
			// whole of it is replaced and Weibo.exchange then throws wrong verifier.
			callback = callback.replaceAll("oauth_verifier=\\w+", "oauth_verifier=wrong");
		}
		// Handing the callback to the WebView's client stands in for the page load a real WebView
		// would report; the client is expected to take the verifier from this address.
		shadowOf(web).getWebViewClient().onPageStarted(web, callback, null);
		// The verifier is exchanged off the UI thread while the dialog shows.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
		waitFor(login::isFinishing);
		// On success this is the intent back to SendChooseActivity; on failure nothing is started
		// and it is null.
		return shadowOf(login).getNextStartedActivity();
	}

	private AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private void press(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the click posted, so the next dialog or the finish is in place
		// before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses send: the post goes out while the progress dialog shows; gives the result. */
	private String sent(AlertDialog d) throws Exception {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// One task at a time, until the tap is handled: the post must not have come back by then.
		for (int i = 0; i < 20 && ShadowDialog.getLatestDialog() == d; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		android.app.Dialog progress = ShadowDialog.getLatestDialog();
		// A ProgressDialog still showing here proves that the post runs in the background and does
		// not block the tap.
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		waitFor(() -> !progress.isShowing());
		// The result is the message of the alert shown once the progress dialog has gone.
		return shadowOf(dialog()).getMessage().toString();
	}

	private String sendDialogText(AlertDialog d) {
		return ((EditText) d.findViewById(R.id.weiboinfo)).getText().toString();
	}

	@Test
	public void loginSavesUserAndOpensSendDialog() throws Exception {
		Intent back = login("tester", false);
		assertEquals("WeiboOAuthOKActivity", back.getStringExtra("from"));
		assertEquals("tester", prefs.getString("username", ""));
		assertTrue(prefs.getString("token", "").length() > 0 && prefs.getString("secret", "").length() > 0);
		// The stub numbers users from 1 in the order they first exchange a token, so any saved
		// userid is at least 1.
		assertTrue(Long.parseLong(prefs.getString("userid", "")) > 0);
		send(back);
		// The send dialog is prefilled with the title, two spaces and the article's address.
		assertEquals("标题w1  " + Constants.SERVER + "w1.html", sendDialogText(dialog()));
	}

	@Test
	public void wrongVerifierSavesNothingAndRefusedTokenPostsNothing() throws Exception {
		assertNull(login("tester", true));
		assertEquals("微博授权失败", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.getString("token", ""));

		// The stub holds no grant for these saved values: signedIn finds nothing for token t and
		// throws not signed in, so the post fails and statuses keeps its size.
		prefs.edit().putString("token", "t").putString("secret", "s").putString("userid", "1").commit();
		int posted = Weibo.statuses.size();
		SendChooseActivity s = send(new Intent().putExtra("item", ArticleTest.item("w3")));
		s.findViewById(R.id.weibobutton).performClick();
		assertTrue(sent(dialog()).startsWith("微博发送失败"));
		assertEquals(posted, Weibo.statuses.size());
	}

	@Test
	public void savedUserPostsAtOnceAndLongTextIsRefused() throws Exception {
		login("poster", false);
		Item item = ArticleTest.item("w2");
		// This makes 150 copies of 长: each of the 150 NUL characters of a fresh char array is
		// replaced.
		item.setTitle(new String(new char[150]).replace('\0', '长'));
		SendChooseActivity s = send(new Intent().putExtra("item", item));
		s.findViewById(R.id.weibobutton).performClick();
		AlertDialog d = dialog();
		// The prefilled text is cut to its first 139 characters, which here are all title, leaving
		// no room for the address.
		assertEquals(item.getTitle().substring(0, 139), sendDialogText(d));
		assertEquals("微博发送成功", sent(d));
		// Weibo.post records the user, a colon, a space and the text, so the last status shows
		// whose token was used.
		assertEquals("poster: " + item.getTitle().substring(0, 139),
				Weibo.statuses.get(Weibo.statuses.size() - 1));
		// Pressing the result dialog closes the send screen.
		press(dialog());
		assertTrue(s.isFinishing());

		int posted = Weibo.statuses.size();
		s = send(new Intent().putExtra("item", item));
		s.findViewById(R.id.weibobutton).performClick();
		d = dialog();
		((EditText) d.findViewById(R.id.weiboinfo)).setText(item.getTitle().substring(0, 140));
		// Exactly 140 characters are refused with a message and nothing is posted, whereas 139
		// were accepted above.
		press(d);
		assertEquals("输入文字太长，请确认不超过140个字符", shadowOf(dialog()).getMessage().toString());
		assertEquals(posted, Weibo.statuses.size());
	}

	@Test
	public void postWithPictureNeedsUserAndPassword() {
		Bitmap pic = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		// sendWeiboMsg posts through uploadStatus with a user name and password instead of a
		// token, which is why no login is needed; 1 means the post went out.
		assertEquals(1, WeiboService.getService().sendWeiboMsg("有图", pic, "u", "p"));
		String last = Weibo.statuses.get(Weibo.statuses.size() - 1);
		// The stub records the picture only as its name and byte count, so only the name pic.jpg
		// is fixed here.
		assertTrue(last, last.startsWith("u: 有图 [pic.jpg, "));
		// With an empty password uploadStatus throws, and the service answers 0 without adding a
		// status.
		assertEquals(0, WeiboService.getService().sendWeiboMsg("有图", pic, "u", ""));
		assertEquals(last, Weibo.statuses.get(Weibo.statuses.size() - 1));
	}
}
