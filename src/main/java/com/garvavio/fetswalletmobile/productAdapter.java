/*
 * Adapts a list of productItem objects for a ListView and filters it by name. The constructor
 * keeps a separate copy of the starting list, and getView draws rows from the items field. The
 * filter builds its matches from that copy on a background step. publishResults then swaps the
 * items field to the result and refills the adapter's own list, so getCount and the rows shown
 * agree.
 */
package com.garvavio.fetswalletmobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

/**
 * Shows each productItem's name in a product_template row, with search by name. Every search runs
 * against ConstantItems, the snapshot taken at construction.
 */
public class productAdapter extends ArrayAdapter<productItem> {
    private List<productItem> items;
    /**
     * Filled once in the constructor and never changed later, so a blank query can always bring
     * back the full starting list.
     */
    private List<productItem> ConstantItems;
    Context context;

    public productAdapter(Context mContext, List<productItem> mItems) {
        // Passes resource id 0 because getView inflates product_template itself.
        super(mContext,0, mItems);

        this.items = mItems;
        this.context = mContext;
        ConstantItems = new Vector<>();
        ConstantItems.addAll(items);
    }

    @Override
    public View getView(int position,View convertView, ViewGroup parent){

        if(convertView == null){
            // Inflates only when no recycled row is passed in; a reused row keeps its old text
            // until setText below replaces it.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.product_template, null);
        }

        productItem product = null;
        // A position past the end of items leaves product null, and the row comes back unchanged.
        if(items.size() > position){
            product = items.get(position);
        }

        if(product != null){
            TextView productName = (TextView)convertView.findViewById(R.id.productName);
            productName.setText(product.getName());
        }


        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<productItem> filters = new Vector<productItem>();

                // A null or empty query, or an empty copy, returns the whole copy; otherwise query
                // "AIR" keeps "Airtime", since both sides are lower-cased before contains.
                if (constraint != null && constraint.length() > 0 && ConstantItems.size() > 0) {
                    for (productItem current : ConstantItems) {
                        // match names case-insensitively
                        if (current.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filters.add(current);
                        }
                    }
                    results.values = filters;
                    results.count = filters.size();
                } else {
                    results.values = ConstantItems;
                    results.count = ConstantItems.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Both branches store a Vector in results.values; clear empties the adapter's own
                // list, not items, so the loop still has every result to copy back.
                items = (Vector<productItem>) results.values;
                notifyDataSetChanged();
                clear();
                int s = items.size();
                for (int i = 0; i < s; i++) {
                    // Refills the adapter's backing list so getCount matches the filtered result.
                    add(items.get(i));
                }
                notifyDataSetInvalidated();
            }
        };
        return filter;
    }

}
