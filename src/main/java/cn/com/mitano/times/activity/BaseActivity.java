/*
 * Serves as a base screen whose setContentView override wires an optional head_back button to
 * finish(). It also offers helpers for toasts, a reused alert dialog, view inflation and launching
 * with flags. Subclasses can rely on back only after setContentView has run, and back stays null
 * if the layout has no head_back.
 */
package cn.com.mitano.times.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.com.mitano.times.R;

public class BaseActivity extends Activity {

	protected AlertDialog alertDialog;
	protected Dialog dialog;
	protected Button back;
	protected ProgressDialog loadingDialog;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The cast assumes head_back is a Button.
		back = (Button) findViewById(R.id.head_back);
		if(back!=null){
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
	}
	
	protected void setCommonView() {
		
	}
	
	protected void closeByAccident() {
		showToast("无互联网连接,程序即将关闭",false);
		finish();
	}
	protected void alert(String title, String message) {

		// A single dialog is created lazily and reused, so each call replaces the previous title
		// and message, and alertclose dismisses it only while it is showing.
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(this).create();
		}
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.show();
	}

	protected void alertclose() {
		if (alertDialog != null) {
			if (alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
		}
	}

	protected View inflateView(int resource) {
		return ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, null);
	}
	
	/**
	 * setFlags replaces any flags already on the intent instead of adding to them, and a null
	 * intent starts nothing.
	 */
	public void startActivity(Intent intent, int flags) {
		if(intent!=null) {
			intent.setFlags(flags);
			super.startActivity(intent);
		}
	}
	
	/**
	 * Builds a spinner that the user cannot cancel, and loadingDialog stays null until this method
	 * runs.
	 */
	private void initDialog() {
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage("内容加载中......");
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(false);
	}
	
	/**
	 *  Toast
	 * @param strInfo
	 * @param islong true 1 false 0
	 */
	protected void showToast(String strInfo,boolean islong,int gravity){
		// The duration is set again below, and the y offset of 10 is measured from the gravity
		// edge.
		Toast showTips=Toast.makeText(getApplicationContext(), strInfo, Toast.LENGTH_SHORT);
		showTips.setGravity(gravity, 0, 10);
		if(islong){
			showTips.setDuration(Toast.LENGTH_LONG);
		}else{
			showTips.setDuration(Toast.LENGTH_SHORT);
		}
		
		showTips.show(); //显示
	}
	
	protected void showToast(String strInfo,boolean islong){
		showToast(strInfo,islong,Gravity.BOTTOM);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

}
