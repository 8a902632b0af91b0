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

/**
 * 
 * This class implements a customizable
 * array adapter used to present banking products.
 * Each row contains the icon, name and description of the product.
 */
public class BankingProductAdapter extends ArrayAdapter<BankingProductItem> {

  Context context;
  private List<BankingProductItem> ConstantItems;
  private List<BankingProductItem> items;

  public BankingProductAdapter(Context context, List<BankingProductItem> items) {
    super(context, 0, items);
    this.items = items;
    this.context = context;
        // A snapshot taken at construction. Filtering always starts from it, so later additions to
        // the list are never searched.
        this.ConstantItems = new Vector<BankingProductItem>();
    this.ConstantItems.addAll(items);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Check if the existing view is being reused, otherwise inflate
    // the layout
    if (convertView == null) {
      // Shares the banking_template layout and its view ids with BankingAdapter.
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.banking_template, null);
    }

    // Get the BankingProductItem object located at this position in
    // the list
    BankingProductItem currentProduct = null;
    if (items.size() > position) {
      currentProduct = items.get(position);
    }

    // Only update View contents if currentProduct is available
    if (currentProduct != null) {
      // Display the product's name and description
      TextView nameTextView1 = (TextView) convertView.findViewById(R.id.transferName);
      TextView descriptionTextView1 = (TextView) convertView.findViewById(R.id.transferDesc);
      ImageView logo = (ImageView) convertView.findViewById(R.id.tranferLogo);
      nameTextView1.setText(currentProduct.getName());
      descriptionTextView1.setText(currentProduct.getDescription());
      
      // Pick the icon by product id; other ids show none, not a reused row's icon
      logo.setImageDrawable(null);
      if(currentProduct.getId() == 1) {
    	  logo.setImageResource(R.drawable.ic_add_user);  
      }
      
      if(currentProduct.getId() == 2) {
    	  logo.setImageResource(R.drawable.ic_unregistered);  
      }
      if(currentProduct.getId() == 3) {
    	  logo.setImageResource(R.drawable.ic_bank_tranfer);  
      }

    }
    return convertView;
  }


  // Filter the product list by name
  @Override
  public Filter getFilter() {
    Filter filter = new Filter() {

      @SuppressWarnings("unchecked")
      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
    	  System.out.println("Wow "+results.count);
        // Set before clear() so getView reads the filtered Vector while the adapter list is
        // rebuilt.
        items = (Vector<BankingProductItem>) results.values;
        notifyDataSetChanged();
        // clear() and add() rewrite the list passed to the constructor, so the caller's list then
        // holds only the matches.
        clear();
        int count = items.size();
        for (int i = 0; i < count; i++) {
          add(items.get(i));

        }

        notifyDataSetInvalidated();

      }

      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        // Runs on a worker thread and reads only the snapshot. Unlike BankAdapter, it matches on
        // the lowercased name alone.
        FilterResults results = new FilterResults();
        List<BankingProductItem> FilteredItems = new Vector<BankingProductItem>();

        // A null or empty constraint shows the full snapshot again.
        if (constraint == null || constraint.length() <= 0) {
          System.out.println("I was here!" + ConstantItems.size());
          results.values = ConstantItems;
          results.count = ConstantItems.size();

        } else if (ConstantItems != null && ConstantItems.size() > 0) {
          for (BankingProductItem item : ConstantItems) {
            if (item.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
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
