/*
 * Keeps a RecyclerView adapter's items in an internal ArrayList and leaves view holder creation
 * and binding to subclasses. Bulk changes (onRefresh, delete, clear) redraw everything through
 * notifyDataSetChanged. onMove and onSwiped report a single change, so the RecyclerView can
 * animate a drag reorder or a swipe removal.
 */
package com.elvirio.studio.library.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class GeneralRecyclerAdapter<T, A extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<A> {
    protected Context mContext;

    protected ArrayList<T> objects;


    public GeneralRecyclerAdapter(@NonNull Context context) {
        mContext = context;
        objects = new ArrayList<>();
    }

    public T getItemObj(int position) {
        return objects.get(position);
    }

    public @NonNull
    ArrayList<T> getObjects() {
        return objects;
    }

    /**
     * Delegates to getObjCount, so a subclass overriding getObjCount changes the count
     * RecyclerView sees.
     */
    @Override
    public int getItemCount() {
        return getObjCount();
    }


    public int getObjCount() {
        return objects.size();
    }

    public void onRefresh(@Nullable List<T> objs, boolean isClear) {
        if (isClear) {
            objects.clear();
        }
        onRefresh(objs);
    }


    public void onRefresh(@Nullable List<T> objs) {
        if (objs != null) {
            objects.addAll(objs);
        }
        super.notifyDataSetChanged();
    }

    public void onRefresh(@Nullable T obj) {
        if (obj != null) {
            objects.add(obj);
        }
        super.notifyDataSetChanged();
    }

    public void delete(T object) {
        objects.remove(object);
        super.notifyDataSetChanged();
    }

    public void clear() {
        objects.clear();
        super.notifyDataSetChanged();
    }


    /**
     * Moves an item by swapping it one step at a time toward toPosition, shifting the items in
     * between by one. Example: moving from 1 to 3 on [a,b,c,d] swaps 1↔2, then 2↔3, giving
     * [a,c,d,b]. Both positions must be valid indices.
     */
    public void onMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(objects, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(objects, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Removes by equality, not by index, so position must be where the object sat for the removal
     * animation to match the data.
     */
    public void onSwiped(Object object, int position) {
        objects.remove(object);
        notifyItemRemoved(position);
    }

    /**
     * Returns -1 when the object is not in the list.
     */
    public int getPosition(Object object) {
        return objects.indexOf(object);
    }

}
