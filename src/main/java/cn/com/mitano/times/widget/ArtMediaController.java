/*
 * Subclasses MediaController and forwards both constructors, so it can be built in code or
 * inflated from layout XML.
 */
package cn.com.mitano.times.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

public class ArtMediaController extends MediaController {

	public ArtMediaController(Context context) {
		super(context);
	}
	public ArtMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
