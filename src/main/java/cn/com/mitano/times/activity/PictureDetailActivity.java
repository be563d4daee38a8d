/*
 * Full-screen viewer for one article's picture gallery, paged by buttons or horizontal swipes.
 * onCreate reads the article from the intent, takes the picture list passed with it or fetches
 * one, and shows the starting picture. Every page change adjusts position and calls ShowContent,
 * which loads the picture into one of two image views in a ViewFlipper and flips to it. Image
 * loads finish asynchronously and are dropped if the user has moved on. Tapping an image toggles
 * full screen by hiding the header, footer and caption.
 */
package cn.com.mitano.times.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.com.mitano.times.R;
import cn.com.mitano.times.custom.ComplexButton;
import cn.com.mitano.times.model.Item;
import cn.com.mitano.times.model.PictureItem;
import cn.com.mitano.times.service.NewsService;
import cn.com.mitano.times.util.thread.AsyncImageLoader;
import cn.com.mitano.times.util.thread.AsyncImageLoader.ImageCallback;
import cn.com.mitano.times.widget.GestureImageView;

import java.util.ArrayList;

public class PictureDetailActivity extends BaseActivity {

	private GestureImageView mImageView;
	private GestureImageView mImageView2;

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector gestureDetector;

	private ArrayList<PictureItem> pictures;
	private TextView picalt;
	private AsyncImageLoader picload;

	private LinearLayout head;
	private LinearLayout foot;
	private ViewFlipper viewFlipper;

	private int position = 0;
	/**
	 * Starting position. A picture goes to mImageView when its position has the same parity as
	 * this one and to mImageView2 otherwise, so consecutive pages alternate between the views.
	 */
	private int inpos;
	private Item item;

	private boolean full_screen = false;

	private Bitmap nowpic = null;
	private Bitmap nowpic2 = null;
	private float scalerate = 1.0f;

