/*
 * Shows each menu dish as a freshly inflated row with its name, photo and, optionally, its price.
 * Each row wires two actions: a tap on the row hands the dish to the hosting EditMenuActivity for
 * editing, and the picture button opens DishesGridActivity in edit mode for that dish. The flags
 * showPrice and isPostLivre are read each time a row is built or tapped, so they should be set
 * before the list is drawn.
 */
package com.tormetra.foodstar.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetra.foodstar.Model.MenuItemModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.ImageLoaderAS;
import com.tormetra.foodstar.ViewController.Activities.DishesGridActivity;
import com.tormetra.foodstar.ViewController.Activities.EditMenuActivity;

import java.util.ArrayList;

public class EditMenuDishesAdapter extends ArrayAdapter<MenuItemModel> {


    private Context context;
    private ArrayList<MenuItemModel> dishesList;

    private boolean showPrice;

    /**
     * When true, tapping a row does nothing; the picture button still works.
     */
    private boolean isPostLivre = false;

    public EditMenuDishesAdapter(Context context,ArrayList<MenuItemModel> dishesList){
        super(context, 0, dishesList);
        this.context = context;
        this.dishesList = dishesList;
    }

    @Override
    public View getView(int position, View root, ViewGroup parent){
        // A new row is inflated on every call and the recycled view passed in is not used, so no
        // state carries over between rows.
        final MenuItemModel dishModel = this.dishesList.get(position);
        LayoutInflater inflater = ((LayoutInflater) this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE));
        final  View newRoot = inflater.inflate(R.layout.item_edit_menu_dish,parent,false);
        TextView nomeTextView = (TextView)newRoot.findViewById(R.id.dishName);
        // The WTE title wins whenever it is non-empty; otherwise the plain title is shown.
        if(dishModel.getTituloWTE().length() > 0) {
            nomeTextView.setText(dishModel.getTituloWTE());
        } else {
            nomeTextView.setText(dishModel.getTitulo());
        }
        ImageView imageView = (ImageView)newRoot.findViewById(R.id.dishPhoto);
        ImageLoaderAS.getInstance(this.context).displayImage(dishModel.getMediumResUrl(),imageView);
        // With showPrice false the price view is left exactly as the layout defines it.
        if(this.showPrice){
            TextView preco = (TextView)newRoot.findViewById(R.id.dishPrice);
            // The price is hidden both when it is null and when it holds the literal text "null".
            if(dishModel.getPrecoWTE() != null && !dishModel.getPrecoWTE().equalsIgnoreCase("null")) {
                preco.setText(dishModel.getPrecoWTE());
            } else {
                preco.setVisibility(View.GONE);
            }
        }
        // Opens the item editor only outside free posts
        newRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit action needs the EditMenuActivity host; with any other context the tap
                // is ignored.
                if(context instanceof EditMenuActivity) {
                    if (!isPostLivre) {
                        ((EditMenuActivity) context).goToEditItem(dishModel);
                    }
                }
            }
        });
        Button takePicture = (Button)newRoot.findViewById(R.id.takePicture);
        takePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grid screen gets the dish code, the plain title (not the WTE one), the dish
                // itself and edit=true.
                Intent i = new Intent(context, DishesGridActivity.class);
                i.putExtra("codigoItemMenuGrid", dishModel.getCodigo());
                i.putExtra("titulo", dishModel.getTitulo());
                i.putExtra("item", dishModel);
                i.putExtra("edit", true);

                context.startActivity(i);
            }
        });

        return newRoot;
    }
    public boolean isShowPrice(){
        return this.showPrice;
    }

    public void setShowPrice(boolean showPrice){
        this.showPrice = showPrice;
    }

    public boolean isPostLivre() {
        return isPostLivre;
    }

    public void setPostLivre(boolean isPostLivre) {
        this.isPostLivre = isPostLivre;
    }
}
