/*
 * Backs a ListView-style BaseAdapter with an internal ArrayList that callers change through the
 * onRefresh, delete and clear methods. Each of those methods notifies observers after changing the
 * list. Item ids are simply the positions.
 */
package com.elvirio.studio.library.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class GeneralAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected ArrayList<T> objects;

    public GeneralAdapter(@NonNull Context context) {
        mContext = context;
        objects = new ArrayList<>();
    }

    @NonNull
    public ArrayList<T> getObjects() {
        // Returns the live backing list, not a copy, so changes made through it are not shown
        // until a notify call.
        return objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    /**
     * With isClear true, the list is emptied first, so the call replaces the contents; with false,
     * objs is appended. Example: 3 items plus 2 new gives 2 with isClear and 5 without.
     */
    public void onRefresh(@Nullable List<T> objs, boolean isClear) {
        if (isClear) {
            objects.clear();
        }
        onRefresh(objs);
    }


    /**
     * A null list leaves the items unchanged but still triggers notifyDataSetChanged.
     */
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

    /**
     * Removes only the first element equal to object; if none matches, the list is left as is and
     * observers are still notified.
     */
    public void delete(T object) {
        objects.remove(object);
        super.notifyDataSetChanged();
    }

    public void clear() {
        objects.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

}