	private View.OnClickListener imageocl = new View.OnClickListener() {
		public void onClick(View v) {
			full_screen = !full_screen;
			if (head != null) {
				if (full_screen)
					head.setVisibility(View.GONE);
				else
					head.setVisibility(View.VISIBLE);
			}
			if (foot != null) {
				if (full_screen)
					foot.setVisibility(View.GONE);
				else
					foot.setVisibility(View.VISIBLE);
			}
			if (full_screen)
				picalt.setVisibility(View.GONE);
			else
				picalt.setVisibility(View.VISIBLE);
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		this.setContentView(R.layout.picturedetails);
		if (back != null)
			back.setVisibility(View.VISIBLE);
		item = (Item) getIntent().getSerializableExtra("item");
		// Without an article there is nothing to show, so the screen closes before any view is
		// touched.
		if (item == null) {
			finish();
			return;
		}
		// The grid hands over its pictures and the tapped position; otherwise the list is fetched.
		pictures = (ArrayList<PictureItem>) getIntent().getSerializableExtra("pictures");
		if (pictures == null)
			pictures = NewsService.getPictureList(item.getUrl());
		position = getIntent().getIntExtra("position", 0);
		picload = AsyncImageLoader.getInstance();
		inpos = position;
		picalt = (TextView) findViewById(R.id.textView_footinfo);
		viewFlipper = (ViewFlipper) this.findViewById(R.id.ImageFlipper);
		mImageView = (GestureImageView) findViewById(R.id.imageViewf);
		mImageView2 = (GestureImageView) findViewById(R.id.imageViews);
		head = (LinearLayout) findViewById(R.id.LinearLayout_h);
		foot = (LinearLayout) findViewById(R.id.linearLayout_foot);

		mImageView.setOnClickListener(imageocl);
		mImageView2.setOnClickListener(imageocl);
		// Initial display with next set to 0, which means no animation and no flip.
		ShowContent(0);
		ComplexButton backbuttonleft = (ComplexButton) this
				.findViewById(R.id.buttonleft);
		ComplexButton backbuttonright = (ComplexButton) this
				.findViewById(R.id.buttonright);
		ComplexButton fbg = (ComplexButton) this.findViewById(R.id.forward);
		if (fbg != null) {
			fbg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent it = new Intent(PictureDetailActivity.this,
							SendChooseActivity.class);
					Bundle mBundle = new Bundle();
					// Forwards both the article and the picture currently shown, if any.
					PictureItem picture = position < pictures.size() ? pictures.get(position) : null;
					mBundle.putSerializable("item", item);
					mBundle.putSerializable("picitem", picture);
					it.putExtras(mBundle);
					PictureDetailActivity.this.startActivity(it);
				}
			});

		}
		if (backbuttonleft != null) {
			backbuttonleft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (position > 0) {
						position--;
						ShowContent(-1);

					} else {
						showToast("这是第一页！", false);
					}
				}
			});
		}
		if (backbuttonright != null) {
			backbuttonright.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The bound keeps position inside the list, so ShowContent gets a valid index;
					// at the last picture a notice is shown instead.
					if (position < pictures.size() - 1) {
						position++;
						ShowContent(1);
					} else {
						showToast("这是最后一页！", false);
					}
				}
			});
		}

		gestureDetector = new GestureDetector(this,
				new GestureDetector.OnGestureListener() {
					public boolean onDown(MotionEvent e) {
						return false;
					}

					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						boolean i = false;
						// A fling counts as a page turn when the finger travels over 100 px
						// horizontally with velocity beyond 50 in the same direction. Starting at
						// x 400 and ending at 250 with velocityX -300 moves to the next picture.
						if ((e1.getX() - e2.getX()) > 100 && (velocityX < -50)) {
							if (position < pictures.size() - 1) {
								position++;
								ShowContent(1);
							} else
								showToast("这是最后一页！", false);
							// The swipe is reported as consumed even at either end of the list.
							i = true;
						} else if ((e1.getX() - e2.getX()) < -100
								&& (velocityX > 50)) {
							if (position > 0) {
								position--;
								ShowContent(-1);
							} else
								showToast("这是第一页！", false);
							i = true;
						}
						return i;
					}

					public void onLongPress(MotionEvent e) {
					}

					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						return false;
					}

					public void onShowPress(MotionEvent e) {
					}

					public boolean onSingleTapUp(MotionEvent e) {
						return false;
					}
				});
		// Both views share the detector, so swipes work whichever view is showing.
		mImageView.setGestureDetector(gestureDetector);
		mImageView2.setGestureDetector(gestureDetector);
	}

	private void ShowContent(int next) {
		scalerate = 1.0f;
		if (position >= 0 && position < pictures.size()) {
			// With inpos 2, position 3 loads into mImageView2 and position 4 loads back into
			// mImageView, so the view being flipped to is the one just filled.
			if (inpos % 2 == position % 2)
				nowpic = showPicture(position, this.mImageView);
			else
				nowpic2 = showPicture(position, this.mImageView2);
			// showNext serves both directions; the slide animations alone set which way the change
			// appears to move.
			switch (next) {
			case -1:
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
						android.R.anim.slide_in_left));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						android.R.anim.slide_out_right));
				viewFlipper.showNext();
				break;
			case 1:
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.slide_in_right));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.slide_out_left));
				viewFlipper.showNext();
				break;
			}
			PictureItem pi = pictures.get(position);
			picalt.setText(pi.getDesc());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	private Bitmap showPicture(final int position, final ImageView iv) {
		final PictureItem picture = pictures.get(position);
		// The callback carries the picture's own position, so isSamePic can drop a bitmap that
		// arrives after the user has paged away.
		Bitmap bitMap = picload.loadImage(picture.getUrl(), picture.getLurl(), position,
				new ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl, int position) {
						if (isSamePic(position))
							iv.setImageBitmap(imageDrawable);
					}
				});
		// A ready bitmap is shown at once; otherwise a loading image stays until the callback
		// fires.
		if (bitMap != null)
			iv.setImageBitmap(bitMap);
		else
			iv.setImageResource(R.drawable.load_l);
		return null;
	}

	/**
	 * Compares against the page currently being shown.
	 */
	protected boolean isSamePic(int position) {
		return this.position == position;
	}
}
