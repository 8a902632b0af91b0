/*
 * Renders TransferItem rows into transfer_template views, showing name, description and an icon
 * chosen by logo id. The constructor keeps the live list for rendering and also makes a separate
 * snapshot copy of it.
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

public class OtherAdapter extends ArrayAdapter<TransferItem> {

    private List<TransferItem> items;
    /**
     * Filled once in the constructor from items, so later changes to items do not appear here.
     */
    private List<TransferItem> ConstantItems;
    Context context;

    public OtherAdapter(Context mContext, List<TransferItem> mItems) {
        super(mContext,0, mItems);

        this.items = mItems;
        this.context = mContext;
        ConstantItems = new Vector<>();
        ConstantItems.addAll(items);
    }

    @Override
    public View getView(int position,View convertView, ViewGroup parent){

        if(convertView == null){
            // Inflates only when no recycled view is offered; otherwise the old view is refilled.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.transfer_template, null);
        }

        TransferItem cProduct = null;
        // A position beyond the list leaves the view untouched, so it may still show a recycled
        // row's content.
        if(items.size() > position){
            cProduct = items.get(position);
        }

        if(cProduct != null){
            TextView productName = (TextView)convertView.findViewById(R.id.transferName);
            TextView productDesc = (TextView)convertView.findViewById(R.id.transferDesc);

            ImageView productImg = (ImageView)convertView.findViewById(R.id.tranferLogo);

            productName.setText(cProduct.getName());
            productDesc.setText(cProduct.getDescription());

            //update image region

            if((cProduct.getLogo_id())== 1){
                productImg.setImageResource(R.drawable.ic_loan);
            }else if((cProduct.getLogo_id())== 2){
                productImg.setImageResource(R.drawable.ic_loan_request);
            }else if((cProduct.getLogo_id())== 3){
                productImg.setImageResource(R.drawable.ic_group);
            }else if((cProduct.getLogo_id())== 4){
                productImg.setImageResource(R.drawable.ic_loan);
            }

        }


        return convertView;
    }
}
