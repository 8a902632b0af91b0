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
 * 
 * This class implements a customizable
 * array adapter used to present bank items.
 * Each row contains the name and description of the item.
 */
public class BankAdapter extends ArrayAdapter<BankItem> {

  Context context;
  private List<BankItem> ConstantItems;
  private List<BankItem> items;

  public BankAdapter(Context context, List<BankItem> items) {
    super(context, 0, items);
    this.items = items;
    this.context = context;
        // A snapshot of the items at construction. Every filter run starts from it, so items added
        // to the list later are never searched.
        this.ConstantItems = new Vector<BankItem>();
    this.ConstantItems.addAll(items);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Check if the existing view is being reused, otherwise inflate
    // the layout
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.bank_template, null);
    }

    // Get the BankItem object located at this position in
    // the list
    BankItem currentProduct = null;
    if (items.size() > position) {
      currentProduct = items.get(position);
    }

    // Only update View contents if currentProduct is available
    if (currentProduct != null) {
      // Display the item's name and description
      TextView nameTextView1 = (TextView) convertView.findViewById(R.id.productName);
      TextView descriptionTextView1 = (TextView) convertView.findViewById(R.id.category);
      nameTextView1.setText(currentProduct.getName());
      descriptionTextView1.setText(currentProduct.getDescription());

    }
    return convertView;
  }


  // Filter the bank list by name or description
  @Override
  public Filter getFilter() {
    Filter filter = new Filter() {

      @SuppressWarnings("unchecked")
      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
        // items points at the filtered Vector before clear(), so getView keeps reading the result
        // while the adapter list is rebuilt.
        items = (Vector<BankItem>) results.values;
        notifyDataSetChanged();
        // clear() and add() rewrite the list passed to the constructor, so the caller's list ends
        // up holding only the matches.
        clear();
        int count = items.size();
        for (int i = 0; i < count; i++) {
          add(items.get(i));

        }

        notifyDataSetInvalidated();

      }

      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        // Runs on a worker thread. It reads only ConstantItems and builds a fresh Vector, leaving
        // the shown list alone.
        FilterResults results = new FilterResults();
        List<BankItem> FilteredItems = new Vector<BankItem>();

        // A null or empty constraint brings back the full snapshot.
        if (constraint == null || constraint.length() <= 0) {
          System.out.println("I was here!" + ConstantItems.size());
          results.values = ConstantItems;
          results.count = ConstantItems.size();

        } else if (ConstantItems != null && ConstantItems.size() > 0) {
          for (BankItem item : ConstantItems) {
            // An item matches when the lowercased constraint occurs in its lowercased name or
            // description.
            if (item.getName().toLowerCase().contains(constraint.toString().toLowerCase()) || item.getDescription().toLowerCase().contains(constraint.toString().toLowerCase()) ) {
              FilteredItems.add(item);
            }
          }

          results.values = FilteredItems;
          results.count = FilteredItems.size();
        } else {
          results.values = ConstantItems;
          results.count = ConstantItems.size();
        }

        System.out.println(results.count);
        return results;
      }
    };

    return filter;

  }

}
