/*
 * Binds a list of PendingReceipt items to rows inflated from pending_receipt_template, reusing
 * recycled row views. Each row shows the title, an optional product line, the account, the
 * formatted amount, the date and the last 12 characters of the reference. Its print and remove
 * buttons pass the row's item to the hosting PrinterActivity, and they only act when the adapter's
 * context is that activity.
 */
package com.garvavio.fetswalletmobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

public class ReceiptAdapter extends ArrayAdapter<PendingReceipt> {

    private List<PendingReceipt> items;
    Context context;

    public ReceiptAdapter(Context context, List<PendingReceipt> items) {
        super(context, 0, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as is; every field and listener below is reset on each bind, so
        // stale values are overwritten.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.pending_receipt_template, null);

        final PendingReceipt selectedItem = items.get(position);
        if (selectedItem != null) {
            TextView titleView = convertView.findViewById(R.id.receiptTitle);
            TextView typeView = convertView.findViewById(R.id.receiptType);
            TextView accountView = convertView.findViewById(R.id.receiptAccount);
            TextView dateView = convertView.findViewById(R.id.receiptDate);
            TextView amountView = convertView.findViewById(R.id.receiptAmount);
            TextView refView = convertView.findViewById(R.id.receiptRef);
            LinearLayout typeLayout = convertView.findViewById(R.id.typeLayout);
            Button printBtn = convertView.findViewById(R.id.print_btn);
            Button removeBtn = convertView.findViewById(R.id.remove_btn);

            titleView.setText(selectedItem.getName());
            // Hidden first because a recycled row may still show an earlier item's product; shown
            // only when the product has more than 4 characters, so "Prepaid" (7) shows and "N/A"
            // (3) stays hidden.
            typeLayout.setVisibility(View.GONE);
            if (selectedItem.getProduct() != null && selectedItem.getProduct().length() > 4) {
                typeLayout.setVisibility(View.VISIBLE);
                typeView.setText(selectedItem.getProduct());
            }
            accountView.setText(selectedItem.getAccount());
            // Prefixed with a currency sign; for example, 2500 formats as "2,500.00" and 0.25 as
            // ".25".
            amountView.setText("\u20A6" + new DecimalFormat("###,###,###.00").format(selectedItem.getAmount()));
            dateView.setText(selectedItem.getDate());
            // Same 12-character tail as the printed receipt, so a row's reference matches the
            // paper copy.
            refView.setText((selectedItem.getRef().length() > 12) ? selectedItem.getRef().substring(selectedItem.getRef().length() - 12) : selectedItem.getRef());

            printBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectedItem is captured as final, so each button acts on the item bound
                    // when the row was last filled.
                    if (context instanceof PrinterActivity) {
                        ((PrinterActivity) context).doPrinting(selectedItem);
                    }
                }
            });

            removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof PrinterActivity) {
                        ((PrinterActivity) context).doRemoveObj(selectedItem);
                    }
                }
            });
        }

        return convertView;
    }
}
