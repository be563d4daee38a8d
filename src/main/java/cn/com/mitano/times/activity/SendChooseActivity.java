/*
 * A bottom-aligned sheet that shares one news item by email or to Weibo. initData takes the item
 * from the "item" extra. When a "from" extra is also present, as when the login screen returns
 * here, the Weibo compose dialog opens at once. The Weibo button opens the compose dialog only
 * when SharedPreferences holds a token, secret and user id; otherwise it opens
 * WebWeiboLoginActivity with the item. Sending runs on a background thread, and the result text
 * appears in a dialog whose OK button closes the sheet.
 */
package cn.com.mitano.times.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.mitano.times.R;
import cn.com.mitano.times.model.Item;
import cn.com.mitano.times.model.PictureItem;
import cn.com.mitano.times.service.WeiboService;
import cn.com.mitano.times.util.Constants;

import weibo4android.OAuthConstant;
import weibo4android.Weibo;

public class SendChooseActivity extends Activity {
	private Item item;
	private PictureItem picitem;
	private SharedPreferences sharedPreferences;
	private Weibo weibo;
	private ProgressDialog mpDialog;
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The consumer key and secret are published as system properties under the weibo4j.oauth
		// names before any Weibo call is made here.
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret",
				Weibo.CONSUMER_SECRET);
		this.setContentView(R.layout.choosesend);
		// One progress dialog is built up front and reused: the compose dialog shows it while
		// posting, and sendWeibo dismisses it.
		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mpDialog.setTitle("提示");
		mpDialog.setMessage("网页跳转,请稍候......");
		mpDialog.setIndeterminate(false);
		mpDialog.setCancelable(false);
		sharedPreferences = getSharedPreferences(Constants.SPNAME, MODE_PRIVATE);
		getWindow().setGravity(Gravity.BOTTOM);

		Button mail = (Button) findViewById(R.id.mailbutton);
		mail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
				// The email body is HTML: title, a line break, the abstract, then the URL as a
				// link. The chooser lets the user pick a mail app, and the sheet finishes right
				// after.
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(item
						.getTitle()
						+ "<br>"
						+ item.getAbstracts()
						+ "<a href='"
						+ item.getUrl()
						+ "'>"
						+ item.getUrl() + "</a>"));
				intent.setType("text/html");
				startActivity(Intent.createChooser(intent, "Choose Email Client"));
				finish();
			}
		});
		Button weibo = (Button) findViewById(R.id.weibobutton);
		weibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (checkUser()) {
					showSendDialog();
				} else {
					showLoginView();
				}
			}

			private int showLoginView() {
				Intent intent = new Intent()
						.setClass(SendChooseActivity.this, WebWeiboLoginActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("item",item); 
                intent.putExtras(mBundle);
				startActivity(intent);
				return 0;
			}
		});
		initData();
	}

	private int showSendDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.weibosend, null);
		final EditText info = (EditText) textEntryView
				.findViewById(R.id.weiboinfo);
		// The draft is the title, two spaces and the URL, cut to 139 characters. A 30-character
		// title with a 120-character URL gives 152 characters, which are trimmed to 139.
		String text = item.getTitle()+"  "+item.getUrl();
		if (text.length() > 139) {
			text = text.substring(0, 139);
		}
		info.setText(text);

		new AlertDialog.Builder(this)
				.setTitle(R.string.weibosendTitle)
				.setView(textEntryView)
				.setPositiveButton(R.string.weibosend,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// The credentials are read again at send time and set on the
								// shared Weibo instance held by OAuthConstant.
								String token = sharedPreferences.getString(
										"token", "");
								String secret = sharedPreferences.getString(
										"secret", "");
								weibo = OAuthConstant.getInstance().getWeibo();

								weibo.setToken(token, secret);

								String infotext = info.getText().toString();
								// Only text under 140 characters is sent. Longer edited text gets
								// an error message instead, and the sheet closes once that message
								// is acknowledged.
								if (infotext.length() < 140) {
									mpDialog.setMessage("正在发送微博，请稍后......");
									mpDialog.show();
									sendWeibo(infotext, weibo);
								} else {
									result = "输入文字太长，请确认不超过140个字符";
									ShowSendInfo(result);
								}
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
		return 0;
	}

	/**
	 * Posts off the UI thread, then swaps the progress dialog for the result text.
	 */
	private void sendWeibo(final String infotext, final Weibo weibo) {
		new Thread() {
			public void run() {
				// result is written on the worker thread. Dismissing the progress dialog and
				// showing the answer happen only in the Runnable posted back to the UI thread.
				result = WeiboService.getService().sendWeiboMsg(infotext, weibo);
				runOnUiThread(new Runnable() {
					public void run() {
						mpDialog.dismiss();
						ShowSendInfo(result);
					}
				});
			}
		}.start();
	}

	private boolean checkUser() {
		String token = sharedPreferences.getString("token", "");
		String secret = sharedPreferences.getString("secret", "");
		String user_id = sharedPreferences.getString("userid", "");
		// All three stored values must be non-empty. A missing key falls back to the default and
		// fails the length check.
		if (token.length() != 0 && secret.length() != 0
				&& user_id.length() != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Every result or error ends in this dialog, and pressing its button finishes the activity.
	 */
	protected void ShowSendInfo(String message) {
		new AlertDialog.Builder(this).setTitle("提示")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setMessage(message).show();
	}

	private void initData() {
		item = (Item) this.getIntent().getSerializableExtra("item");

		String from = this.getIntent().getStringExtra("from");
		// Only whether "from" is present matters, not its value.
		if (from != null) {
			showSendDialog();
		}

	}
}
