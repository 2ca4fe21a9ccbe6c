/*
 * Shows dish rows for a list of menu items. Each getView call inflates a fresh row and fills in
 * the title, establishment, photo and price. It also paints three toggle buttons (tasted, wanted,
 * favorite) from the model's flags. Clicking a toggle repaints it and passes the username, model
 * and position to DishesManager, and clicking the row opens PostActivity with the dish id.
 * showPrice and showEstablishment start false and are read on every bind, so callers set them
 * before the list draws, or they take effect the next time rows are bound.
 */
package com.tormetra.foodstar.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetra.foodstar.Managers.DishesManager;
import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Model.MenuItemModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.ImageLoaderAS;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.ViewController.Activities.PostActivity;

import java.util.ArrayList;

public class DishesAdapter extends ArrayAdapter<MenuItemModel> {

    private Context context;

    private ArrayList<MenuItemModel> dishesList;
    private boolean showPrice;
    private boolean showEstablishment;
    private DishesManager dishesManager;
    /**
     * When true, each title gets a 1-based rank prefix, so position 0 reads "1. " followed by the
     * title.
     */
    private boolean Page;
    /**
     * Read once at construction and reused by every post made from this adapter's rows.
     */
    private String username;


    public DishesAdapter(Context context, ArrayList<MenuItemModel> list, boolean WTEPage) {
        super(context, 0, list);
        Page = WTEPage;

        this.context = context;
        this.dishesList = list;
        // A single DishesManager is shared by the button listeners of every row.
        this.dishesManager = new DishesManager(context);

        UserManager userManager = new UserManager(context);
        username = userManager.getUsernameOnSharedPreferences();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The model and position are final so the listeners created below can capture them for
        // later clicks.
        final MenuItemModel dishModel = dishesList.get(position);

        LayoutInflater dishesInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so nothing from a
        // previously shown dish has to be reset.
        View view = dishesInflater.inflate(R.layout.item_dish, parent, false);

        TextView name = (TextView) view.findViewById(R.id.dishName);
        if (Page) {
            name.setText((position + 1) + ". " + dishModel.getTituloWTE());
        } else {
            name.setText(dishModel.getTituloWTE());
        }

        TextView address = (TextView) view.findViewById(R.id.dishEstablishment);
        if (showEstablishment) {
            address.setText(dishModel.getNomeEstabelecimento());
        } else {
            // GONE removes the establishment line from the layout rather than leaving a blank gap.
            address.setVisibility(View.GONE);
        }

        ImageView photo = (ImageView) view.findViewById(R.id.dishPhoto);

        // Without a medium-resolution URL the local placeholder is set and nothing is loaded.
        if (dishModel.getMediumResUrl() != null){
            ImageLoaderAS.getInstance(context).displayImage(dishModel.getMediumResUrl(), photo);
        } else {
            photo.setImageResource(R.drawable.placeholder_no_photos_clean_1);
        }

        final TextView jaProveiTextView = (TextView) view.findViewById(R.id.dishTasted);

        // Check ja provei
        if (dishModel.isJaProvei()) {
            jaProveiTextView.setBackgroundResource(R.drawable.home_button_enabled);
            jaProveiTextView.setTextColor(Color.WHITE);
        } else {
            jaProveiTextView.setBackgroundResource(R.drawable.home_button_disabled);
            jaProveiTextView.setTextColor(ContextCompat.getColor(context, R.color.redCell));
        }

        jaProveiTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is repainted to the toggled state of the pre-click flag, then
                // postJaProvei is called. The list position is passed along with the model.
                if (!dishModel.isJaProvei()) {
                    jaProveiTextView.setBackgroundResource(R.drawable.home_button_enabled);
                    jaProveiTextView.setTextColor(Color.WHITE);
                } else {
                    jaProveiTextView.setBackgroundResource(R.drawable.home_button_disabled);
                    jaProveiTextView.setTextColor(ContextCompat.getColor(context, R.color.redCell));
                }
                dishesManager.postJaProvei(username, dishModel, position);
            }
        });

        // The wanted button follows the same painting rule: the enabled drawable with white text
        // when the flag is set, otherwise the disabled drawable with redCell text.
        final TextView queroTextView = (TextView) view.findViewById(R.id.dishWanted);

        // Check quero
        if (dishModel.isQuero()) {
            queroTextView.setBackgroundResource(R.drawable.home_button_enabled);
            queroTextView.setTextColor(Color.WHITE);
        } else {
            queroTextView.setBackgroundResource(R.drawable.home_button_disabled);
            queroTextView.setTextColor(ContextCompat.getColor(context, R.color.redCell));
        }

        queroTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same order as the tasted button: repaint to the toggled isQuero flag, then
                // post.
                if (!dishModel.isQuero()) {
                    queroTextView.setBackgroundResource(R.drawable.home_button_enabled);
                    queroTextView.setTextColor(Color.WHITE);
                } else {
                    queroTextView.setBackgroundResource(R.drawable.home_button_disabled);
                    queroTextView.setTextColor(ContextCompat.getColor(context, R.color.redCell));
                }
                dishesManager.postQuero(username, dishModel, position);
            }
        });

        // The favorite button uses the same two-state painting, driven by isFavorito.
        final TextView favorito = (TextView) view.findViewById(R.id.dishFavorite);

        // Check favorito

        if (dishModel.isFavorito()) {
            favorito.setBackgroundResource(R.drawable.home_button_enabled);
            favorito.setTextColor(Color.WHITE);
        } else {
            favorito.setBackgroundResource(R.drawable.home_button_disabled);
            favorito.setTextColor(ContextCompat.getColor(context, R.color.redCell));
        }

        favorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same order again: repaint to the toggled isFavorito flag, then post with the
                // row position.
                if (!dishModel.isFavorito()) {
                    favorito.setBackgroundResource(R.drawable.home_button_enabled);
                    favorito.setTextColor(Color.WHITE);
                } else {
                    favorito.setBackgroundResource(R.drawable.home_button_disabled);
                    favorito.setTextColor(ContextCompat.getColor(context, R.color.redCell));
                }

                dishesManager.postFavorito(username, dishModel, position);
            }
        });

        // Show/hide price

        if (showPrice) {
            // Price precedence: preco first, then precoWTE. A value counts only if it is non-null,
            // non-empty and not the text "null". For example, preco "null" with precoWTE "12.5"
            // shows the converted "12.5", and both missing hides the price line.
            TextView price = (TextView) view.findViewById(R.id.dishPrice);
            if (dishModel.getPreco() != null && !dishModel.getPreco().equals("") && !dishModel.getPreco().equals("null")) {
                price.setText(Utils.convertPreco(dishModel.getPreco()));
            } else if (dishModel.getPrecoWTE() != null && !dishModel.getPrecoWTE().equals("") && !dishModel.getPrecoWTE().equals("null")) {
                price.setText(Utils.convertPreco(dishModel.getPrecoWTE()));
            } else {
                price.setVisibility(View.GONE);
            }
        }

        // A tap anywhere else on the row opens PostActivity, passing the dish id as a long under
        // "codigoItemMenu".
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, PostActivity.class);
                long codigoItemMenu = dishModel.getId();

                intent.putExtra("codigoItemMenu", codigoItemMenu);

                context.startActivity(intent);
            }
        });

        return view;
    }

    public boolean isShowPrice() {
        return showPrice;
    }

    public boolean isShowEstablishment() {
        return showEstablishment;
    }

    /**
     * The setters only store the flag. Rows already on screen keep their look until getView binds
     * them again.
     */
    public void setShowPrice(boolean showPrice) {
        this.showPrice = showPrice;
    }

    public void setShowEstablishment(boolean showEstablishment) {
        this.showEstablishment = showEstablishment;
    }
}
