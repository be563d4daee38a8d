/*
 * Shows an item's web page in a WebView and lets the user toggle whether the item is stored
 * through NewsService. The exist flag caches the stored state, and the save listener updates it
 * together with the icon, where fbg2 means stored and fbg1 means not stored. The image with id
 * back does not close the screen; it opens SendChooseActivity carrying the same item.
 */
package cn.com.mitano.times.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.com.mitano.times.R;
import cn.com.mitano.times.model.Item;
import cn.com.mitano.times.service.NewsService;

public class ArticleActivity extends BaseActivity {

	private ImageView save = null;
	private ImageView back = null;
	private Item item;
	private WebView webView;
	private boolean exist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.article);
		// When the extra is absent, item is null and the page load and WebView setup below are
		// skipped.
		item=(Item) this.getIntent().getSerializableExtra("item");
		webView = (WebView) findViewById(R.id.web_info);
		if (item != null) {
			webView.loadUrl(item.getUrl());
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.requestFocus();
		}

		if (save == null) {
			save = (ImageView) this.findViewById(R.id.save);
		}
		// super.back is the head_back button that BaseActivity looked up in setContentView; this
		// class's own back field hides it.
		if(super.back!=null){
			super.back.setVisibility(View.VISIBLE);
		}
		if (back == null) {
			back = (ImageView)findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(ArticleActivity.this, SendChooseActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("item", item);
					it.putExtras(mBundle);
					startActivity(it);
				}
			});
		}

		// The stored state is read once at creation, and after that it is tracked only through
		// exist.
		exist = NewsService.isExist(item);
		if (exist) {
			save.setImageResource(R.drawable.fbg2);
		} else {
			save.setImageResource(R.drawable.fbg1);
		}
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (exist) {
					NewsService.delArticle(item.getArticleid());
					showToast("取消收藏",false);
					exist = false;
					save.setImageResource(R.drawable.fbg1);
				} else {
					// The result 1 means saved, 0 means failed and -1 means already saved, so both
					// 1 and -1 leave the item stored.
					int i = NewsService.saveArticle(item);
					if(i==1){
						showToast("保存成功",false);
					}if(i==0){
						showToast("保存失败",false);
					}if(i==-1){
						showToast("已经保存",false);
					}
					// After a failed save the next tap tries to save again.
					if (i != 0) {
						save.setImageResource(R.drawable.fbg2);
						exist = true;
					}
				}
			}
		});
	}



}
