/*
 * Holds one plain file's name and byte length, as BuildFile.getChildFile fills it for each file
 * directly in a folder.
 */
package cn.com.mitano.times.model;

/** A file of a folder: its name and its size in bytes. */
public class FileInfo {

	private String name;
	private long size;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
