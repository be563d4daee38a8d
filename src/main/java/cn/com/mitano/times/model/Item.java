/*
 * Serializable bean for one news item. DocPaser fills it from feed elements of the same names.
 * JsonUtil writes and reads its String fields by those names too. Renaming a field therefore
 * changes both the feed tag it takes and its key in stored JSON.
 */
package cn.com.mitano.times.model;

import java.io.Serializable;

/** A news item of a section feed, also the entry kept in save.json. */
public class Item implements Serializable {

	/**
	 * Fixed, so that serialized Items, such as the one passed as the "item" extra, keep matching
	 * this class after unrelated edits.
	 */
	private static final long serialVersionUID = 1L;

	private String articleid;
	private String title;
	private String subtitle;
	private String abstracts;
	private String url;
	private String picurl;

	public String getArticleid() {
		return articleid;
	}

	public void setArticleid(String articleid) {
		this.articleid = articleid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getAbstracts() {
		return abstracts;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
}
