/*
 * Drives the picture viewer (PictureDetailActivity) and the picture grid (PictureGridActivity)
 * under Robolectric, against picture lists that album(n) builds and serves. A list is reached
 * either from the home screen's picture section or by handing the grid an intent carrying the item
 * extra. A tapped grid cell yields the intent that then builds the viewer, so a test can follow
 * one picture from the list through the viewer to the forward screen. The viewer's position is
 * read back through its caption text and through the toasts shown at either end of the list.
 */
package cn.com.mitano.times;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.mitano.times.activity.IndexActivity;
import cn.com.mitano.times.activity.PictureDetailActivity;
import cn.com.mitano.times.activity.PictureGridActivity;
import cn.com.mitano.times.activity.SendChooseActivity;
import cn.com.mitano.times.adapter.PictureGridAdapter;
import cn.com.mitano.times.model.Item;
import cn.com.mitano.times.model.PictureItem;
import cn.com.mitano.times.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The picture viewer and the picture grid. */
public class PictureTest extends AppTestBase {

	/** A picture list of n pictures at json/album.json, and an item naming it. */
	private Item album(int n) throws Exception {
		// Builds the list body by hand: for n = 2 it is {"items":[{…"id":"0"…},{…"id":"1"…}]}, and
		// for n = 0 it is just {"items":[]}, which the empty-album test relies on.
		StringBuilder sb = new StringBuilder("{\"items\":[");
		for (int i = 0; i < n; i++) {
			String pic = Constants.SERVER + "pic" + i + ".png";
			// Each entry gets id i, caption 图i, a size of 96 by 96 and the same address for url
			// and lurl, so the served picture is found whichever of the two is loaded; 96 is also
			// the width WidgetTest asserts for png().
			sb.append(i > 0 ? "," : "").append("{\"id\":\"").append(i).append("\",\"height\":\"96\",")
					.append("\"desc\":\"图").append(i).append("\",\"width\":\"96\",\"url\":\"").append(pic)
					.append("\",\"lurl\":\"").append(pic).append("\"}");
			// Every picture the list names is served, so the loads succeed and leave a
			// BitmapDrawable for the tests to wait on.
			serve("pic" + i + ".png", png());
		}
		serve("json/album.json", sb.append("]}").toString());
		Item item = ArticleTest.item("album");
		// The item carries only the name album.json, while the list itself is served under json/.
		item.setUrl("album.json");
		return item;
	}

	private String caption(PictureDetailActivity v) {
		return ((TextView) v.findViewById(R.id.textView_footinfo)).getText().toString();
	}

