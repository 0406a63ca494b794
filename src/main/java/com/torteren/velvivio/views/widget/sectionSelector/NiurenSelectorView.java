/*
 * Selector view that binds BaseSelectorView to NiuROfNiuxrInfo and NiurenSelectorAdapter, adding
 * only the constructor used for XML inflation.
 */
package com.torteren.velvivio.views.widget.sectionSelector;

import android.content.Context;
import android.util.AttributeSet;

import com.torteren.velvivio.web.entity.NiuROfNiuxrInfo;

public class NiurenSelectorView extends BaseSelectorView<NiuROfNiuxrInfo, NiurenSelectorAdapter> {

    public NiurenSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
