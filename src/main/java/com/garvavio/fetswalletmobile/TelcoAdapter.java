/*
 * Lists merchantItem names in telco_template rows and filters them by a case-insensitive substring
 * match on the name. A copy of the starting list, ConstantItems, is the source for every filter
 * pass, so both narrowing and widening a search start from the full set. publishResults then swaps
 * the visible list for the result and rebuilds the base adapter's contents from it.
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

public class TelcoAdapter extends ArrayAdapter<merchantItem> {

	/**
	 * Snapshot taken once in the constructor. Filtering reads only from it, never from the
	 * currently shown rows.
	 */
	private List<merchantItem> ConstantItems;
	List<merchantItem> fiterItems;
	private List<merchantItem> items;
	Context context;

	public  TelcoAdapter(Context context, List<merchantItem> items){
		super(context, 0, items);
		
		this.items=items;
		this.context=context;
		ConstantItems=new Vector<>();
		ConstantItems.addAll(items);
	}
	
	public View getView(int position, View convertView, ViewGroup parent){

		View view=convertView;
		if(view==null)view= LayoutInflater.from(getContext()).inflate(R.layout.telco_template, null);
		
		merchantItem billItem = null;
		
		// Positions beyond the current list leave the row unfilled instead of throwing.
		if(this.items.size() > position) billItem=items.get(position);
		
		if(billItem !=null){
			TextView billNameText=(TextView)view.findViewById(R.id.billerName);
			billNameText.setText(billItem.getMerchantName());
			billItem.getMerchantName().toLowerCase();
		}
		return view;
	}


	@Override
	public Filter getFilter() {
		Filter filter =new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results=new FilterResults();
				List<merchantItem> filters = new Vector<merchantItem>();
				System.out.println("search text: "+constraint);

				// A null or empty constraint returns the whole snapshot, which restores the full
				// list.
				if (constraint != null && constraint.length() > 0){
					if(ConstantItems !=null && ConstantItems.size()>0){
						for (merchantItem merFilter : ConstantItems) {
							// match names case-insensitively
							if (merFilter.getMerchantName().toLowerCase().contains(constraint.toString().toLowerCase()))  {
								System.out.println(merFilter.getMerchantName()+" added to result");
								filters.add(merFilter);
							}
						}
						results.values = filters;
						results.count = filters.size();

					} else {
						// An empty snapshot is returned as it is, so the list stays empty.
						System.out.println("Something is wrong here"+ ConstantItems.size());
						results.values = ConstantItems;
						results.count = ConstantItems.size();
					}
				} else {
					System.out.println("I was here!"+ConstantItems.size());
					results.values = ConstantItems;
					results.count = ConstantItems.size();
				}

				System.out.println(results.count);
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				System.out.println("Wow "+results.count);
				// Both lists that performFiltering can return are Vectors, so this cast holds.
				items= (Vector<merchantItem>) results.values;
				notifyDataSetChanged();
				// Clears the base adapter's list and re-adds each result so that it mirrors items,
				// which getView reads.
				clear();
				int s=items.size();
				for (int i = 0; i < s; i++){
					add(items.get(i));
				}
				notifyDataSetInvalidated();
			}
		};

		return filter;

	}

}
