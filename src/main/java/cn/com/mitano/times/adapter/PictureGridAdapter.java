/*
 * Feeds a grid of square picture cells from a list of PictureItem, fetching each image through the
 * shared AsyncImageLoader. getView builds or reuses an ImageView, then either starts a load or,
 * while busy is set, shows only the placeholder. cellUrls ties each cell to the url it last asked
 * for. The load callback writes a bitmap only when that url still matches, so a late result cannot
 * overwrite a recycled cell.
 */
package cn.com.mitano.times.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cn.com.mitano.times.R;
import cn.com.mitano.times.model.PictureItem;
import cn.com.mitano.times.util.thread.AsyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PictureGridAdapter extends ArrayAdapter<PictureItem> {

    private Context mContext;
    private ArrayList<PictureItem> pictures;
    private AsyncImageLoader picload;
    /**
     * Chooses the getView branch: true shows placeholders and starts no loads, false loads
     * pictures.
     */
    private boolean busy = false;
    /** The url each cell was last asked to show; a load for another url is not put in it. */
    private HashMap<ImageView, String> cellUrls = new HashMap<ImageView, String>();

    public PictureGridAdapter(Context context, List<PictureItem> items) {
	super(context, 0, items);
	mContext = context;
	pictures = (ArrayList<PictureItem>) items;
	picload = AsyncImageLoader.getInstance();
    }

    public boolean isBusy() {
	return busy;
    }

    public void setBusy(boolean busy) {
	this.busy = busy;
    }

    public int getCount() {
	return pictures.size();
    }

    public PictureItem getItem(int position) {
	return pictures.get(position);
    }

    public long getItemId(int position) {
	return position;
    }

    public View getView(final int position, View convertView, ViewGroup par) {
	ImageView iv;
	if (convertView == null) {
	    iv = new ImageView(mContext);
	    // Cells are 100 by 100 pixels, and CENTER_CROP fills that square by trimming the longer
	    // side of the picture.
	    iv.setLayoutParams(new AbsListView.LayoutParams(100, 100));
	    iv.setAdjustViewBounds(true);
	    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
	} else {
	    iv = (ImageView) convertView;
	}
	if (!busy) {
	    showPicture(position, iv);
	} else {
	    reloading(position, iv);
	}
	return iv;
    }

    private void reloading(int position, ImageView iv) {
	iv.setImageResource(R.drawable.ibg);
	// Dropping the entry makes any pending callback for this cell fail its url check, so the
	// placeholder stays.
	cellUrls.remove(iv);
	iv.setTag(true);
    }

    public void showPicture(int position, final ImageView iv) {

	final PictureItem picture = pictures.get(position);
	// Recorded before the load starts so that the callback has a url to compare against.
	cellUrls.put(iv, picture.getUrl());
	Bitmap bitMap = picload.loadImage(picture.getUrl(), position,
		new AsyncImageLoader.ImageCallback() {

		    public void imageLoaded(Bitmap imageDrawable,
			    String imageUrl, int i) {
			// A recycled cell may show another picture by now.
			if (imageUrl.equals(cellUrls.get(iv)))
			    iv.setImageBitmap(imageDrawable);
		    }
		});

	// A non-null return is shown at once; otherwise the placeholder stays until a callback arrives
	// whose url still matches this cell.
	if (bitMap != null) {
	    iv.setImageBitmap(bitMap);
	} else {
	    iv.setImageResource(R.drawable.ibg);
	}
	iv.setTag(false);
    }
}
