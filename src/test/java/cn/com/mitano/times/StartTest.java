/*
 * Checks LogoActivity's two outcomes. With storage mounted and a network, it rewrites the path and
 * screen-size constants and, after a delay, starts IndexActivity. With no active network, it
 * toasts and then finishes without starting anything.
 */
package cn.com.mitano.times;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import cn.com.mitano.times.activity.IndexActivity;
import cn.com.mitano.times.activity.LogoActivity;
import cn.com.mitano.times.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The splash, with and without a network. Only created, never resumed: a second resume ends the process. */
public class StartTest extends AppTestBase {

	@Test
	public void splashSetsPathsAndOpensIndex() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The constants are saved before the splash runs because it prefixes them: DATAPATH with
		// the data directory and BASEPATH with the external storage path, as the asserts below
		// expect.
		String data = Constants.DATAPATH, base = Constants.BASEPATH;
		// The width is zeroed so that the later > 0 check proves the splash measured the screen
		// itself.
		Constants.SCREEN_WIDTH = 0;
		final LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).create().get();
		// After 400 ms nothing has been started, so the index opens only after a delay longer than
		// that.
		Thread.sleep(400);
		assertEquals(null, shadowOf(logo).getNextStartedActivity());
		waitFor(() -> shadowOf(logo).peekNextStartedActivity() != null);
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Environment.getDataDirectory() + data, Constants.DATAPATH);
		assertEquals(Environment.getExternalStorageDirectory().getPath() + base, Constants.BASEPATH);
		assertTrue(Constants.SCREEN_WIDTH > 0 && Constants.SCREEN_HEIGHT > 0);
	}

	@Test
	public void noNetworkToastsAndCloses() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the splash sees that there is no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		final LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).create().get();
		assertEquals("无互联网连接,程序即将关闭", ShadowToast.getTextOfLatestToast());
		// The toast comes at once but the finish comes later, hence this check before waitFor.
		assertFalse(logo.isFinishing());
		waitFor(logo::isFinishing);
		assertEquals(null, shadowOf(logo).getNextStartedActivity());
	}
}
