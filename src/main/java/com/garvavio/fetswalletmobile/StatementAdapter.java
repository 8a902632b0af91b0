/*
 * Renders each StatementItem as a statement_template row. A row shows a CREDIT or DEBIT title, the
 * counterparty with an optional external number, the date, amount and reference, plus an optional
 * charge/commission line and an optional service token. Row views are reused, so both optional
 * parts are shown or hidden explicitly on every call.
 */
package com.garvavio.fetswalletmobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

public class StatementAdapter extends ArrayAdapter<StatementItem> {
	
	/**
	 * This is the list handed to the base class, so adapter.clear and addAll change what
	 * get(position) returns here.
	 */
	private List<StatementItem> items;
	Context context;
	
	public  StatementAdapter(Context context, List<StatementItem> items){
		super(context, 0, items);
		
		this.items=items;
		this.context=context;
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		View view=convertView;
		if(view==null)view=LayoutInflater.from(getContext()).inflate(R.layout.statement_template, null);
		
		StatementItem stateItem=items.get(position);
		if(stateItem !=null){
			TextView transTitle=(TextView)view.findViewById(R.id.transTitle);
			TextView transCaption=(TextView)view.findViewById(R.id.transCaption);
			TextView transName=(TextView)view.findViewById(R.id.transName);
			TextView transDateTitle=(TextView)view.findViewById(R.id.transDateTitle);
			TextView transDate=(TextView)view.findViewById(R.id.transDate);
			TextView transAmount=(TextView)view.findViewById(R.id.transAmount);
			TextView transRef=(TextView)view.findViewById(R.id.transRef);
			TextView chargeValue=(TextView)view.findViewById(R.id.chargeValue);
			TextView transToken=(TextView)view.findViewById(R.id.transToken);
			LinearLayout chargeLayout=(LinearLayout)view.findViewById(R.id.chargeLayout);
			
			if(transTitle !=null

					) {
                // For example, tnxName "From" with tranType "transfer" gives "CREDIT(TRANSFER)".
                // Any other tnxName gives DEBIT.
                if(stateItem.getTnxName().equals("From")) transTitle.setText("CREDIT(" + stateItem.getTranType().toUpperCase()+")");
                else transTitle.setText("DEBIT(" + stateItem.getTranType().toUpperCase()+")");
            }
			// Hidden first, because a reused row may still show the previous entry's charges.
			chargeLayout.setVisibility(View.GONE);
			// Always prints two decimals with no forced leading zero: 1234.5 becomes "1,234.50"
			// and 0.5 becomes ".50".
			DecimalFormat formatter = new DecimalFormat("###,###,###.00");
            if(stateItem.getChargeAmount()>0 || stateItem.getCommissionAmount()>0){
                chargeLayout.setVisibility(View.VISIBLE);
                // Shown as charge/commission: a charge of 50 with no commission gives the sign,
                // "50.00/", the sign again, then ".00".
                chargeValue.setText("\u20A6"+formatter.format(stateItem.getChargeAmount())+"/\u20A6"+formatter.format(stateItem.getCommissionAmount()));
            }


			transCaption.setText(stateItem.getTnxName());
			transName.setText(stateItem.getRecipientName());
			// The external number is appended in brackets only when it has more than five
			// characters.
			if(stateItem.getExternalNumber() !=null && stateItem.getExternalNumber().length()>5) transName.setText(stateItem.getRecipientName()+" ("+stateItem.getExternalNumber()+")");

			transDateTitle.setText("Date:");
			transDate.setText(stateItem.getTnxdt());
			transAmount.setText("Amount: \u20A6"+formatter.format(stateItem.getAmount()));
			transRef.setText("REF: "+stateItem.getTnxRefNumber());
			// Without a token, the view is hidden again so that a reused row does not keep an old
			// token.
			if(stateItem.getServiceToken() != null){
				transToken.setVisibility(View.VISIBLE);
				transToken.setText(stateItem.getServiceToken());
			} else transToken.setVisibility(View.GONE);

			
		}
		
		return view;
		
	}

}
