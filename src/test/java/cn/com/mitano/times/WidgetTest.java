/*
 * Exercises AndroidUtil's bitmap helpers on a picture served over HTTP and on generated bitmaps,
 * and ComplexButton built both from the index layout and from code with hand-made attributes.
 * Throughout, child 0 of a ComplexButton is read as its icon and child 1 as its caption.
 */
package cn.com.mitano.times;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.mitano.times.custom.ComplexButton;
import cn.com.mitano.times.util.AndroidUtil;
import cn.com.mitano.times.util.Constants;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The image helpers, and ComplexButton from layout XML. */
public class WidgetTest extends AppTestBase {

	@Test
	public void imageHelpers() throws Exception {
		serve("p.png", png());
		Bitmap pic = AndroidUtil.getBitmap(Constants.SERVER + "p.png");
		assertEquals(96, pic.getWidth());
		// With bounds of 48 by 48, the 96-pixel picture comes back scaled to a width of 48.
		assertEquals(48, AndroidUtil.getBitmap(Constants.SERVER + "p.png", 48, 48).getWidth());
		// An address the server lacks gives null rather than an exception.
		assertEquals(null, AndroidUtil.getBitmap(Constants.SERVER + "missing.png"));

		Bitmap big = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		// Scaling keeps the aspect ratio: 800 by 600 into 200 by 200 uses the smaller factor,
		// 200/800 = 0.25, which gives 200 by 150.
		Bitmap small = AndroidUtil.compress(big, 200, 200);
		assertEquals(200, small.getWidth());
		assertEquals(150, small.getHeight());
		// A picture already inside the bounds is not enlarged.
		assertEquals(800, AndroidUtil.compress(big, 1000, 1000).getWidth());

		Bitmap reflected = AndroidUtil.createReflectionImageWithOrigin(
				Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
		// The result is 100 pixels taller than the 200-pixel original, half of its height.
		assertEquals(300, reflected.getHeight());

		// The file is written and read back to check that it decodes to the same 96-pixel width.
		AndroidUtil.bitmapToFile(pic, Constants.BASEPATH + "out/", "p.png");
		File out = new File(Constants.BASEPATH + "out/p.png");
		assertEquals(96, BitmapFactory.decodeFile(out.getPath()).getWidth());

		AndroidUtil.destroyBitmap(pic);
		assertTrue(pic.isRecycled());
		// A second call on an already recycled bitmap, and a call with null, must both pass
		// without throwing.
		AndroidUtil.destroyBitmap(pic);
		AndroidUtil.destroyBitmap(null);
	}

	private int background(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	@Test
	public void complexButtonReadsItsAttributesAndSwitchesOnClick() {
		View index = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.index, null);
		ComplexButton b = (ComplexButton) index.findViewById(R.id.footer2);
		TextView caption = (TextView) b.getChildAt(1);
		assertEquals("排行", caption.getText().toString());
		assertEquals(0xFFBBBBBB, caption.getCurrentTextColor());
		assertEquals(0xFF000000, background(b));
		float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
		// The icon width is 28 dp converted to pixels with the screen density and rounded.
		assertEquals(Math.round(28 * density), b.getChildAt(0).getLayoutParams().width);
		// In the index layout, button1's icon is GONE.
		assertEquals(View.GONE, ((ComplexButton) index.findViewById(R.id.button1)).getChildAt(0)
				.getVisibility());

		// clicked and reset switch the selected state together with the caption colour and the
		// background.
		b.clicked();
		assertTrue(b.isSelected());
		assertEquals(0xFFFFFFFF, caption.getCurrentTextColor());
		assertEquals(0xFF1E5A9C, background(b));
		b.reset();
		assertFalse(b.isSelected());
		assertEquals(0xFFBBBBBB, caption.getCurrentTextColor());
		assertEquals(0xFF000000, background(b));
	}

	/**
	 * xhdpi fixes the density so the sizes here are exact: a scaledDensity of 2 at the default
	 * font scale makes 20sp come to 40 pixels and the default 18sp to 36 pixels.
	 */
	@Test
	@Config(qualifiers = "xhdpi")
	public void complexButtonCaptionSizeInPixelsAndOpaqueDefaultColour() {
		float sp = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().scaledDensity;
		// chisize is given as 20sp and read as a dimension, so getTextSize, which reports pixels,
		// gives 20 times scaledDensity.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.chisize, "20sp").build();
		TextView sized = (TextView) new ComplexButton(RuntimeEnvironment.getApplication(), attrs).getChildAt(1);
		assertEquals(20 * sp, sized.getTextSize(), 0.01);
		TextView plain = (TextView) new ComplexButton(RuntimeEnvironment.getApplication()).getChildAt(1);
		assertEquals(18 * sp, plain.getTextSize(), 0.01);
		// Without attributes, the caption colour defaults to fully opaque white.
		assertEquals(0xFFFFFFFF, plain.getCurrentTextColor());
	}
}
