/*
 * Shows a news front page with a row of section buttons and a footer, swapping in a cached article
 * list for each section. onCreate wires the buttons, loads the first section through initData and
 * builds the lists in initUI. A button click then runs refreshAll, which restyles the buttons,
 * loads or reuses the section's data and swaps list, adapter and header in refreshUI. Sections
 * below 10 show a headline, taken off the front of the list, as a tappable header on the first
 * ListView. Sections 11 and 21 use a second ListView without a header. Tapping a row opens the
 * article, or the picture viewer in section 21.
 */
package cn.com.mitano.times.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.mitano.times.R;
import cn.com.mitano.times.adapter.PictureItemsAdapter;
import cn.com.mitano.times.adapter.PictureItemsAdapter.ViewHolder;
import cn.com.mitano.times.custom.ComplexButton;
import cn.com.mitano.times.model.Item;
import cn.com.mitano.times.service.NewsService;
import cn.com.mitano.times.util.Constants;
import cn.com.mitano.times.util.thread.AsyncImageLoader;
import cn.com.mitano.times.util.thread.AsyncImageLoader.ImageCallback;

import java.util.ArrayList;

public class IndexActivity extends BaseActivity {

	private NewsService newsS = NewsService.instance();

	private ListView listView;
	private PictureItemsAdapter pia;
	private AsyncImageLoader picload;
	/**
	 * Id of the section on screen (1 to 5, 11 or 21), and 0 until initUI sets it to 1. refreshUI
	 * and reinitButtons compare the new id against it, so it must change only after both have run.
	 */
	private int prebid = 0;

	private ArrayList<Item> list = null;
	@SuppressWarnings("unchecked")
	private ArrayList<Item>[] lists = new ArrayList[7];
	private Item item = null;
	/**
	 * Headline item removed from the front of each headed section's list and stored in the same
	 * slot, so a revisited section gets its header back.
	 */
	private Item[] items = new Item[5];

	private ImageView headimageView;
	private TextView headtext;
	/**
	 * True for sections below 10. The click listener and refreshImage use it to shift row
	 * positions by one for the header.
	 */
	private boolean hadhead = true;

	/**
	 * pias[0] serves every section except 21 and is refilled through addPara; pias[1] is created
	 * on the first visit to section 21.
	 */
	private PictureItemsAdapter[] pias = new PictureItemsAdapter[2];
	/**
	 * lviews[0] carries the headline header; lviews[1] is the headerless list used for sections
	 * above 10.
	 */
	private ListView[] lviews = new ListView[2];
	private AbsListView.OnScrollListener osl = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Tells the current adapter while a touch scroll or fling is running. Once the list
			// settles, it clears the flag and refreshImage fills in the rows now visible.
			switch (scrollState) {
			case SCROLL_STATE_IDLE:
				pia.setBusy(false);
				refreshImage(view);
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				pia.setBusy(true);
				break;
			case SCROLL_STATE_FLING:
				pia.setBusy(true);
				break;
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	private OnClickListener clickhead = new OnClickListener() {

		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(IndexActivity.this, ArticleActivity.class);
			Bundle extras = new Bundle();
			extras.putSerializable("item", item);
			it.putExtras(extras);
			it.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			IndexActivity.this.startActivity(it);

		}
	};
	private OnItemClickListener articleClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			Item tempitem = null;
			// With a header, ListView counts the header as position 0, so row 3 maps to
			// list.get(2). Position 0, or a position past the end of the list, opens the headline
			// instead.
			if (hadhead) {
				if (list != null && list.size() > position - 1 && position > 0)
					tempitem = list.get(position - 1);
				else
					tempitem = item;
			} else {
				// Without a header, positions match list indexes, and an out-of-range position
				// falls back to the first item.
				if (list != null && list.size() > position) {
					tempitem = list.get(position);
				} else
					tempitem = list.get(0);
			}

