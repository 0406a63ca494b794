/*
 * Sort adapter typed to NiuROfNiuxrInfo; all behaviour comes from BaseSortAdapter.
 */
package com.torteren.velvivio.views.widget.sectionSelector;

import com.torteren.velvivio.web.entity.NiuROfNiuxrInfo;

public class NiurenSelectorAdapter extends BaseSortAdapter<NiuROfNiuxrInfo>{
}
