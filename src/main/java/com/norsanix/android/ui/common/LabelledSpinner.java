/*
 * Button that opens a popup menu of Listable items and, when one is chosen, shows the item's label
 * as its own text and reports it to a listener. setItems must run first: it stores the list and
 * attaches the click handler, so no popup opens before then. Each popup rebuilds the map from its
 * menu items back to list items, using the list index as both the id and the order.
 */
package com.norsanix.android.ui.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import com.norsanix.Utilities.logging.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A view that displays the selected item as a Button and offers the items
 * in a popup menu when clicked.
 */

public class LabelledSpinner<T extends Listable> extends Button {
    private static final String TAG = LabelledSpinner.class.getSimpleName();
    /**
     * Keyed by the MenuItem objects of the most recent popup only.
     */
    Map<MenuItem, T> itemsByMenuItem = new HashMap<>();
    List<T> items;
    private OnItemSelectedListener<T> onItemSelectedListener;
    private T selectedItem;

    public LabelledSpinner(Context context) {
        super(context);
        init();
    }

    public LabelledSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LabelledSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public LabelledSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {

    }

    public void setItems(List<T> items) {
        this.items = items;
        attachClickListener();
    }

    private void attachClickListener() {
        setOnClickListener(v -> showPopupMenu(v));
    }

    private void showPopupMenu(View view) {
        // Cleared so entries from earlier popups can't be matched.
        itemsByMenuItem.clear();
        PopupMenu popup = new PopupMenu(getContext(), this);
        Menu menu = popup.getMenu();
        for (int i = 0; i < items.size(); i++) {
            // The menu shows each item's title, while the button later shows its label.
            itemsByMenuItem.put(menu.add(0, i, i, items.get(i).getTitle()), items.get(i));
        }
        popup.setOnMenuItemClickListener(item -> onMenuItemSelected(item));
        popup.show();
    }

    private boolean onMenuItemSelected(MenuItem item) {
        Log.vf(TAG, "::onMenuItemClick:: item: %s", item.getTitle());
        // Looks up the chosen list item through the MenuItem object the popup hands back.
        selectedItem = itemsByMenuItem.get(item);
        setText(selectedItem.getLabel());
        if(onItemSelectedListener != null) {
            // The order was set to the list index, so position is the item's index in items.
            onItemSelectedListener.onItemSelected(selectedItem, item.getOrder());
        }
        // Returning false leaves the click unconsumed for any other menu handling.
        return false;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public T getSelectedItem(){
        return selectedItem;
    }
    public interface OnItemSelectedListener<T> {
        void onItemSelected(T item, int position);
    }
}
