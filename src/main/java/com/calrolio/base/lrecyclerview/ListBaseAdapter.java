/*
 * Holds the adapter's items in a list of T and feeds them to a RecyclerView through a single item
 * layout. onCreateViewHolder inflates getLayoutId() into a SuperViewHolder for every view type.
 * Both onBindViewHolder overloads cast the holder back to SuperViewHolder, so subclasses that
 * override creation must keep returning that type. Binding runs through dispatchBind to the
 * subclass's bindItem, or through bindWithPayloads when partial-update payloads arrive. The list
 * mutators change items first and then send the matching RecyclerView notification.
 */
package com.calrolio.base.lrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView列表的Adapter基类。
 * 保存列表的数据，并负责创建ViewHolder和数据绑定。
 */
public abstract class ListBaseAdapter<T> extends RecyclerView.Adapter {

    /**
     * Live backing list; getItems() exposes it directly, so edits made through that reference send
     * no notification.
     */
    protected List<T> items = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        dispatchBind((SuperViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position,
                                 List payloads) {
        dispatchBindWithPayloads((SuperViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ListBaseAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public abstract int getLayoutId();

    public SuperViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false: the parent supplies layout params, while RecyclerView itself
        // attaches the view.
        View itemView = inflater.inflate(getLayoutId(), parent, false);
        return new SuperViewHolder(itemView);
    }

    /**
     * 具体的数据绑定工作由子类完成。
     * 如果更新时没有payload，则会调用此方法。
     * @param holder    ViewHolder对象。
     * @param position  item的位置。
     */
    public abstract void bindItem(SuperViewHolder holder, int position);

    public void dispatchBind(SuperViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * A non-empty payload list means a partial update. The default bindWithPayloads does nothing,
     * so subclasses that post payloads must override it.
     */
    public void dispatchBindWithPayloads(SuperViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            dispatchBind(holder, position);
        } else {
            bindWithPayloads(holder, position, payloads);
        }
    }

    public void bindWithPayloads(SuperViewHolder holder, int position, List<Object> payloads) {}

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<T> getItems() {
        return items;
    }

    public void replaceItems(Collection<T> elements) {
        items.clear();
        items.addAll(elements);
        notifyDataSetChanged();
    }

    public void appendItems(Collection<T> elements) {
        int previousLength = items.size();
        // addAll returns false for an empty collection, so no notification is sent then. For
        // example, with 5 items, appending 3 notifies an insert of 3 starting at position 5.
        if (items.addAll(elements)) {
            notifyItemRangeInserted(previousLength, elements.size());
        }
    }

    /**
     * Example with 5 items, removing index 1: notifyItemRemoved(1) fires, 4 items remain, and 1
     * differs from 4, so positions 1 to 3 are rebound. Removing the last index, 4, leaves size 4,
     * and the range update is skipped.
     */
    public void removeItem(int index) {
        items.remove(index);
        // 在调用下面的方法后，可以为相邻的view设置动画效果
        notifyItemRemoved(index);
        // 需要调用下面的方法，否则下标不会修改。
        // 区间：[index, getItems().size())
        if (index != getItems().size()) {
            notifyItemRangeChanged(index, items.size() - index);
        }

    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }
}
