/*
 * Lists merchantItem billers with their name, category text and an icon chosen by category id, and
 * supports case-insensitive substring search on merchant names. The constructor keeps a snapshot
 * of the full list in ConstantItems. The Filter searches that snapshot off the UI thread, and
 * publishResults points items at the result and rebuilds the adapter's contents from it, so each
 * search starts from the full list rather than from the previous result.
 */
package com.garvavio.fetswalletmobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

public class merchantAdapter extends ArrayAdapter<merchantItem> {
    Context context;
    private List<merchantItem> items;
    /**
     * Filled once in the constructor and never changed, so it always holds the full unfiltered
     * list.
     */
    private List<merchantItem> ConstantItems;
    List<merchantItem> fiterItems;

    public merchantAdapter(Context context, List<merchantItem> items) {
        super(context, 0, items);
        this.items = items;
        this.context = context;
        ConstantItems = new Vector<>();
        ConstantItems.addAll(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        merchantItem i = null;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.bills_template, null);

        }

        // After filtering, items may be shorter than the adapter's count during a refresh; this
        // check leaves i null instead of throwing.
        if (items.size() > position) {
            i = items.get(position);
        }

        if (i != null) {
            TextView name = (TextView) v.findViewById(R.id.billerName);
            TextView description = (TextView) v.findViewById(R.id.billerCategory);
            ImageView logo = (ImageView) v.findViewById(R.id.categoryLogo);

            name.setText(i.getMerchantName());
            description.setText(i.getCategotyName());
            i.getMerchantName().toLowerCase();
            // Category 1 and 2 get specific icons and every other id gets the generic one; each
            // branch sets an image, so a recycled row never keeps the previous icon.
            if(i.getCategory_id() == 1){
                logo.setImageResource(R.drawable.ic_power);
            }
            else if(i.getCategory_id() == 2){
                logo.setImageResource(R.drawable.ic_television);
            }else {
                logo.setImageResource(R.drawable.ic_others);
            }

        }

        return v;
    }

    @Override
    public Filter getFilter() {
        Filter whatFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence searchKey) {
                FilterResults results = new FilterResults();
                Vector<merchantItem> newList = new Vector<merchantItem>();
                System.out.println("search text: "+searchKey);

                //get items
                if ((searchKey == null) || (searchKey.length() <= 0)) {
                    System.out.println("I was here!"+ConstantItems.size());
                    results.values = ConstantItems;
                    results.count = ConstantItems.size();
                    // Add all items that match search key
                } else if(ConstantItems!=null && ConstantItems.size()>0){
                    // Both sides are lowercased, so the key "TV" matches a name such as "Star tv
                    // plus"; a key that matches nothing yields an empty vector and count 0.
                    for (merchantItem current : ConstantItems) {
                        String merchant = current.getMerchantName().toLowerCase();
                        if (merchant.contains(searchKey.toString().toLowerCase())) {
                            System.out.println(current.getMerchantName()+" added to result");
                            newList.add(current);
                        }
                    }
                    results.values = newList;
                    results.count = newList.size();
                }else{
                    System.out.println("Something is wrong here"+ConstantItems.size());
                    results.values = ConstantItems;
                    results.count = ConstantItems.size();
                }
                System.out.println(results.count);
                return results;
            }

            @Override
            protected void publishResults(CharSequence prefix, FilterResults filteredItems) {
                System.out.println("Wow "+filteredItems.count);
                items = (Vector<merchantItem>) filteredItems.values;
                notifyDataSetChanged();
                clear();
                int count = items.size();
                for (int i = 0; i < count; i++) {
                    add(items.get(i));
                }
                notifyDataSetInvalidated();
            }
        };
        return whatFilter;
    }

}
