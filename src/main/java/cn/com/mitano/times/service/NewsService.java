/*
 * Fetches picture lists from a remote JSON feed, hands home-list loading to DocPaser, and keeps a
 * list of saved articles as a JSON array in save.json under Constants.DATAPATH. The save, delete
 * and exists methods each reread that file through loadItemByJson, so they always act on its
 * current contents. saveArticle and delArticle rewrite the whole file each time. tempFolderAnalyze
 * trims a temp folder once it grows past a size limit.
 */
package cn.com.mitano.times.service;

import android.util.Log;

import cn.com.mitano.times.model.FileInfo;
import cn.com.mitano.times.model.Item;
import cn.com.mitano.times.model.PictureItem;
import cn.com.mitano.times.util.BuildFile;
import cn.com.mitano.times.util.Constants;
import cn.com.mitano.times.util.DocPaser;
import cn.com.mitano.times.util.HttpClientUtil;
import cn.com.mitano.times.util.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsService {

	/**
	 * Created lazily by instance(); every other method is static and does not use it.
	 */
	private static NewsService newsService = null;
	public NewsService(){
	}
	public static NewsService instance(){
		if(newsService==null){
			newsService = new NewsService();
		}
		return newsService;
	}
	
	/**
	 * 获取图片数据对像
	 */
	public static ArrayList<PictureItem> getPictureList(String inurl) {
		ArrayList<PictureItem> result = new ArrayList<PictureItem>();
		StringBuilder sb = new StringBuilder();
			// The request URL is JSON_URL_pre and inurl joined with no separator added.
			sb.append(Constants.JSON_URL_pre);
			sb.append(inurl);
				try {
					String content = HttpClientUtil.httpReader(sb.toString(),null);
		// The response must be an object whose "items" key holds the array. Any failure goes to
		// the catch below, so the caller gets only the pictures parsed before it, possibly an
		// empty list.
		JSONObject j = new JSONObject(content);
		content = j.getString("items");
		JSONArray jsons = new JSONArray(content);
		for(int i = 0 ; i < jsons.length() ; i ++ ){
			JSONObject jsonobj = jsons.getJSONObject(i);
			PictureItem pi = new PictureItem();
			pi.setId(jsonobj.getString("id"));
			pi.setHeight(jsonobj.getString("height"));
			pi.setDesc(jsonobj.getString("desc"));
			pi.setWidth(jsonobj.getString("width"));
			pi.setUrl(jsonobj.getString("url"));
			pi.setLurl(jsonobj.getString("lurl"));
			result.add(pi);
		}
				} catch (Exception e) {
					e.printStackTrace();
				}
		return result;
	}

	/**
	 * 获取首页列表数据对像
	 */
	public static ArrayList<Item> getListItems(String url){
		DocPaser dp = new DocPaser();
		return dp.getItems(url);
	}
	
	/**
	 * 
	 * 加载保存到本地的新闻
	 * @return
	 */
	public static ArrayList<Item> loadItemByJson(){
		String path = Constants.DATAPATH;
		String sname = "save.json";
		File f = new File(path+sname);
		String content = "";
		// A missing or zero-length file leaves content empty, so the method returns null rather
		// than an empty list.
		if(f.exists() && f.length() > 0){
			content = BuildFile.fileRead(path+sname, "utf-8");
		}
		if(content != null && content.trim().length()>0) 
			return (ArrayList<Item>)JsonUtil.jsonArrToList(Item.class, content);
		return null;
	}
	
	/**
	 * 从本地保存的新闻中删除文章
	 * @param articleid
	 * @return
	 */
	public static ArrayList delArticle(String articleid){
		ArrayList<Item> l = loadItemByJson();
		ArrayList<Item> temp = new ArrayList<Item>();
		try{
			if(l != null){
				for(int i = 0 ; i < l.size() ; i ++ ){
					Item article = l.get(i);
					// This match ignores case but does not trim, unlike saveArticle and isExist.
					// Every entry with a matching id is dropped.
					if(!article.getArticleid().equalsIgnoreCase(articleid)){
						temp.add(article);
					}
				}
			}
			// When nothing remains, the file is deleted instead of written as an empty array, so
			// later loads return null.
			if(temp != null && temp.size() > 0){
				String json = JsonUtil.listToJsonStr(temp);
				BuildFile.buildFile(json, Constants.DATAPATH, "save.json");
			}else{
				File f = new File(Constants.DATAPATH + "save.json");
				if(f.exists()){
					f.delete();
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		System.out.println(temp.size()+"-------------------");
		return temp;
	}
	
	/**
	 * 保存文章到本地
	 * @param	item:要保存的新闻类
	 * @return	-1:已经存在；1：保存成功； 0：保存失败
	 */
	public static int saveArticle(Item item){
		// Result codes: -1 means already saved, 1 means written, 0 means the write threw.
		int result = 0;
		String path = Constants.DATAPATH;
		String sname = "save.json";
		List<Item> l = loadItemByJson();
		if(l != null && l.size() > 0){
			for(int i = 0 ; i < l.size() ; i ++ ){
				Item info = l.get(i);
				// Ids are trimmed before comparing. An entry or item with a null id never matches,
				// so such an item is appended again.
				if(info != null && info.getArticleid() != null && item.getArticleid() != null
						&& info.getArticleid().trim().equals(item.getArticleid().trim())){
					result = -1;
					return result;
				}
			}
		}else{
			l = new ArrayList<Item>();
		}
		try{
			// The item goes to the end and the whole list is rewritten. If buildFile throws, the
			// result stays 0.
			l.add(item);
			String json = JsonUtil.listToJsonStr(l);
			BuildFile.buildFile(json, path, sname);
			result = 1;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}
	/**
	 * 临时文件的清理
	 */
	public static void tempFolderAnalyze(){
		String path = Constants.BASEPATH+"temp/";
		try {
			// Both deletes run in one try, so an IOException from the first skips the second.
			BuildFile.delFile(Constants.PHONE_BASEPATH);
			BuildFile.delFile(Constants.BASEPATH+"index");
		} catch (IOException e) {
			e.printStackTrace();
		}
		File folder = new File(path);
		long baseSize = Constants.TEMP_FOLDER_SIZE;
		// Trimming stops once about a quarter of the limit is removed; e.g. a limit of 40 MB gives
		// a 10 MB target.
		long buffer = Constants.TEMP_FOLDER_SIZE/4;
		long currentSize = BuildFile.getFileSize(folder);
		Log.i("currentsize:","currentsize:"+Math.round((currentSize*1.0)/1024)+"KB");
		List<FileInfo> delList = null;
		if(currentSize > baseSize){
			delList = new ArrayList<FileInfo>();
			List<FileInfo> l = BuildFile.getChildFile(path);
			long total = 0;
			for(int i= 0 ; i < l.size() ; i ++ ){
				FileInfo info = l.get(i);
				total += info.getSize();
				delList.add(info);
				// The file that pushes the total past the target is still deleted, so slightly
				// more than the target is freed. The order is whatever getChildFile returns.
				if(total > buffer){
					break;
				}
			}
		}
		if(delList != null){
			for(int i = 0 ;i < delList.size() ; i ++ ){
				FileInfo info = delList.get(i);
				try {
					BuildFile.delFile(path+info.getName());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 判断新闻是否已存在
	 * @param item
	 * @return
	 */
	public static boolean isExist(Item item){
		boolean result = false;
		List<Item> l = loadItemByJson();
		if(l != null && l.size() > 0){
			for(int i = 0 ; i < l.size() ; i ++ ){
				Item info = l.get(i);
				if(info != null && info.getArticleid() != null && item.getArticleid() != null
						&& info.getArticleid().trim().equals(item.getArticleid().trim())){
					result = true;
					return result;
				}
			}
		}
		return result;
	}
	
}
