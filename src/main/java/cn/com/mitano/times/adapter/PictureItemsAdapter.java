/*
 * Lists Item rows with a thumbnail and a subtitle, picking one of two row layouts by the bid
 * value: 21 gives the picture layout with the load_l placeholder, and any other value gives the
 * showitem layout with ibg. getView builds a row once, keeps its views in a ViewHolder stored as
 * the row tag, and reads the holder back on reuse. The busy flag switches between starting an
 * image load and showing a loading placeholder. The holder's picurl keeps a late load callback
 * from drawing on a recycled row.
 */
package cn.com.mitano.times.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.mitano.times.R;
import cn.com.mitano.times.model.Item;
import cn.com.mitano.times.util.thread.AsyncImageLoader;

import java.util.ArrayList;

public class PictureItemsAdapter extends ArrayAdapter<Item> {

    private Context mContext;
    private ArrayList<Item> pictures;
    private LayoutInflater pictureInflater;
    private AsyncImageLoader picload;
    /**
     * Layout selector, read both when a row is inflated and when a placeholder is chosen; addPara
     * can change it later.
     */
    private int bid;
    private boolean busy = false;
    private boolean isnew = true;

    public PictureItemsAdapter(Context mContext, ArrayList<Item> pictures,
	    AsyncImageLoader picload, int bid) {
	super(mContext, 0, pictures);

	this.mContext = mContext;
	this.pictures = pictures;
	this.pictureInflater = LayoutInflater.from(this.mContext);
	this.bid = bid;
	this.picload = picload;
    }

    public void addPara(int bid) {
	this.bid = bid;
	this.notifyDataSetChanged();
    }

    /**
     * Swaps in a new list; getCount and getItem read this field, so the new list drives the rows.
     */
    public void addPara(ArrayList<Item> list, int bid) {
	this.bid = bid;
	this.pictures = list;
	this.notifyDataSetChanged();
	isnew = true;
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

    public Item getItem(int position) {
	return pictures.get(position);
    }

    public long getItemId(int position) {
	return position;
    }

    public View getView(final int position, View convertView, ViewGroup par) {
	ViewHolder vh;
	if (convertView == null) {
	    vh = null;
	    // getRightConvertView creates the holder and attaches it as the view's tag, so the holder
	    // is read back from that tag here.
	    convertView = getRightConvertView(convertView, vh, position);
	    vh = (ViewHolder) convertView.getTag();
	} else {
	    vh = (ViewHolder) convertView.getTag();
	}
	if (!busy) {
	    showPictureDetails(position, vh);
	} else {
	    reloading(position, vh);
	}

	return convertView;
    }

    private View getRightConvertView(View convertView, ViewHolder vh,
	    int position) {
	if (vh == null)
	    vh = new ViewHolder();
	View view = null;
	// Example: bid 21 inflates pictureitem and binds PictureImageView and PictureTextView; bid 5
	// falls to the default showitem layout with smallpic and ItemTitle.
	switch (this.bid) {
	case 21:
	    view = pictureInflater.inflate(R.layout.pictureitem, null);

	    vh.mimageview = (ImageView) view
		    .findViewById(R.id.PictureImageView);

	    vh.mItemTitle = (TextView) view.findViewById(R.id.PictureTextView);

	    break;
	default:
	    view = pictureInflater.inflate(R.layout.showitem, null);

	    vh.mimageview = (ImageView) view.findViewById(R.id.smallpic);

	    vh.mItemTitle = (TextView) view.findViewById(R.id.ItemTitle);

	    break;
	}
	view.setTag(vh);
	return view;
    }

    private void reloading(int position, ViewHolder vh) {
	if (bid == 21)
	    vh.mimageview.setImageResource(R.drawable.load_l);
	else
	    vh.mimageview.setImageResource(R.drawable.ibg);
	vh.mItemTitle.setText(mContext.getString(R.string.loading));
	// Clearing picurl makes any pending callback for this row fail, since imageUrl.equals(null) is
	// false.
	vh.picurl = null;
	vh.tag = true;
    }

    public void showPictureDetails(int position, final ViewHolder vh) {

	final Item item = pictures.get(position);
	// Set before loadImage so that the callback compares against this item's url.
	vh.picurl = item.getPicurl();
	Bitmap bitMap = picload.loadImage(item.getPicurl(), position,
		new AsyncImageLoader.ImageCallback() {
		    public void imageLoaded(Bitmap imageDrawable,
			    String imageUrl, int i) {
			// A recycled row may show another item by now.
			if (imageUrl.equals(vh.picurl))
			    vh.mimageview.setImageBitmap(imageDrawable);
		    }
		});

	if (bitMap != null) {
	    vh.mimageview.setImageBitmap(bitMap);
	} else {
	    if (bid == 21)
		vh.mimageview.setImageResource(R.drawable.load_l);
	    else
		vh.mimageview.setImageResource(R.drawable.ibg);
	}

	vh.mItemTitle.setText(item.getSubtitle());

	vh.tag = false;
    }

    public class ViewHolder {
	public boolean tag = false;
	/** The picture url this row was last asked to show. */
	String picurl;
	ImageView mimageview;
	TextView mItemTitle;
    }
}
