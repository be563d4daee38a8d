/*
 * Checks NewsService rules directly, without screens. Saving and lookup compare article ids
 * trimmed and case-sensitively, while delArticle matches regardless of case. Unreadable feeds and
 * picture lists give empty results. The temp folder is trimmed oldest first, and only once it
 * exceeds TEMP_FOLDER_SIZE. Grid picture loads skip files already saved in the temp folder.
 */
package cn.com.mitano.times;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.mitano.times.adapter.PictureGridAdapter;
import cn.com.mitano.times.model.Item;
import cn.com.mitano.times.model.PictureItem;
import cn.com.mitano.times.service.NewsService;
import cn.com.mitano.times.util.AndroidUtil;
import cn.com.mitano.times.util.Constants;
import cn.com.mitano.times.util.thread.ImageLoadTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules under the screens: save.json, feeds, the temp folder and saved pictures. */
public class NewsServiceTest extends AppTestBase {

	@Test
	public void saveJsonKeepsOneEntryPerArticle() {
		assertNull(NewsService.loadItemByJson());
		// saveArticle gives 1 for a new entry and -1 for an id that is already saved.
		assertEquals(1, NewsService.saveArticle(ArticleTest.item("a1")));
		assertEquals(1, NewsService.saveArticle(ArticleTest.item("a2")));
		// " a1 " counts as a1, so ids are trimmed before they are compared.
		assertEquals(-1, NewsService.saveArticle(ArticleTest.item(" a1 ")));
		assertTrue(NewsService.isExist(ArticleTest.item("a2 ")));
		assertFalse(NewsService.isExist(ArticleTest.item("A2")));
		assertEquals("标题a2", NewsService.loadItemByJson().get(1).getTitle());

		// delArticle returns the remaining list; "A1" removes a1, so deletion ignores case.
		assertEquals(1, NewsService.delArticle("A1").size());
		assertFalse(NewsService.isExist(ArticleTest.item("a1")));

		// An article without an abstract is found by its id all the same.
		Item bare = ArticleTest.item("b1");
		bare.setAbstracts(null);
		assertEquals(1, NewsService.saveArticle(bare));
		assertEquals(-1, NewsService.saveArticle(bare));
		assertTrue(NewsService.isExist(bare));
		assertEquals(1, NewsService.delArticle("b1").size());
		// Deleting the last entry returns an empty list and removes save.json, after which loading
		// gives null.
		assertEquals(0, NewsService.delArticle("a2").size());
		assertFalse(new File(Constants.DATAPATH + "save.json").exists());
		assertNull(NewsService.loadItemByJson());
	}

	@Test
	public void unreadableFeedGivesNoItems() throws Exception {
		// A 404 response, a truncated XML feed and a missing JSON file all give empty lists, not
		// null.
		assertEquals(0, NewsService.getListItems(Constants.SERVER + "missing.xml").size());
		serve("broken.xml", "<items><item><title>x</title>");
		assertEquals(0, NewsService.getListItems(Constants.SERVER + "broken.xml").size());
		assertEquals(0, NewsService.getPictureList("missing.json").size());
	}

	/**
	 * Writes zero-filled bytes, then sets the modification time, which decides the trimming order.
	 */
	private File file(String path, int bytes, long time) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[bytes]);
		f.setLastModified(time);
		return f;
	}

	@Test
	public void tempFolderIsTrimmedOnlyWhenOverItsSize() throws Exception {
		long size = Constants.TEMP_FOLDER_SIZE;
		try {
			// The limit is lowered to 100 bytes and restored in finally, so later tests keep the
			// real value.
			Constants.TEMP_FOLDER_SIZE = 100;
			String temp = Constants.BASEPATH + "temp/";
			File phone = file(Constants.PHONE_BASEPATH + "p", 10, 1000);
			File index = file(Constants.BASEPATH + "index/i", 10, 1000);
			// b is written before a, but the timestamps make a the older file, so the order comes
			// from modification times.
			File f2 = file(temp + "b", 40, 2000000);
			File f1 = file(temp + "a", 40, 1000000);
			// The temp folder's 80 bytes fit under 100, so nothing in it goes, while the phone
			// folder and BASEPATH/index are cleared regardless.
			NewsService.tempFolderAnalyze();
			assertFalse(phone.exists() || index.exists());
			assertTrue(f1.exists() && f2.exists());

			File f3 = file(temp + "c", 40, 3000000);
			// Now 120 bytes exceed 100. Dropping the oldest file, a, brings the total to 80, and
			// trimming stops there.
			NewsService.tempFolderAnalyze();
			assertFalse(f1.exists());
			assertTrue(f2.exists() && f3.exists());
		} finally {
			Constants.TEMP_FOLDER_SIZE = size;
		}
	}

	@Test
	public void gridPicturesAreSavedOnceIntoTheTempFolder() throws Exception {
		ArrayList<PictureItem> pictures = pictures("g1.png", "g2.png");
		String temp = Constants.BASEPATH + "temp/";
		// A 3-byte file already sits at the first picture's temp name; the task must leave it
		// untouched.
		final File kept = file(temp + AndroidUtil.getPicName(pictures.get(0).getUrl()), 3, 1000);
		final File saved = new File(temp + AndroidUtil.getPicName(pictures.get(1).getUrl()));
		final ImageLoadTask task = new ImageLoadTask(
				new PictureGridAdapter(RuntimeEnvironment.getApplication(), pictures));
		// The task runs in the background, and waitFor idles the looper until its status is
		// FINISHED.
		task.execute();
		waitFor(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
		// The existing file keeps its 3 bytes, while the missing one now holds the served PNG's
		// bytes.
		assertEquals(3, kept.length());
		assertArrayEquals(png(), Files.readAllBytes(saved.toPath()));
	}
}
