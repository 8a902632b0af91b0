/*
 * Shows TransferItem choices in transfer_template rows, each with a name, a description and an
 * icon chosen from logo_id.
 */
package com.garvavio.fetswalletmobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

public class TransferAdapter extends ArrayAdapter<TransferItem> {
	
	private List<TransferItem> ConstantItems;

	private List<TransferItem> items;
	Context context;

	public  TransferAdapter(Context context, List<TransferItem> items){
		// The list is passed to the base class for row counting, and a separate copy is kept in
		// ConstantItems.
		super(context, 0, items);
		
		this.items=items;
		this.context=context;
		ConstantItems=new Vector<>();
		ConstantItems.addAll(items);
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		View view=convertView;
		if(view==null)view= LayoutInflater.from(getContext()).inflate(R.layout.transfer_template, null);
		
		TransferItem transferItem = null;
		
		// Positions beyond the list leave the row unfilled instead of throwing.
		if(this.items.size() > position) transferItem=items.get(position);
		
		if(transferItem !=null){
			TextView nametext=(TextView)view.findViewById(R.id.transferName);
			TextView txtdescription=(TextView)view.findViewById(R.id.transferDesc);
			ImageView iconLogo=(ImageView) view.findViewById(R.id.tranferLogo);
			nametext.setText(transferItem.getName());
			txtdescription.setText(transferItem.getDescription());
			// logo_id 1 and 2 each select their own icon. Any other value, including the default
			// 0, falls back to the third icon.
			if(transferItem.getLogo_id()==1) iconLogo.setImageResource(R.drawable.ic_bank_tranfer);
			else if(transferItem.getLogo_id()==2) iconLogo.setImageResource(R.drawable.ic_cash_in);
			else iconLogo.setImageResource(R.drawable.ic_unregistered);
		}
		return view;
	}

}
