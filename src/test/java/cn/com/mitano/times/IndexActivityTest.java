/*
 * Checks the home screen against served feeds. Section buttons swap the top list between feeds,
 * footers switch to a second list for ranking and pictures, and an empty first feed closes the
 * app. Other tests call the list's scroll listener directly. They show that rows display a
 * placeholder while flinging and fill in once idle, and that a recycled row never receives a late
 * picture meant for its earlier item.
 */
package cn.com.mitano.times;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.mitano.times.activity.ArticleActivity;
import cn.com.mitano.times.activity.IndexActivity;
import cn.com.mitano.times.adapter.PictureItemsAdapter;
import cn.com.mitano.times.custom.ComplexButton;
import cn.com.mitano.times.model.Item;
import cn.com.mitano.times.util.Constants;
import cn.com.mitano.times.util.thread.AsyncImageLoader;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home screen: sections, footer lists, an empty feed, loads while scrolling, opening an article. */
public class IndexActivityTest extends AppTestBase {

	private IndexActivity index;

	/**
	 * Pictures are served only for some ids; loads for the rest fail, and no test inspects them.
	 */
	private IndexActivity start() throws Exception {
		feed("yaowen.xml", "y1", "y2", "y3");
		feed("renshi.xml", "r1", "r2");
		feed("paihang.xml", "p1", "p2", "p3", "p4");
		feed("tupian.xml", "t1", "t2");
		for (String id : new String[] { "y1", "y2", "y3", "r1", "r2", "p1", "t1" }) {
			serve(id + ".png", png());
		}
		// setup fetches the first section, so the feeds must be served before this line.
		return index = Robolectric.buildActivity(IndexActivity.class).setup().get();
	}

