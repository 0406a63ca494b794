/*
 * Sort adapter typed to CarBrandItem; all behaviour comes from BaseSortAdapter.
 */
package com.torteren.velvivio.views.widget.sectionSelector;

import com.torteren.velvivio.web.entity.CarBrandItem;

public class BrandSelectorAdapter extends BaseSortAdapter<CarBrandItem>{
}
