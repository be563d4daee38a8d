package cn.com.mitano.times;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.mitano.times.model.PictureItem;
import cn.com.mitano.times.util.BuildFile;
import cn.com.mitano.times.util.Constants;
import cn.com.mitano.times.util.thread.AsyncImageLoader;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import newsserver.NewsServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs each test against the stubs/ news server at Constants.SERVER, serving a folder the test
 * writes, with the app's folders in a temp folder.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Static, so the folder and its server outlive any single test instance; JUnit creates a new
	 * instance for each test.
	 */
	private static File www;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void startServerAndFolders() throws IOException {
		// Only the first test starts the server; every later test reuses it.
		if (www == null) {
			www = Files.createTempDirectory("www").toFile();
			NewsServer.start(new URL(Constants.SERVER).getPort(), www);
		}
		// delFile removes www itself, so mkdirs recreates it empty and files served by one test
		// never reach the next.
		BuildFile.delFile(www.getPath());
		www.mkdirs();
		// Each path keeps a trailing slash because callers append file names directly onto these
		// fields.
		Constants.DATAPATH = tmp.newFolder("data").getPath() + "/";
		Constants.BASEPATH = tmp.newFolder("sd").getPath() + "/";
		Constants.PHONE_BASEPATH = tmp.newFolder("phone").getPath() + "/";
	}

	/** Writes a file the server serves at Constants.SERVER + name. */
	protected static void serve(String name, byte[] content) throws IOException {
		File f = new File(www, name);
		// Creates parent folders, so names containing slashes can be served.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content);
	}

	protected static void serve(String name, String content) throws IOException {
		serve(name, content.getBytes("utf-8"));
	}

	/** A feed whose items are named n1, n2, ... with a page and a picture on the server. */
	protected static void feed(String name, String... ids) throws IOException {
		// Only addresses are written: for id y1 the item gets title 标题y1, subtitle 副标题y1, abstract
		// 摘要y1, url SERVER + y1.html and picurl SERVER + y1.png. Tests that need the pictures
		// serve id.png themselves, as IndexActivityTest.start does.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><items>");
		for (String id : ids) {
			sb.append("<item><articleid>").append(id).append("</articleid><title>标题").append(id)
					.append("</title><subtitle>副标题").append(id).append("</subtitle><abstracts>摘要")
					.append(id).append("</abstracts><url>").append(Constants.SERVER).append(id)
					.append(".html</url><picurl>").append(Constants.SERVER).append(id)
					.append(".png</picurl></item>");
		}
		serve(name, sb.append("</items>").toString());
	}

	/** Pictures at the server's files of these names, each a real PNG. */
	protected static ArrayList<PictureItem> pictures(String... names) throws IOException {
		ArrayList<PictureItem> pictures = new ArrayList<PictureItem>();
		for (String name : names) {
			// Only url is set, so each picture's id, lurl, description and sizes stay null.
			serve(name, png());
			PictureItem p = new PictureItem();
			p.setUrl(Constants.SERVER + name);
			pictures.add(p);
		}
		return pictures;
	}

	/** A real PNG, 96 x 96. */
	protected static byte[] png() throws IOException {
		// The path is read relative to the working directory, so the tests must run from the
		// project root.
		return Files.readAllBytes(new File("res/drawable/logo.png").toPath());
	}

	/** Runs the main looper until the condition holds, for at most 5 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			// Idling runs the callbacks already posted first, so a condition that holds after them
			// passes without any sleep.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The deadline is checked after the condition, so one last try always happens before
			// the test fails.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The short sleep lets background threads make progress between looper passes.
			Thread.sleep(20);
		}
	}

	/** Waits until the image loader's one download thread has handed back every earlier load. */
	protected static void drainImageLoads() throws Exception {
		// nanoTime makes the URL unique, so this load is one the loader has not seen before.
		String name = "drain" + System.nanoTime() + ".png";
		serve(name, png());
		// A one-element array, because a lambda cannot assign a local variable.
		final boolean[] done = { false };
		AsyncImageLoader.getInstance().loadImage(Constants.SERVER + name, 0, (bitmap, url, i) -> done[0] = true);
		waitFor(() -> done[0]);
	}
}
