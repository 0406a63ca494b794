/*
 * Sort adapter typed to ConfigItem; all behaviour comes from BaseSortAdapter.
 */
package com.torteren.velvivio.views.widget.sectionSelector;

import com.torteren.velvivio.web.entity.ConfigItem;

public class CitySelector2Adapter extends BaseSortAdapter<ConfigItem>{
}
