/*
 * Contract for sortable items: a comparison name plus an assigned index letter.
 */
package com.torteren.velvivio.views.widget.sectionSelector;

public interface BaseSortModel {

	void setSortLetters(String sortLetters) ;
	String getNameForCompare();
	String getSortLetters();

}
