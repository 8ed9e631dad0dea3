/*
 * Shows SelectableItem entries as list rows, with a check icon on the selected row, filtering by
 * label and single selection. Two lists are kept: filteredItems holds the full set that the filter
 * searches, and items is the set on screen. The constructor and addItems point both fields at the
 * same list. The Filter from createFilter replaces only items with its matches. selectItem and
 * selectItemByName clear the flag on both lists before setting one, so at most one entry ends up
 * marked.
 */
package com.prirezo.myloft;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SelectableListAdapter extends BaseAdapter {

    /**
     * Supplies the inflater service for rows and, in the constructor, the assets for the icon
     * font.
     */
    private Activity activity;
    /**
     * Rows on screen. getCount, getView and selectItem index this list, so positions are rows in
     * the filtered view.
     */
    private List items;
    /**
     * Holds every entry. The filter searches it and addItems appends to it.
     */
    private List filteredItems;
    /**
     * Loaded once from assets and set on the check icon of each selected row.
     */
    Typeface iconTypeface;

    public SelectableListAdapter(Activity activity, List items) {
        this.activity = activity;
        this.items = items;
        // Same list object as items, not a copy, until a filter result replaces items.
        this.filteredItems = items;
        this.iconTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/icomoon.ttf");
    }

    public void addItems(List newItems) {
        // New entries are appended to the base list, which then is the list shown too, so entries
        // a filter hid are kept.
        this.filteredItems.addAll(newItems);
        this.items = this.filteredItems;
        notifyDataSetChanged();
    }

    public void clearItems() {
        // Clears both lists. When no filter has run they are one list, so the second clear finds
        // it already empty.
        this.items.clear();
        this.filteredItems.clear();
        notifyDataSetChanged();
    }

    /**
     * The filter's performFiltering runs on a worker thread, and publishResults swaps the shown
     * list on the UI thread.
     */
    public Filter createFilter() {
        SelectableListAdapter adapter = this;
        Filter filter = new Filter() {

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty constraint returns filteredItems itself, so items again refers
                // to the full list.
                if (constraint != null && constraint.length() != 0) {
                    List filteredList = new ArrayList();
                    // Both sides are upper-cased, so matching ignores case: "art" matches the
                    // label "Modern Art" because "MODERN ART" contains "ART".
                    String filter = constraint.toString().toUpperCase();
                    List list = adapter.getFilteredItems(adapter);
                    for (int i = 0; i < list.size(); i++) {
                        String itemLabel = ((SelectableItem) (list.get(i))).getLabel().toUpperCase();
                        if (itemLabel.contains(filter)) {
                            filteredList.add(list.get(i));
                        }
                    }
                    results.count = filteredList.size();
                    results.values = filteredList;
                } else {
                    results.count = adapter.getFilteredItems(adapter).size();
                    results.values = adapter.getFilteredItems(adapter);
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constaint, Filter.FilterResults results) {
                // Only items changes, so the full list stays available for the next filter.
                adapter.setItems(adapter, (List) results.values);
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    static void setItems(SelectableListAdapter adapter, List items) {
        adapter.items = items;
    }

    static List getFilteredItems(SelectableListAdapter adapter) {
        return adapter.filteredItems;
    }

    /**
     * The position counts in the shown list, so after filtering it picks the entry at that row.
     * Clearing both lists first also unmarks entries that the filter hides.
     */
    public void selectItem(int selectedPosition) {
        for (int i = 0; i < this.items.size(); i++) {
            SelectableItem selectableItem = (SelectableItem) this.items.get(i);
            selectableItem.setSelected(false);
        }
        for (int i = 0; i < this.filteredItems.size(); i++) {
            SelectableItem selectableItem = (SelectableItem) this.filteredItems.get(i);
            selectableItem.setSelected(false);
        }
        SelectableItem selectedItem = (SelectableItem) this.items.get(selectedPosition);
        selectedItem.setSelected(true);
        notifyDataSetChanged();
    }

    /**
     * Marks only the first label equal to name, ignoring case. With no match, nothing stays
     * selected.
     */
    public void selectItemByName(String name) {
        for (int i = 0; i < this.items.size(); i++) {
            SelectableItem selectableItem = (SelectableItem) this.items.get(i);
            selectableItem.setSelected(false);
        }
        for (int i = 0; i < this.filteredItems.size(); i++) {
            SelectableItem selectableItem = (SelectableItem) this.filteredItems.get(i);
            selectableItem.setSelected(false);
        }
        // Searches only the shown list, so an entry hidden by a filter cannot be selected by name.
        for (int i = 0; i < this.items.size(); i++) {
            SelectableItem selectableItem = (SelectableItem) this.items.get(i);
            String label = selectableItem.getLabel();
            if (label.equalsIgnoreCase(name)) {
                selectableItem.setSelected(true);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row with no parent attached on every call.
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = inflater.inflate(LayoutIds.listItemLayoutId, null);
        TextView titleText = item.findViewById(ViewIds.titleTextId);
        TextView checkIcon = item.findViewById(ViewIds.checkIconId);
        SelectableItem selectableItem = (SelectableItem) this.items.get(position);
        titleText.setText(selectableItem.getLabel());
        // Selected rows get the icon font on their check icon. Other rows make the icon INVISIBLE,
        // which keeps its space in the row.
        if (selectableItem.getSelected()) {
            checkIcon.setTypeface(this.iconTypeface);
        } else {
            checkIcon.setVisibility(TextView.INVISIBLE);
        }
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selects by position in the shown list. selectItem then calls
                // notifyDataSetChanged, which redraws every row.
                selectItem(position);
            }
        });
        return item;
    }
}
