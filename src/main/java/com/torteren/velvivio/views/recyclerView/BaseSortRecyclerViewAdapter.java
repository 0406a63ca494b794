/*
 * Keeps the sort models for the body rows of RecyclerViewAdapter and maps between positions and
 * sections, where a section is the character code of a sort letter. Subclasses still create and
 * bind the rows.
 */
package com.torteren.velvivio.views.recyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.torteren.velvivio.views.widget.sectionSelector.BaseSortModel;

import java.util.List;

/**
 * RecyclerView twin of BaseSortAdapter: items grouped into sections by the first letter of their
 * sort letters.
 */
public abstract class BaseSortRecyclerViewAdapter<T extends BaseSortModel, VH extends RecyclerView.ViewHolder> extends RecyclerViewAdapter<VH> {
    protected List<T> list;
    protected boolean isSectionShow = true;

    public BaseSortRecyclerViewAdapter(Context context, List<T> list) {
        this(context, list, true);
    }

    public BaseSortRecyclerViewAdapter(Context context, List<T> list, boolean isSectionShow) {
        super(context);
        this.list = list;
        this.isSectionShow = isSectionShow;
    }

    @Override
    public int getCount() {
        // A null list counts as empty here, but getItem and getSectionForPosition do not check for
        // null.
        return list == null ? 0 : list.size();
    }

    /**
     * Positions here count from the first body row, after any header rows.
     */
    public Object getItem(int position) {
        return list.get(position);
    }

    public int getSectionForPosition(int position) {
        // Returns the character code of the first sort letter as stored, for example 66 for "B";
        // an empty sort string throws.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * The first position whose sort letter is section, or -1 when there is none.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            // The letter is upper-cased before comparing, so an item sorted under "b" matches
            // section 66; the scan runs from the start, in time proportional to the list length.
            if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unlike updateListView, this does not notify the RecyclerView, so the caller has to call
     * notifyDataSetChanged itself.
     */
    public void setList(List<T> list) {
        this.list = list;
    }

    public void updateListView(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
