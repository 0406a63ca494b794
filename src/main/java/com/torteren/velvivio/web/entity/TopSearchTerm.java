package com.torteren.velvivio.web.entity;

/**
 * A frequent search word and how often it was searched.
 */
public class TopSearchTerm {
	private String word;
	private int count;

	public String getWord() {
		return word;
	}

	public int getCount() {
		return count;
	}
}
