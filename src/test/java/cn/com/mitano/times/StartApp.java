/*
 * Unlike the other tests, this one asserts nothing and extends no test base, so it only checks
 * that the chain from splash to index runs without an exception; what it finds goes to standard
 * output.
 */
package cn.com.mitano.times;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.mitano.times.activity.IndexActivity;
import cn.com.mitano.times.activity.LogoActivity;
import cn.com.mitano.times.util.Constants;

import java.io.File;
import java.net.URL;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program (see README): the stubs/ news server on stubs/sample, then LogoActivity as
 * Android's launcher starts it, followed to IndexActivity, and prints the home screen.
 * Run by name only: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The port is taken from Constants.SERVER so that the app's own addresses reach this
		// server; the server stays up for the life of the process.
		NewsServer.start(new URL(Constants.SERVER).getPort(), new File("stubs/sample"));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		final LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();
		// The splash opens the next screen later, so the test polls with AppTestBase.waitFor
		// before taking the intent.
		AppTestBase.waitFor(() -> shadowOf(logo).peekNextStartedActivity() != null);
		Intent next = shadowOf(logo).getNextStartedActivity();
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, next).setup().get();
		ListView list = (ListView) index.findViewById(R.id.listview_first);
		System.out.println("== " + index.getString(R.string.app_name) + " ==");
		System.out.println("headline: " + ((TextView) index.findViewById(R.id.imageText)).getText());
		// Rows are printed from position 1, so position 0 is left out; the headline is read from
		// imageText instead.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.ItemTitle);
			System.out.println("row " + i + ": " + row.getText());
		}
	}
}
