package com.garvavio.fetswalletmobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

/**
 * 
 * This class implements a customizable
 * array adapter used to present banking items.
 * Each row contains the logo, name and description of the item.
 */
public class BankingAdapter extends ArrayAdapter<BankingItem> {

  Context context;
  private List<BankingItem> ConstantItems;
  private List<BankingItem> items;

  public BankingAdapter(Context context, List<BankingItem> items) {
    super(context, 0, items);
    this.items = items;
    this.context = context;
        // A snapshot of the items at construction. This adapter has no filter over it.
        this.ConstantItems = new Vector<BankingItem>();
    this.ConstantItems.addAll(items);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Check if the existing view is being reused, otherwise inflate
    // the layout
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.banking_template, null);
    }

    // Get the BankingItem object located at this position in
    // the list
    BankingItem currentProduct = null;
    if (items.size() > position) {
      currentProduct = items.get(position);
    }

    // Only update View contents if currentProduct is available
    if (currentProduct != null) {
      // Display the item's name and description
      TextView nameTextView1 = (TextView) convertView.findViewById(R.id.transferName);
      TextView descriptionTextView1 = (TextView) convertView.findViewById(R.id.transferDesc);
      ImageView logo = (ImageView) convertView.findViewById(R.id.tranferLogo);
      nameTextView1.setText(currentProduct.getName());
      descriptionTextView1.setText(currentProduct.getDescription());
      
    if(currentProduct.getLogo()!= null) {
    	
    	// Decode the Base64 logo, after any "data:...;base64," prefix, and scale it to a height
    	// of 108 pixels; fall back to a default icon if that fails
    	try {
            String transferLogo = currentProduct.getLogo();
            String[] logoParts = transferLogo.split("base64,");
            transferLogo = logoParts[logoParts.length - 1];
            
            
            // Invalid Base64 throws here. Bytes that are not an image give a null bitmap, which
            // fails on getHeight. Both cases fall back to the default icon below.
            byte[] imageBytes = Base64.decode(transferLogo, Base64.DEFAULT);
            
              Bitmap	multibit = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
               float      originalAspectRatio = ((float)multibit.getHeight()) / multibit.getWidth();

               int newHeight = 108;
               // The height is fixed and the width keeps the aspect ratio. For example, a logo 200
               // wide and 100 high gives a ratio of 0.5 and a width of round(108 / 0.5) = 216.
               int newWidth = Math.round(newHeight / originalAspectRatio);
			 Bitmap  bitmap = Bitmap.createScaledBitmap(multibit, newWidth, newHeight, false);
           
             logo.setImageBitmap(bitmap);

          } catch (Exception e) {
              e.printStackTrace();
              logo.setImageResource(R.drawable.ic_uba);
          }
        } else {
          // With no logo, a reused row gets the default icon, not the previous item's logo.
          logo.setImageResource(R.drawable.ic_uba);
        }

    }
    return convertView;
  }


 
  
  
}
