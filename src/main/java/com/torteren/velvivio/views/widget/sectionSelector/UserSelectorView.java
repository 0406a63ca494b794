/*
 * User selector: binds BaseSelectorView to UserInfo and UserSelectorAdapter, adding only the
 * constructor used for XML inflation.
 */
package com.torteren.velvivio.views.widget.sectionSelector;

import android.content.Context;
import android.util.AttributeSet;

import com.torteren.velvivio.web.entity.UserInfo;

public class UserSelectorView extends BaseSelectorView<UserInfo, UserSelectorAdapter> {

    public UserSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
