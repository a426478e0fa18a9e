/*
 * Base RecyclerView adapter whose item list is filled by subclasses. refresh() asks the subclass
 * to rebuild the list through updateItems(), then tells the RecyclerView that all data changed.
 * The item count, item lookup and view type are all read from that list, and each item supplies
 * its own view type.
 */
package com.dorveria.handshake.common.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.dorveria.handshake.common.view.viewholder.BaseViewHolder;

import java.util.Collections;
import java.util.List;

public abstract class BaseItemAdapter<I extends BaseItemAdapter.Item, V extends BaseViewHolder> extends RecyclerView.Adapter<V> {

    public abstract static class Item {

        public int getViewType() {
            return 0;
        }

    }

    /**
     * Starts as an immutable empty list, so the adapter shows nothing until updateItems() assigns
     * a real one.
     */
    protected List<I> items = Collections.emptyList();

    public final I getItem(int index) {
        return items.get(index);
    }

    public abstract void updateItems();

    public final void refresh() {
        updateItems();
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    public final List<I> getItems() {
        return items;
    }
}
