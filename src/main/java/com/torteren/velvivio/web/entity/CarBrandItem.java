/*
 * A brand entry built on ConfigItem that carries its series list and produces a SortModel keyed by
 * the pinyin initial of its name.
 */
package com.torteren.velvivio.web.entity;

import com.torteren.velvivio.views.widget.sectionSelector.CharacterParser;
import com.torteren.velvivio.views.widget.sectionSelector.SortModel;

import java.util.List;

public class CarBrandItem  extends ConfigItem{
	List<CarSeriesItem> series ;

	public List<CarSeriesItem> getSeries() {
		return series;
	}

	public void setSeries(List<CarSeriesItem> series) {
		this.series = series;
	}

	/**
	 * Copies the inherited id and name, converts only the first character of name to pinyin, and
	 * keeps that result's first letter in upper case. For example, a result of "baoma" gives "B".
	 * An empty name or an empty conversion result makes substring throw.
	 */
	@Override
	public SortModel toSortModel() {
		SortModel sortModel = new SortModel();
		sortModel.setId(id);
		sortModel.setName(name);
		String pinyin = CharacterParser.getInstance().convert(name.substring(0, 1));
		String sortString = pinyin.substring(0, 1).toUpperCase();
		sortModel.setSortLetters(sortString);
		return sortModel;
	}
}
