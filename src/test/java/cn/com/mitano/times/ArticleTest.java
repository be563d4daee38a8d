/*
 * Drives the article, saved-list, about and send screens through Robolectric and checks what they
 * show and start. Articles open with an Item extra under the key "item". Saving writes save.json
 * under DATAPATH, and the save icon swaps between fbg1 and fbg2 to match. Activities that a screen
 * starts are caught with getNextStartedActivity and then built by hand.
 */
package cn.com.mitano.times;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.mitano.times.activity.AboutUsActivity;
import cn.com.mitano.times.activity.ArticleActivity;
import cn.com.mitano.times.activity.IndexActivity;
import cn.com.mitano.times.activity.SaveListActivity;
import cn.com.mitano.times.activity.SendChooseActivity;
import cn.com.mitano.times.model.Item;
import cn.com.mitano.times.service.NewsService;
import cn.com.mitano.times.util.Constants;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Reading, saving, the saved list, about and mail. */
public class ArticleTest extends AppTestBase {

	/**
	 * The item has no subtitle or picurl. Its url points at the test server, although no page is
	 * served there.
	 */
	static Item item(String id) {
		Item item = new Item();
		item.setArticleid(id);
		item.setTitle("标题" + id);
		item.setAbstracts("摘要" + id);
		item.setUrl(Constants.SERVER + id + ".html");
		return item;
	}

	/**
	 * setup runs create, start and resume, so views and listeners exist on return. Passing null
	 * puts a null "item" extra.
	 */
	static <T extends android.app.Activity> T open(Class<T> c, Item item) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("item", item);
		return Robolectric.buildActivity(c, it).setup().get();
	}

	private int saveIcon(ArticleActivity a) {
		// Reads the resource id the drawable was built from, which tells the unsaved icon (fbg1)
		// from the saved one (fbg2).
		return shadowOf(((ImageView) a.findViewById(R.id.save)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void articleLoadsItsPageAndBackCloses() {
		ArticleActivity a = open(ArticleActivity.class, item("a1"));
		WebView web = (WebView) a.findViewById(R.id.web_info);
		// Checks only that the WebView was given the item's url.
		assertEquals(Constants.SERVER + "a1.html", shadowOf(web).getLastLoadedUrl());
		a.findViewById(R.id.head_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void saveAndUnsaveSwitchIconAndSaveJson() {
		ArticleActivity a = open(ArticleActivity.class, item("a1"));
		// A new article starts unsaved.
		assertEquals(R.drawable.fbg1, saveIcon(a));
		a.findViewById(R.id.save).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.fbg2, saveIcon(a));
		assertTrue(new File(Constants.DATAPATH + "save.json").exists());

		// A second screen for the same id reads the saved state back from save.json.
		ArticleActivity again = open(ArticleActivity.class, item("a1"));
		assertEquals(R.drawable.fbg2, saveIcon(again));
		again.findViewById(R.id.save).performClick();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.fbg1, saveIcon(again));
		// Unsaving the only entry leaves nothing saved, so loadItemByJson gives null.
		assertNull(NewsService.loadItemByJson());

		// Saved elsewhere meanwhile: the store answers that it is saved already.
		NewsService.saveArticle(item("a1"));
		// The screen still shows unsaved, so this click tries to save and the store reports a
		// duplicate.
		again.findViewById(R.id.save).performClick();
		assertEquals("已经保存", ShadowToast.getTextOfLatestToast());
		// The icon follows the store's answer, not the earlier screen state.
		assertEquals(R.drawable.fbg2, saveIcon(again));
	}

	@Test
	public void savedListOpensAndDeletes() throws Exception {
		// The index screen needs a non-empty first feed, or it closes as it does in
		// emptyFeedToastsAndCloses.
		feed("yaowen.xml", "y1", "y2");
		NewsService.saveArticle(item("s1"));
		NewsService.saveArticle(item("s2"));
		IndexActivity index = open(IndexActivity.class, null);
		index.findViewById(R.id.footer4).performClick();
		Intent it = shadowOf(index).getNextStartedActivity();
		assertEquals(SaveListActivity.class.getName(), it.getComponent().getClassName());

		SaveListActivity saved = Robolectric.buildActivity(SaveListActivity.class, it).setup().get();
		ListView list = (ListView) saved.findViewById(R.id.listview_i);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 opens s2, so the saved list keeps the order in which items were saved.
		list.performItemClick(null, 1, 1);
		Intent article = shadowOf(saved).getNextStartedActivity();
		assertEquals("s2", ((Item) article.getSerializableExtra("item")).getArticleid());

		// Edit mode gives each row a delete control and shows the title with a bullet prefix.
		saved.findViewById(R.id.edit).performClick();
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("● 标题s1", ((TextView) row.findViewById(R.id.ItemTitle)).getText().toString());
		// Deleting s1 updates both the adapter and save.json.
		row.findViewById(R.id.dele).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("s2", NewsService.loadItemByJson().get(0).getArticleid());
		// In edit mode a row tap starts nothing.
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(saved).getNextStartedActivity());
	}

	@Test
	public void aboutOpensFromFooterAndCloses() throws Exception {
		// The feed keeps IndexActivity from closing at startup.
		feed("yaowen.xml", "y1", "y2");
		IndexActivity index = open(IndexActivity.class, null);
		index.findViewById(R.id.footer5).performClick();
		Intent it = shadowOf(index).getNextStartedActivity();
		assertEquals(AboutUsActivity.class.getName(), it.getComponent().getClassName());
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, it).setup().get();
		about.findViewById(R.id.head_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void forwardSharesByMail() {
		ArticleActivity a = open(ArticleActivity.class, item("m1"));
		// The article screen's back control opens the send screen.
		a.findViewById(R.id.back).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		SendChooseActivity send = Robolectric.buildActivity(SendChooseActivity.class, it).setup().get();
		send.findViewById(R.id.mailbutton).performClick();
		// The mail button wraps an ACTION_SEND in a chooser.
		Intent chooser = shadowOf(send).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("标题m1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text, text.startsWith("标题m1\n摘要m1") && text.endsWith(Constants.SERVER + "m1.html"));
		// The send screen closes itself, while the article stays open beneath it.
		assertTrue(send.isFinishing());
		assertFalse(a.isFinishing());
	}
}
