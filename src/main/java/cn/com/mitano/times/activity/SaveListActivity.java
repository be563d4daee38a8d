/*
 * Lists saved articles and lets the user switch the list between browsing and an edit mode. The
 * edit button rebuilds the adapter with the mode flag flipped. A tap opens ArticleActivity only
 * outside edit mode. callback deletes an article by the string it receives and redraws the list in
 * edit mode.
 */
package cn.com.mitano.times.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.com.mitano.times.R;
import cn.com.mitano.times.adapter.SaveAdapter;
import cn.com.mitano.times.model.Item;
import cn.com.mitano.times.service.NewsService;

import java.util.ArrayList;

public class SaveListActivity extends BaseActivity {
	private ArrayList<Item> items = null;// 要展现的数据

	private ListView listView;

	private Button edit;

	private boolean isedit = false;

	/**
	 * Each toggle builds a new SaveAdapter over the same items list, and its third argument
	 * matches the new isedit value.
	 */
	private View.OnClickListener editListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (SaveListActivity.this.isedit) {
				SaveListActivity.this.isedit = false;

				SaveListActivity.this.listView
						.setAdapter(new SaveAdapter(SaveListActivity.this,
								SaveListActivity.this.items, false));
			} else {
				SaveListActivity.this.isedit = true;
				SaveListActivity.this.listView
						.setAdapter(new SaveAdapter(SaveListActivity.this,
								SaveListActivity.this.items, true));
			}
		}

	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The size check ignores taps past the end of the list, and in edit mode a tap never
			// opens an article.
			if (SaveListActivity.this.items.size() > position
					&& !SaveListActivity.this.isedit) {
				Item info = SaveListActivity.this.items.get(position);

				Intent intent = new Intent();
				intent.setClass(SaveListActivity.this, ArticleActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", info);
				intent.putExtras(bundle);
				SaveListActivity.this.startActivity(intent, Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate picks up articles saved or removed while another
		// screen was in front. Each reload shows the list in browse mode.
		this.items = NewsService.loadItemByJson();
		this.listView
				.setAdapter(new SaveAdapter(SaveListActivity.this, items, false));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.savelist);
		this.listView = (ListView) findViewById(R.id.listview_i);
		this.edit = (Button) this.findViewById(R.id.edit);
		this.edit.setVisibility(View.VISIBLE);
		// back comes from BaseActivity and may be null, so it is checked before being shown.
		if (this.back != null) {
			this.back.setVisibility(View.VISIBLE);
		}
		this.listView.setOnItemClickListener(this.itemClickListener);
		this.edit.setOnClickListener(this.editListener);
	}

	/**
	 * The argument is cast to String and passed to delArticle. The list it returns replaces items
	 * and is shown with the edit flag true, so the list stays in edit mode after a deletion.
	 */
	public void callback(Object data) {
		this.items = NewsService.delArticle((String) data);
		this.listView.setAdapter(new SaveAdapter(this, this.items, true));
	}

}
