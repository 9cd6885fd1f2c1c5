/*
 * Keeps MenuItems in the order they were added. Each show builds a fresh vertical list of rows,
 * one per item, and puts it in a focusable popup under the anchor. A tap closes the popup first
 * and then passes the item's id to itemListener, if one is set. dismiss acts on the most recently
 * shown popup.
 */
package com.cyvatec.calls.utils.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvatec.calls.R;

import java.util.ArrayList;
import java.util.List;

/** A popup list of MenuItems under a view; a tap closes it and tells the listener the item's id. */
public class ContextMenu {
    public ItemListener itemListener;
    private final Context context;
    private final List<MenuItem> items = new ArrayList<>();
    private PopupWindow popup;

    public interface ItemListener {
        void onItemSelected(int id);
    }

    public ContextMenu(Context context) {
        this.context = context;
    }

    public void addItem(MenuItem item) {
        items.add(item);
        // An id of 0 means unset, and the item gets its 1-based position instead; for example, the
        // third item added gets 3. An explicit id can equal a position given to another item.
        if (item.id == 0) item.id = items.size();
    }

    public void show(View anchor) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xFFFFFFFF);
        for (final MenuItem item : items) {
            TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.item_context_menu, list, false);
            row.setText(item.title);
            // The icon goes left of the title; a null icon leaves the row without one.
            row.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is already closed when the listener runs, so anything the listener
                    // opens is not under it.
                    dismiss();
                    if (itemListener != null) itemListener.onItemSelected(item.id);
                }
            });
            list.addView(row);
        }
        // Focusable is true, so the popup takes key input such as back while it is shown.
        popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.showAsDropDown(anchor);
    }

    public void dismiss() {
        // Does nothing before the first show, while popup is still null.
        if (popup != null) popup.dismiss();
    }
}
