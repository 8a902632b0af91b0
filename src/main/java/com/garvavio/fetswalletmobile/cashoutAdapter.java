/*
 * Renders TransferItem rows in the transfer_template layout, showing each item's name, description
 * and an icon chosen by its logo id.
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

public class cashoutAdapter extends ArrayAdapter<TransferItem> {
    Context context;
    private List<TransferItem> items;
    /**
     * Separate Vector copy of the list at construction, so later changes to the caller's list do
     * not alter it.
     */
    private List<TransferItem> ConstantItems;
    public cashoutAdapter(Context context, List<TransferItem> items) {
        super(context, 0, items);
        this.items = items;
        this.context = context;
        ConstantItems = new Vector<>();
        ConstantItems.addAll(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        TransferItem i = null;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.transfer_template, null);

        }

        // A position beyond the end of items leaves i null, so the view is returned without being
        // rebound.
        if (items.size() > position) {
            i = items.get(position);
        }

        if (i != null) {
            TextView name = (TextView) v.findViewById(R.id.transferName);
            TextView description = (TextView) v.findViewById(R.id.transferDesc);
            ImageView logo = (ImageView) v.findViewById(R.id.tranferLogo);

            name.setText(i.getName());
            description.setText(i.getDescription());
            // Only logo_id 1 and 2 have an icon. Any other value clears the image, so a recycled
            // view does not keep the previous item's icon.
            if(i.getLogo_id() == 1){
                logo.setImageResource(R.drawable.ic_cash_in);
            }else if(i.getLogo_id() == 2){
                logo.setImageResource(R.drawable.ic_unregistered);
            }else{
                logo.setImageDrawable(null);
            }

        }

        return v;
    }
}