	/**
	 * Sends a down, one move at the midpoint and an up, 10 ms apart, at a fixed y of 100 and all
	 * with the same down time t. From 300 to 20 the pointer passes 300, 160 and 20, a leftward
	 * drag that the test expects to advance one picture; from 20 to 300 it goes back one.
	 */
	private void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void viewerPagesSwipesAndGoesFullScreen() throws Exception {
		Item album = album(3);
		serve("tupian.xml", "<items><item><articleid>album</articleid><title>图集</title>"
				+ "<subtitle>图集</subtitle><url>album.json</url></item></items>");
		feed("yaowen.xml", "y1", "y2");
		// Home-screen path: after footer3 is clicked, row 0 of listview_second must open the
		// viewer with the album item, the only item in tupian.xml.
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		index.findViewById(R.id.footer3).performClick();
		ListView second = (ListView) index.findViewById(R.id.listview_second);
		second.performItemClick(null, 0, 0);
		Intent it = shadowOf(index).getNextStartedActivity();
		assertEquals(PictureDetailActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(album.getUrl(), ((Item) it.getSerializableExtra("item")).getUrl());

		// The viewer is built from the very intent the home screen started, so it reads the same
		// serialized item.
		PictureDetailActivity v = Robolectric.buildActivity(PictureDetailActivity.class, it).setup().get();
		assertEquals("图0", caption(v));
		final ImageView first = (ImageView) v.findViewById(R.id.imageViewf);
		// The picture loads asynchronously; waiting for a BitmapDrawable makes the later swipes
		// and clicks act on a loaded picture.
		waitFor(() -> first.getDrawable() instanceof BitmapDrawable);
		// At index 0 the left button only toasts and the caption stays 图0; the right button then
		// moves on to 图1.
		v.findViewById(R.id.buttonleft).performClick();
		assertEquals("这是第一页！", ShadowToast.getTextOfLatestToast());
		v.findViewById(R.id.buttonright).performClick();
		assertEquals("图1", caption(v));
		// Swipes work on imageViews as well as on imageViewf: right to left advances, and left to
		// right goes back.
		swipe(v.findViewById(R.id.imageViews), 300, 20);
		assertEquals("图2", caption(v));
		v.findViewById(R.id.buttonright).performClick();
		// At the last picture the right button only toasts.
		assertEquals("这是最后一页！", ShadowToast.getTextOfLatestToast());
		swipe(first, 20, 300);
		assertEquals("图1", caption(v));

		// A click on the picture toggles full screen: the first click hides the header, the foot
		// bar and the caption, and the second shows the foot bar again.
		first.performClick();
		assertEquals(View.GONE, v.findViewById(R.id.LinearLayout_h).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.linearLayout_foot).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.textView_footinfo).getVisibility());
		first.performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.linearLayout_foot).getVisibility());
	}

	@Test
	public void gridOpensViewerAtTappedPictureAndForwardsIt() throws Exception {
		Item album = album(3);
		Intent it = new Intent().putExtra("item", album);
		PictureGridActivity grid = Robolectric.buildActivity(PictureGridActivity.class, it).setup().get();
		GridView gv = (GridView) grid.findViewById(R.id.pictrueGridView);
		assertEquals(3, gv.getAdapter().getCount());
		// Position 1 with id 1 stands for a tap on the second cell; the viewer then opens on that
		// picture, 图1, rather than on the first.
		gv.performItemClick(gv.getChildAt(1), 1, 1);
		Intent open = shadowOf(grid).getNextStartedActivity();
		PictureDetailActivity v = Robolectric.buildActivity(PictureDetailActivity.class, open).setup().get();
		assertEquals("图1", caption(v));
		v.findViewById(R.id.buttonright).performClick();
		assertEquals("图2", caption(v));

		// Forward sends the picture on screen now, 图2, not the one tapped in the grid, together
		// with the album item.
		v.findViewById(R.id.forward).performClick();
		Intent send = shadowOf(v).getNextStartedActivity();
		assertEquals(SendChooseActivity.class.getName(), send.getComponent().getClassName());
		assertEquals("album", ((Item) send.getSerializableExtra("item")).getArticleid());
		assertEquals("图2", ((PictureItem) send.getSerializableExtra("picitem")).getDesc());
	}

	@Test
	public void gridWaitsWhileScrolling() throws Exception {
		Intent it = new Intent().putExtra("item", album(2));
		PictureGridActivity grid = Robolectric.buildActivity(PictureGridActivity.class, it).setup().get();
		GridView gv = (GridView) grid.findViewById(R.id.pictrueGridView);
		// The shadow exposes the listener the grid registered, so scroll states can be fed in
		// directly without a real fling.
		AbsListView.OnScrollListener osl = shadowOf(gv).getOnScrollListener();
		assertNotNull(osl);
		// While the grid is touch-scrolling, getView marks the cell with the tag true and, as the
		// next steps show, holds its picture back.
		osl.onScrollStateChanged(gv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		final ImageView cell = (ImageView) gv.getChildAt(1);
		gv.getAdapter().getView(1, cell, gv);
		assertEquals(true, cell.getTag());
		// Going idle clears the tag, and the held-back picture then loads into the cell.
		osl.onScrollStateChanged(gv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(false, cell.getTag());
		waitFor(() -> cell.getDrawable() instanceof BitmapDrawable);

		// A cell taken for another picture while its first one still loads keeps the placeholder.
		PictureGridAdapter adapter = new PictureGridAdapter(RuntimeEnvironment.getApplication(),
				pictures("cell1.png", "cell2.png"));
		// Cell 0 is made while the adapter is idle, so its load starts; the adapter is then set
		// busy and the same view is handed to position 1, which starts no load of its own while
		// busy.
		ImageView reused = (ImageView) adapter.getView(0, null, gv);
		adapter.setBusy(true);
		adapter.getView(1, reused, gv);
		drainImageLoads();
		// getCreatedFromResId tells which resource the drawable came from, so this checks for ibg
		// itself and not just for some drawable.
		assertEquals(R.drawable.ibg, shadowOf(reused.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void withoutPicturesGridClosesAndViewerShowsNone() throws Exception {
		// album(0) serves an empty items array, and the same intent is given to both screens.
		Item item = album(0);
		Intent it = new Intent().putExtra("item", item);
		PictureGridActivity grid = Robolectric.buildActivity(PictureGridActivity.class, it).setup().get();
		// The grid reacts during setup: it toasts and finishes at once.
		assertEquals("没有图片", ShadowToast.getTextOfLatestToast());
		assertTrue(grid.isFinishing());

		PictureDetailActivity v = Robolectric.buildActivity(PictureDetailActivity.class, it).setup().get();
		// The viewer instead stays open with an empty caption, and its right button treats the
		// empty list as already being at the last page.
		assertEquals("", caption(v));
		v.findViewById(R.id.buttonright).performClick();
		assertEquals("这是最后一页！", ShadowToast.getTextOfLatestToast());
		v.findViewById(R.id.forward).performClick();
		// Forward still starts the next screen, but with no picitem extra, since there is no
		// current picture.
		assertNull(shadowOf(v).getNextStartedActivity().getSerializableExtra("picitem"));
	}
}
