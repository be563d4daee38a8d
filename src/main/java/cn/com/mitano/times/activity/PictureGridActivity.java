/*
 * Shows the pictures of one news item in a grid and opens a detail screen for the tapped one.
 * onCreate reads the serializable "item" extra, fetches its picture list through NewsService using
 * the item's URL, and closes the screen with a toast when the list is null or empty. While the
 * user drags or flings, the grid's adapter is told to hold off loading images. Once scrolling
 * stops, it fills every visible cell whose tag is true. Tapping a cell passes the item, the whole
 * list and the tapped index to PictureDetailActivity.
 */
package cn.com.mitano.times.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import cn.com.mitano.times.R;
import cn.com.mitano.times.adapter.PictureGridAdapter;
import cn.com.mitano.times.model.Item;
import cn.com.mitano.times.model.PictureItem;
import cn.com.mitano.times.service.NewsService;

import java.util.ArrayList;

public class PictureGridActivity extends BaseActivity {
	private PictureGridAdapter pictureAdapter;
	private Item item;
	private ArrayList<PictureItem> pictures;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.picturegrid);
		// Without an item extra there is nothing to show, so the screen closes before any list is
		// fetched.
		this.item = (Item) this.getIntent().getSerializableExtra("item");
		if (this.item == null) {
			this.finish();
			return;
		}
		this.pictures = NewsService.getPictureList(this.item.getUrl());
		if (this.pictures == null || this.pictures.size() == 0) {
			this.showToast("没有图片", false);
			this.finish();
		}
		GridView gridView = (GridView) findViewById(R.id.pictrueGridView);
		// The adapter and click listener are set only when the list has entries; the empty case
		// has already called finish above.
		if (this.pictures != null && this.pictures.size() > 0) {
			pictureAdapter = new PictureGridAdapter(this, pictures);
			gridView.setAdapter(pictureAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> listview, View item,
						int position, long id) {
					Intent intent = new Intent();
					intent.setClass(PictureGridActivity.this,
							PictureDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					Bundle extras = new Bundle();
					extras.putSerializable("item", PictureGridActivity.this.item);
					extras.putSerializable("pictures", PictureGridActivity.this.pictures);
					// position is the tapped cell's index in the list, so 3 means the fourth
					// picture.
					extras.putInt("position", position);
					intent.putExtras(extras);
					PictureGridActivity.this.startActivity(intent);
				}
			});

		}

		// Touch scrolling and flinging both set the adapter busy. Going idle clears the flag and
		// then loads the cells now on screen.
		AbsListView.OnScrollListener onscroll = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Stop load image,in this moment
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					pictureAdapter.setBusy(true);
					break;
				// Start load image,in this moment
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					pictureAdapter.setBusy(false);

					// Children are counted from the first visible row, so child i is list position
					// i + first. With first = 12 and three children, positions 12, 13 and 14 go to
					// showPicture.
					int first = view.getFirstVisiblePosition();
					int count = view.getChildCount();
					for (int i = 0; i < count; i++) {
						ImageView image = (ImageView) view.getChildAt(i);
						// The cast treats every child as an ImageView carrying a Boolean tag, and
						// only children tagged true are passed to showPicture.
						Boolean tag = (Boolean) image.getTag();
						if (tag) {
							pictureAdapter.showPicture(i + first, image);
						}
					}

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					pictureAdapter.setBusy(true);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		};
		gridView.setOnScrollListener(onscroll);

	}

}
