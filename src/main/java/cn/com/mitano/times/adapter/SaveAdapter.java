/*
 * Shows saved Item entries as rows with a bulleted title and an abstract, plus a delete button
 * that appears only in edit mode. A delete click passes that row's article id back to the owning
 * SaveListActivity through callback.
 */
package cn.com.mitano.times.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.mitano.times.R;
import cn.com.mitano.times.activity.SaveListActivity;
import cn.com.mitano.times.model.Item;

import java.util.ArrayList;

public class SaveAdapter extends BaseAdapter {

    private ArrayList<Item> items = null;

    private boolean edit;

    private SaveListActivity context;

    public SaveAdapter(SaveListActivity con, ArrayList<Item> content,
	    boolean isedit) {

	context = con;
	items = content;
	edit = isedit;

    }

    public int getCount() {

	// A null list counts as empty.
	return items != null ? items.size() : 0;

    }

    public Object getItem(int position) {

	// A position past the end of the list returns null instead of throwing.
	if (null != items && items.size() > position) {
	    return items.get(position);
	}

	return null;
    }

    public long getItemId(int position) {

	// 返回position

	return position;

    }

    /**
     * Inflates a new row on every call; convertView is not reused.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

	// 利用布局文件进行ItemView的初始化,找到布局文件中的每个控件

	View view = LayoutInflater.from(context).inflate(R.layout.edititem,
		null);

	final Item info = (Item) this.getItem(position);

	// 找到布局文件中每个控件

	TextView mItemTitle = (TextView) view.findViewById(R.id.ItemTitle);

	if (null != info) {

	    mItemTitle.setText("● " + info.getTitle());

	}

	Button del = (Button) view.findViewById(R.id.dele);
	// edit is fixed at construction, so every row shares the same button visibility.
	if (edit) {
	    del.setVisibility(View.VISIBLE);
	} else {
	    del.setVisibility(View.GONE);
	}

	del.setOnClickListener(new View.OnClickListener() {

	    public void onClick(View v) {
		context.callback(info.getArticleid());
	    }

	});

	TextView mItemContent = (TextView) view.findViewById(R.id.ItemText);
	mItemContent.setText(info.getAbstracts());
	return view;

    }

}