	private ListView list(int id) {
		return (ListView) index.findViewById(id);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private ComplexButton button(int id) {
		return (ComplexButton) index.findViewById(id);
	}

	@Test
	public void sectionsShowHeadlineAndRowsAndAreFetchedOnce() throws Exception {
		start();
		ListView first = list(R.id.listview_first);
		// With three items, the first shows as a headline by its title and the rest show as rows
		// by their subtitles.
		assertEquals(3, first.getAdapter().getCount());
		assertEquals("标题y1", text(first.getAdapter().getView(0, null, first), R.id.imageText));
		assertEquals("副标题y2", text(first.getAdapter().getView(1, null, first), R.id.ItemTitle));
		assertEquals("副标题y3", text(first.getAdapter().getView(2, null, first), R.id.ItemTitle));
		// The headline picture comes from a background load, so it is polled through the looper.
		waitFor(() -> ((ImageView) index.findViewById(R.id.ImageViewImage))
				.getDrawable() instanceof BitmapDrawable);

		// Switching section moves the selection to button2 and refills the list from renshi.xml.
		button(R.id.button2).performClick();
		assertTrue(button(R.id.button2).isSelected());
		assertFalse(button(R.id.button1).isSelected());
		assertEquals("标题r1", text(first, R.id.imageText));
		assertEquals(2, first.getAdapter().getCount());

		// Emptying yaowen.xml and returning to it still shows its three items. Each section is
		// therefore fetched once and kept.
		serve("yaowen.xml", "<items/>");
		button(R.id.button1).performClick();
		assertEquals("标题y1", text(first, R.id.imageText));
		assertEquals(3, first.getAdapter().getCount());
		assertFalse(index.isFinishing());
	}

	@Test
	public void footersShowRankingAndPicturesWithoutHeader() throws Exception {
		start();
		// footer2 shows paihang in the second list and hides both the first list and the section
		// buttons.
		button(R.id.footer2).performClick();
		ListView second = list(R.id.listview_second);
		assertEquals(View.VISIBLE, second.getVisibility());
		assertEquals(View.GONE, list(R.id.listview_first).getVisibility());
		assertEquals(View.GONE, index.findViewById(R.id.linearButtons).getVisibility());
		assertTrue(button(R.id.footer2).isSelected());
		assertFalse(button(R.id.footer1).isSelected());
		assertEquals(4, second.getAdapter().getCount());
		assertEquals("副标题p1", text(second.getAdapter().getView(0, null, second), R.id.ItemTitle));

		// footer3 fills the same list from tupian, drawn with the picture row layout.
		button(R.id.footer3).performClick();
		assertEquals(2, second.getAdapter().getCount());
		assertEquals("副标题t1",
				text(second.getAdapter().getView(0, null, second), R.id.PictureTextView));

		// Returning to footer1 restores the first list, the buttons and the first section's
		// selection.
		button(R.id.footer1).performClick();
		assertEquals(View.VISIBLE, list(R.id.listview_first).getVisibility());
		assertEquals(View.VISIBLE, index.findViewById(R.id.linearButtons).getVisibility());
		assertTrue(button(R.id.footer1).isSelected());
		assertTrue(button(R.id.button1).isSelected());
	}

	@Test
	public void emptyFeedToastsAndCloses() throws Exception {
		// An empty feed is treated like a lost connection: a toast appears and the activity
		// finishes.
		serve("yaowen.xml", "<items></items>");
		index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertEquals("无互联网连接,程序即将关闭", ShadowToast.getTextOfLatestToast());
		assertTrue(index.isFinishing());
	}

	@Test
	public void rowsWaitForPicturesWhileScrolling() throws Exception {
		start();
		ListView first = list(R.id.listview_first);
		// Calling the listener directly simulates a fling without any touch events.
		AbsListView.OnScrollListener osl = shadowOf(first).getOnScrollListener();
		osl.onScrollStateChanged(first, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		View row = first.getChildAt(1);
		// While busy, a row rebound to an item shows the placeholder text and the ibg image
		// instead of that item.
		first.getAdapter().getView(1, row, first);
		assertEquals("加载中…", text(row, R.id.ItemTitle));
		assertEquals(R.drawable.ibg, shadowOf(((ImageView) row.findViewById(R.id.smallpic))
				.getDrawable()).getCreatedFromResId());

		// Going idle refills the visible rows with their items and starts their picture loads.
		osl.onScrollStateChanged(first, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("副标题y2", text(row, R.id.ItemTitle));
		waitFor(() -> ((ImageView) row.findViewById(R.id.smallpic)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void idleLoadsTheTopRowOnceTheHeadlineIsScrolledOff() throws Exception {
		// Twelve items let the list scroll the headline off screen.
		feed("yaowen.xml", "y1", "y2", "y3", "y4", "y5", "y6", "y7", "y8", "y9", "y10", "y11", "y12");
		index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		ListView first = list(R.id.listview_first);
		// With position 4 at the top, the headline at position 0 is off screen, so the top view is
		// an ordinary row.
		first.setSelection(4);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(4, first.getFirstVisiblePosition());
		AbsListView.OnScrollListener osl = shadowOf(first).getOnScrollListener();
		osl.onScrollStateChanged(first, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		// getChildAt(0) is the view now showing position 4.
		View top = first.getAdapter().getView(4, first.getChildAt(0), first);
		assertEquals("加载中…", text(top, R.id.ItemTitle));
		osl.onScrollStateChanged(first, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Going idle fills the top visible row even though it is not the headline.
		assertEquals("副标题y5", text(top, R.id.ItemTitle));
	}

	@Test
	public void recycledRowGetsNoLatePictureOfItsOldItem() throws Exception {
		ArrayList<Item> items = new ArrayList<Item>();
		for (String id : new String[] { "late1", "late2" }) {
			serve(id + ".png", png());
			Item item = new Item();
			item.setPicurl(Constants.SERVER + id + ".png");
			items.add(item);
		}
		// The adapter is built outside any activity, so the test controls busy state and recycling
		// exactly.
		PictureItemsAdapter pia = new PictureItemsAdapter(RuntimeEnvironment.getApplication(), items,
				AsyncImageLoader.getInstance(), 1);
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		// Binding the row to late1 starts late1's picture load.
		View row = pia.getView(0, null, parent);
		// While busy, rebinding the same row to late2 starts no load and shows the placeholder.
		pia.setBusy(true);
		pia.getView(1, row, parent);
		// Waits until late1's load has returned; its picture must not land on the row that now
		// shows late2.
		drainImageLoads();
		assertEquals(R.drawable.ibg, shadowOf(((ImageView) row.findViewById(R.id.smallpic))
				.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tappingHeadlineOrRowOpensArticle() throws Exception {
		start();
		ListView first = list(R.id.listview_first);
		// A row click at position 2 opens the article for y3.
		first.performItemClick(first.getChildAt(2), 2, 2);
		Intent it = shadowOf(index).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("y3", ((Item) it.getSerializableExtra("item")).getArticleid());

		// Tapping the headline text opens the first item.
		index.findViewById(R.id.imageText).performClick();
		it = shadowOf(index).getNextStartedActivity();
		assertEquals("y1", ((Item) it.getSerializableExtra("item")).getArticleid());
	}
}
