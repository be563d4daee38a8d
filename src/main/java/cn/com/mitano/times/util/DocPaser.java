/*
 * Fetches a section feed over HTTP with HttpClientUtil, parses it with the platform DOM parser and
 * turns each item element into an Item through setField. Any failure along the way, whether
 * network or XML, yields an empty list. Callers therefore never receive null or a partial list.
 */
package cn.com.mitano.times.util;

import cn.com.mitano.times.model.Item;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads a section feed: an XML document with one &lt;item&gt; element per news item, whose child
 * elements (articleid, title, subtitle, abstracts, url, picurl) carry the Item's fields.
 */
public class DocPaser {

	/**
	 * The feed's items in document order; an empty list when the feed can't be fetched or read.
	 */
	public ArrayList<Item> getItems(String url) {
		ArrayList<Item> result = new ArrayList<Item>();
		try {
			// A null encoding makes the body decode as UTF-8. The whole document is held as one
			// String before parsing starts.
			String xml = HttpClientUtil.httpReader(url, null);
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getElementsByTagName("item");
			for (int i = 0; i < nodes.getLength(); i++) {
				Item item = new Item();
				// Only direct children of each item are read. The instanceof test skips the
				// whitespace text nodes between elements in an indented feed.
				for (Node n = nodes.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element) {
						// getTextContent joins all text below the element, and trim drops the line
						// breaks and indentation around it.
						setField(item, n.getNodeName(), n.getTextContent().trim());
					}
				}
				result.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing discards any items built before the failure. NewsServiceTest expects 0
			// items for a missing feed and for a truncated one.
			result.clear();
		}
		return result;
	}

	private void setField(Item item, String name, String value) {
		// Unknown element names are ignored, a repeated element overwrites the earlier value, and
		// an absent element leaves its field null.
		if (name.equals("articleid"))
			item.setArticleid(value);
		else if (name.equals("title"))
			item.setTitle(value);
		else if (name.equals("subtitle"))
			item.setSubtitle(value);
		else if (name.equals("abstracts"))
			item.setAbstracts(value);
		else if (name.equals("url"))
			item.setUrl(value);
		else if (name.equals("picurl"))
			item.setPicurl(value);
	}
}
