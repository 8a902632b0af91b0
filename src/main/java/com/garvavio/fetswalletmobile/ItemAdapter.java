package com.garvavio.fetswalletmobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

/**
 * Shows each productItem's name in a product_template row.
 */
public class ItemAdapter extends ArrayAdapter<productItem> {
    private List<productItem> items;
    private List<productItem> ConstantItems;
    Context context;

    public ItemAdapter(Context mContext, List<productItem> mItems) {
        super(mContext,0, mItems);

        this.items = mItems;
        this.context = mContext;
        // This copy holds the list as it was at construction; later changes to items do not reach
        // it.
        ConstantItems = new Vector<>();
        ConstantItems.addAll(items);
    }

    @Override
    public View getView(int position,View convertView, ViewGroup parent){

        // Recycled rows are reused; a new row is inflated only when none is passed in.
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.product_template, null);
        }

        productItem product = null;
        // For a position past the end of the list, the row is returned unchanged.
        if(items.size() > position){
            product = items.get(position);
        }

        if(product != null){
            TextView productName = (TextView)convertView.findViewById(R.id.productName);
            productName.setText(product.getName());
        }


        return convertView;
    }

}
