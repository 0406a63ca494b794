package com.torteren.velvivio.views.widget.sectionSelector;

import com.torteren.velvivio.web.entity.ConfigItem;

/**
 * A named item with an id, placed in a letter section; ConfigItem holds exactly these members.
 */
public class SortModel extends ConfigItem {
}
