/*
 * City selector: binds BaseSelectorView to ConfigItem and CitySelector2Adapter, adding only the
 * constructor used for XML inflation.
 */
package com.torteren.velvivio.views.widget.sectionSelector;

import android.content.Context;
import android.util.AttributeSet;

import com.torteren.velvivio.web.entity.ConfigItem;

public class CitySelector2View extends BaseSelectorView<ConfigItem, CitySelector2Adapter> {

    public CitySelector2View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
