package cn.com.mitano.times.service;

import android.graphics.Bitmap;
import android.util.Base64;

import cn.com.mitano.times.util.WeiboUtil;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import weibo4android.Weibo;

/**
 * 
 * <p> 发送微博会话管理类 
 *
 */
public class WeiboService {
	/**
	 * Each call builds a new instance, and no state is shared between sends.
	 */
	public static WeiboService getService(){
		return new WeiboService();
	}
	/**
	 * Bitmap to bArr
	 * @param bm
	 * @return
	 */
	private byte[] Bitmap2Byte(Bitmap bm){
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    // JPEG at quality 100. pic must not be null, so the picture overloads of sendWeiboMsg need
	    // a bitmap.
	    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	    return baos.toByteArray();
	}
	/**
	 * Base64 encoding
	 * @param username
	 * @param pwd
	 * @return
	 */
    private String Base64Encoding(String username , String pwd){
    	// Builds "username:password", the form used for HTTP Basic credentials.
    	String data = username + ":" + pwd;
    	// Base64.DEFAULT output ends with a line break.
    	String result = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
    	return result;
    }
	/**
	 * 发送微博信息（图片支持）
	 * @param info
	 * @param pic
	 * @param username
	 * @param password
	 * @return
	 */
	public int sendWeiboMsg(String info,Bitmap pic,String username,String password) {
		Map<String,String> param = new HashMap<String,String>();
		param.put("status", info);
		// The only parameter sent is the status text.
		return new WeiboUtil().uploadPic(param, username, password, Bitmap2Byte(pic), null);
	}
	public int sendWeiboMsg(Map<String,String> param,Bitmap pic,String uname,String pwd){
		return new WeiboUtil().uploadPic(param, uname, pwd, Bitmap2Byte(pic), null);
	}
	/**
	 * 发送微博信息（纯文字）
	 * @param info
	 * @param weibo
	 * @return
	 */
	public String sendWeiboMsg(String info,Weibo weibo) {
		return new WeiboUtil().uploadMsg(weibo, info);
	}

}
