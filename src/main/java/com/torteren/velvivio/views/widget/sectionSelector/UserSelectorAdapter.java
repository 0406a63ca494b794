/*
 * Sort adapter typed to UserInfo; all behaviour comes from BaseSortAdapter.
 */
package com.torteren.velvivio.views.widget.sectionSelector;

import com.torteren.velvivio.web.entity.UserInfo;

public class UserSelectorAdapter extends BaseSortAdapter<UserInfo>{
}
