/*
 * Lets a GestureDetector see each touch first. When the detector consumes the event, ImageView's
 * own handling, including the click, is skipped; otherwise that handling proceeds as normal.
 */
package cn.com.mitano.times.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that hands its touches to a GestureDetector, so a swipe can page; a touch the
 * detector does not take still makes the usual click.
 */
public class GestureImageView extends ImageView {

	/**
	 * Null until setGestureDetector is called.
	 */
	private GestureDetector gestureDetector;

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no detector set, every event goes straight to ImageView, so the view acts as a
		// plain image.
		if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}
}