			if (tempitem != null) {
				Intent it = new Intent();
				// prebid holds the current section here, and only section 21 exceeds 20, so
				// picture rows go to the picture viewer.
				if (prebid > 20) {
					it.setClass(IndexActivity.this, PictureDetailActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				} else {
					it.setClass(IndexActivity.this, ArticleActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				}
				Bundle extras = new Bundle();
				extras.putSerializable("item", tempitem);
				it.putExtras(extras);
				IndexActivity.this.startActivity(it);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.index);
		picload = AsyncImageLoader.getInstance();
		// Attaches the shared click listener and highlights button1 and footer1 for the starting
		// section.
		initButtons();
		// Must run before initUI, which reads the list and headline that it loads.
		initData(0);
		initUI();
	}

	private void refreshImage(AbsListView view) {
		int f = view.getFirstVisiblePosition();
		int c = view.getChildCount();
		int start = 0;
		// With a header, f is decremented, so child i maps to data index i+f. Child 0 is the header
		// and skipped only while the header is on screen (first visible 0): then child 1 maps to item 0.
		if (hadhead) {
			if (f == 0)
				start = 1;// 少了一个头部
			f--;
		}
		for (int i = start; i < c; i++) {
			View v = view.getChildAt(i);
			ViewHolder holder = (ViewHolder) v.getTag();
			if (holder != null) {
				if (holder.tag) {
					pia.showPictureDetails(i + f, holder);
				}
			}
		}
	}

	private void initUI() {
		lviews[0] = (ListView) findViewById(R.id.listview_first);
		listView = lviews[0];
		lviews[1] = (ListView) findViewById(R.id.listview_second);
		lviews[1].setOnItemClickListener(this.articleClickListener);
		lviews[1].setOnScrollListener(osl);
		lviews[1].setVisibility(View.GONE);

		// The header is built only when the first headline has a picture. It is added before
		// setAdapter, as ListView requires for header views on older platforms.
		if (item != null && item.getPicurl() != null) {
			String url = item.getPicurl();
			View headview = this.inflateView(R.layout.showinfotop);
			listView.addHeaderView(headview);
			headview.setOnClickListener(this.clickhead);
			headimageView = (ImageView) headview
					.findViewById(R.id.ImageViewImage);
			headimageView.setOnClickListener(this.clickhead);
			headtext = (TextView) headview.findViewById(R.id.imageText);
			headtext.setText(item.getTitle());
			headtext.setOnClickListener(this.clickhead);
			// loadImage may return a ready bitmap, which is shown at once below; otherwise the
			// callback sets the image when loading finishes.
			Bitmap bit = picload.loadImage(url, -1,
					new ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl, int position) {
							headimageView.setImageBitmap(imageDrawable);
						}
					});

			if (bit != null)
				headimageView.setImageBitmap(bit);
		}
		pias[0] = new PictureItemsAdapter(this, list, picload, 1);
		pia = pias[0];
		listView.setAdapter(pia);
		listView.setOnItemClickListener(this.articleClickListener);
		listView.setOnScrollListener(osl);
		// Marks section 1 as current. initData(0) loaded the same slot, since section ids 0 and 1
		// both map to slot 0.
		prebid = 1;
	}

	private void refreshAll(int bid) {
		// hadhead is set before the early return, so it always matches the id just clicked. A
		// click on the current section does nothing else.
		if (bid > 10) {
			hadhead = false;
		} else
			hadhead = true;
		if (prebid == bid)
			return;
		reinitButtons(bid);
		initData(bid);
		refreshUI(bid);
	}

	private void refreshUI(int bid) {
		// The ListViews are swapped only when crossing between headed sections (below 10) and the
		// others. Moving from section 2 to section 5, for example, keeps the same ListView.
		if (bid > 10 && prebid < 10) {
			listView = lviews[1];
			lviews[0].setVisibility(View.GONE);
			lviews[1].setVisibility(View.VISIBLE);
		}
		if (bid < 10 && prebid > 10) {
			listView = lviews[0];
			lviews[1].setVisibility(View.GONE);
			lviews[0].setVisibility(View.VISIBLE);
		}
		switch (bid) {
		// Section 11 reuses the main adapter, with its new list, on the headerless ListView.
		case 11:
			pia = pias[0];
			pia.addPara(list, bid);
			break;
		case 21:// 只有图片列表使用另外一个适配器
			if (pias[1] == null) {
				pias[1] = new PictureItemsAdapter(this, list, picload, bid);
			}
			pia = pias[1];
			break;
		default:
			// Headed sections refresh the header's title and show a loading image until the
			// headline picture arrives.
			if (item != null && item.getPicurl() != null) {

				headtext.setText(item.getTitle());
				headimageView.setImageResource(R.drawable.load_l);
				Bitmap bit = picload.loadImage(
						item.getPicurl(), -1, new ImageCallback() {
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl, int position) {
								headimageView.setImageBitmap(imageDrawable);
							}
						});
				if (bit != null)
					headimageView.setImageBitmap(bit);
			}
			pia = pias[0];
			pia.addPara(list, bid);
			break;
		}
		// setAdapter runs only when the headerless ListView is involved. Between headed sections,
		// addPara refills pias[0] in place.
		if (bid > 10 || prebid > 10)
			listView.setAdapter(pia);
		listView.smoothScrollToPosition(0);
		prebid = bid;
	}

	private void initData(int i) {
		String url = null;
		int position = 0;
		// Maps a section id to a feed and a cache slot: 11 goes to slot 5, 21 to slot 6 and 2 to 5
		// to slots 1 to 4, while 0, 1 and any other id use slot 0.
		switch (i) {
		case 0:
		default:
			url = Constants.YAOWEN;
			position = 0;
			break;
		case 11:
			url = Constants.PAIHANG;
			position = 5;
			break;
		case 21:
			url = Constants.TUPIAN;
			position = 6;
			break;
		case 2:
			url = Constants.RENSHI;
			position = 1;
			break;
		case 3:
			url = Constants.WAIJIAO;
			position = 2;
			break;
		case 4:
			url = Constants.GUANDIAN;
			position = 3;
			break;
		case 5:
			url = Constants.SHEHUI;
			position = 4;
			break;
		}
		list = lists[position];
		if (list == null) {
			list = NewsService.getListItems(url);
			// An empty feed closes the screen through closeByAccident and leaves the slot
			// uncached, so a later visit fetches the feed again.
			if (list.size() == 0) {
				closeByAccident();
				return;
			}
			// For headed sections, the first item becomes the headline and is removed, so the list
			// holds only the rows below the header.
			if (list != null && i < 10) {
				item = list.get(0);
				if (item == null)
					closeByAccident();
				list.remove(0);
				items[position] = item;
			}
			lists[position] = list;
		} else if (i < 10)
			item = items[position];
	}

	private void setfootbuttonBG(int i, boolean focus) {
		ComplexButton button;
		// Ids 1 to 5 pick the section buttons, 11 and 21 pick footer buttons, and 0 or any other
		// id picks footer1. With focus the chosen button is drawn as clicked; otherwise it is
		// reset.
		switch (i) {
		case 1:
			button = (ComplexButton) IndexActivity.this.findViewById(R.id.button1);
			break;
		case 2:
			button = (ComplexButton) IndexActivity.this.findViewById(R.id.button2);
			break;
		case 3:
			button = (ComplexButton) IndexActivity.this.findViewById(R.id.button3);
			break;
		case 4:
			button = (ComplexButton) IndexActivity.this.findViewById(R.id.button4);
			break;
		case 5:
			button = (ComplexButton) IndexActivity.this.findViewById(R.id.button5);
			break;
		case 11:
			button = (ComplexButton) IndexActivity.this.findViewById(R.id.footer2);
			break;
		case 21:
			button = (ComplexButton) IndexActivity.this.findViewById(R.id.footer3);
			break;
		default:
			button = (ComplexButton) IndexActivity.this.findViewById(R.id.footer1);
			break;
		}
		if (focus)
			button.clicked();
		else
			button.reset();
	}

	private void reinitButtons(int i) {
		LinearLayout frame = (LinearLayout) findViewById(R.id.linearButtons);
		// Entering section 11 or 21 from a headed section hides the section row and moves the
		// highlight from the old button and footer1 to the new footer button.
		if (i > 10 && prebid < 10) {
			frame.setVisibility(View.GONE);
			setfootbuttonBG(prebid, false);
			setfootbuttonBG(0, false);
			setfootbuttonBG(i, true);
		} else if (prebid > 10 && i < 10) {
			// Returning to a headed section shows the row again, highlights button1 and footer1,
			// and clears the old footer button.
			frame.setVisibility(View.VISIBLE);
			setfootbuttonBG(1, true);
			setfootbuttonBG(0, true);
			setfootbuttonBG(prebid, false);
		} else {
			// Otherwise only the highlight moves from the old section to the new one.
			setfootbuttonBG(prebid, false);
			setfootbuttonBG(i, true);
		}
	}

	private void initButtons() {
		// One listener serves both rows. Ids it does not match, including footer1, leave i at 1
		// and return to the first section. footer4 and footer5 open another screen and then also
		// call refreshAll(1).
		OnClickListener listener = new OnClickListener() {
			public void onClick(View v) {
				if (v instanceof ComplexButton) {
					ComplexButton b = (ComplexButton) v;
					int i = 1;
					switch (b.getId()) {
					case R.id.button1:
						i = 1;
						break;
					case R.id.button2:
						i = 2;
						break;
					case R.id.button3:
						i = 3;
						break;
					case R.id.button4:
						i = 4;
						break;
					case R.id.button5:
						i = 5;
						break;
					case R.id.footer2:
						i = 11;
						break;
					case R.id.footer3:
						i = 21;
						break;
					case R.id.footer4:
						Intent it = new Intent();
						it.setClass(IndexActivity.this, SaveListActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						IndexActivity.this.startActivity(it);
						break;
					case R.id.footer5:
						Intent it2 = new Intent();
						it2.setClass(IndexActivity.this, AboutUsActivity.class);
						IndexActivity.this.startActivity(it2);
						break;
					default:
						break;
					}

					IndexActivity.this.refreshAll(i);
				}
			}
		};
		LinearLayout frame = (LinearLayout) findViewById(R.id.linearButtons);
		for (int i = 0; i < frame.getChildCount(); ++i) {
			View o = frame.getChildAt(i);
			if (o instanceof ComplexButton) {
				ComplexButton button = (ComplexButton) o;
				button.setOnClickListener(listener);
			}
		}
		setfootbuttonBG(1, true);
		setfootbuttonBG(0, true);
		LinearLayout footer = (LinearLayout) findViewById(R.id.footers);
		for (int i = 0; i < footer.getChildCount(); ++i) {
			View o = footer.getChildAt(i);
			if (o instanceof ComplexButton) {
				ComplexButton button = (ComplexButton) o;
				button.setOnClickListener(listener);
			}
		}
	}
}
