/*
 * Splash screen that checks for an active network before moving on. With a connection, one thread
 * sets storage paths and screen parameters through initParam while another waits 800 ms and then
 * opens IndexActivity. Without a connection, it shows a notice and finishes after two seconds.
 */
package cn.com.mitano.times.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import cn.com.mitano.times.R;
import cn.com.mitano.times.util.AndroidUtil;
import cn.com.mitano.times.util.Constants;

public class LogoActivity extends BaseActivity {

	/**
	 * Static, so it outlives a single instance. The first onResume sets it, and the next resume,
	 * such as returning from the index screen, ends the process.
	 */
	private static boolean exit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.logo);
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			new Thread() {
				public void run() {
					initParam();
				}
			}.start();
			thread.start();
		} else {
			Toast.makeText(this, "无互联网连接,程序即将关闭", Toast.LENGTH_SHORT).show();
			new Thread() {
				@Override
				public void run() {
					try {
						sleep(2000);
						LogoActivity.this.finish();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (exit)
			System.exit(0);
		else
			exit = true;
	}

	private Thread thread = new Thread() {
		public void run() {
			try {
				Intent it = new Intent();
				it.setClass(LogoActivity.this, IndexActivity.class);
				sleep(800);
				LogoActivity.this.startActivity(it);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	private void initParam() {

		// Prefixes the data path with the device's data directory. The external base path is
		// prefixed only when external storage is mounted.
		Constants.DATAPATH = Environment.getDataDirectory() + Constants.DATAPATH;

		if (Constants.SCREEN_WIDTH == 0)
			AndroidUtil.screenParamInit(this.getWindowManager());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			Constants.BASEPATH = Environment.getExternalStorageDirectory()
					.getPath() + Constants.BASEPATH;
	}
}
