/*
 * Walks every item of a PictureGridAdapter on a background thread. Each item's URL is saved into
 * the temp folder under a name derived from that URL, unless a file with that name already exists.
 * After each item, an empty progress update makes the adapter refresh on the UI thread.
 */
package cn.com.mitano.times.util.thread;

import android.os.AsyncTask;
import android.util.Log;

import cn.com.mitano.times.adapter.PictureGridAdapter;
import cn.com.mitano.times.model.PictureItem;
import cn.com.mitano.times.util.AndroidUtil;
import cn.com.mitano.times.util.BuildFile;
import cn.com.mitano.times.util.Constants;
import cn.com.mitano.times.util.HttpClientUtil;

import java.util.HashMap;

public class ImageLoadTask extends AsyncTask<Void, Void, Void>{
	
	private static final String TAG = ImageLoadTask.class.getSimpleName();
	
	private String picPath;
	@SuppressWarnings("unused")
	private HashMap<Integer, Boolean> picsExist = new HashMap<Integer, Boolean>();
	private PictureGridAdapter adapter = null;
	
	public ImageLoadTask(PictureGridAdapter adapter){
		Log.i(TAG, "ImageLoadTask()");
		this.adapter = adapter;
		// Pictures are saved in the temp folder that NewsService.tempFolderAnalyze trims.
		this.picPath = Constants.BASEPATH + "temp/";
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		Log.i(TAG, "doInBackground()");
		for(int i=0; i<adapter.getCount(); i++){
			PictureItem bean = adapter.getItem(i);
			if(bean != null){
				String pname = AndroidUtil.getPicName(bean.getUrl());
				// Checking for an existing file first means a rerun downloads only the pictures
				// still missing.
				if(!BuildFile.checkFile(picPath + pname))
					HttpClientUtil.copyFile(bean.getUrl(), picPath, pname);
				picsExist.put(i, true);
				// Progress carries no value; it only triggers onProgressUpdate once per non-null
				// item.
				publishProgress();
			}
		}
		return null;
	}
	
	@Override
	public void onProgressUpdate(Void... values){
		Log.i(TAG, "onProgressUpdate()");
		// Once the task is cancelled, later updates no longer refresh the adapter.
		if(!isCancelled()){
			adapter.notifyDataSetChanged();
		}
	}
}
