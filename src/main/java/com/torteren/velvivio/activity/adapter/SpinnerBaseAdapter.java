package com.torteren.velvivio.activity.adapter;

import android.widget.BaseAdapter;

/**
 * Adapter for CustomSpinner's dialog; selectItem gives the text shown for the chosen row.
 */
public abstract class SpinnerBaseAdapter extends BaseAdapter {

    public abstract String selectItem(int position);
}
