/*
 * Brand selector: binds BaseSelectorView to CarBrandItem and BrandSelectorAdapter, adding only the
 * constructor used for XML inflation.
 */
package com.torteren.velvivio.views.widget.sectionSelector;

import android.content.Context;
import android.util.AttributeSet;

import com.torteren.velvivio.web.entity.CarBrandItem;

public class BrandSelectorView extends BaseSelectorView<CarBrandItem, BrandSelectorAdapter> {

    public BrandSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
