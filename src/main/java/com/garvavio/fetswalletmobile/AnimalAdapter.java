package com.garvavio.fetswalletmobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * 
 * This class implements an array adapter
 * that shows the image of each {@link PetAuthItem}.
 */
public class AnimalAdapter extends ArrayAdapter<PetAuthItem> {
  /**
   * The same list the superclass holds, so getView and getCount read the same items.
   */
  List<PetAuthItem> mylist;
  private Context mContext;

  /**
   * Constructor of {@link AnimalAdapter} receives the
   * current context and the list of items to be displayed
   * 
   * @param context
   *            The current context. Used to inflate the layout file.
   * @param Items
   *            A List of {@link PetAuthItem} objects to display in a grid
   */
  public AnimalAdapter(Context context, List<PetAuthItem> Items) {
    super(context, 0, Items);
    mContext = context;
    mylist = Items;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Check if the existing view is being reused, otherwise inflate
    // the layout
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.gridanimal_template, null);
    }

    // Get the PetAuthItem object located at this position in
    // the list
    PetAuthItem currentProduct = null;
    // A position past the end of the list leaves a reused row showing its previous image.
    if (this.mylist.size() > position) {
      currentProduct = this.mylist.get(position);
    }

    // Only update View contents if currentProduct is available
    if (currentProduct != null) {
      // Look up the drawable named by the item and show it in the
      // ImageView with the ID image
      int icode = convertView.getResources().getIdentifier(currentProduct.getImage(),"drawable",mContext.getPackageName());
      // getImage() must name a drawable in this package. getIdentifier returns 0 when no drawable
      // has that name.
      ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
      imageView.setImageResource(icode);
      System.out.println("add"+currentProduct.getName());

    }
    return convertView;
  }

}
