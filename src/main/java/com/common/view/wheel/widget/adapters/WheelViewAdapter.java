package com.common.view.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views to a wheel. Empty items are separate views used before the first and after
 * the last real item.
 */
public interface WheelViewAdapter {
    // Get count of items
    int getItemsCount();

    // Get a View that displays an empty wheel item placed before first or after last one
    View getEmptyItem(View convertView, ViewGroup parent);
    
    // Get a View that displays an item placed in the wheel
    View getItem(int index, View convertView, ViewGroup parent);
    
    // Register an observer that is called when changes happen to the data used by this adapter.
    void registerDataSetObserver(DataSetObserver observer);
    
    // Unregister an observer that is called when changes happen to the data used by this adapter.
    void unregisterDataSetObserver(DataSetObserver observer);
}
