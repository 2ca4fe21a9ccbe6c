/*
 * Turns a mixed list of section markers and restaurant entries into rows for a sticky-header list.
 * Each restaurant row shows an optional rank, the name, feature icons, the address, an avatar and
 * up to three photos, and tapping it opens the establishment menu screen. getView turns section
 * entries into collapsed header layouts and restaurant entries into recycled rows whose widgets
 * are cached in a view holder stored as the view's tag. getHeaderView and getHeaderId group rows
 * by the restaurant's category list, which also becomes the header text. The adapter changes
 * entries of the list it was given, and every bind overwrites the fields model and strBuilder.
 */
package com.tormetra.foodstar.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.ViewHolder.ViewHolderAdapter;
import com.tormetra.foodstar.Model.ImageModel;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.Model.WhatToEatSection;
import com.tormetra.foodstar.Model.WhereToEatModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.ImageLoaderAS;
import com.tormetra.foodstar.Utils.ImageLoaderSmallAS;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.ViewController.Activities.EstablishmentMenuActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class WTERestaurantsAdapter extends ArrayAdapter<WhatToEatSection> implements StickyListHeadersAdapter{

    String TAG = "WTEBarsAdapter, ImageLoaderAS" ;
    private Context context;
    /**
     * Same list handed to the ArrayAdapter superclass; getCount and every bind read it directly,
     * and getView changes the hide-ranking flag of its entries.
     */
    private ArrayList<WhatToEatSection> listWTERestaurants ;
    /**
     * Reference to the entry currently being bound, reassigned by getView, getHeaderView and
     * getHeaderId; it carries nothing from one call to the next.
     */
    private WhatToEatSection model;
    TextView WTEText;

    /**
     * Rebuilt for each restaurant row before its text is set on the name view.
     */
    SpannableStringBuilder strBuilder = null ;



    public WTERestaurantsAdapter(Context context, ArrayList<WhatToEatSection> listWTERestaurants) {
        // Passes 0 as the layout resource because getView always inflates its own layouts rather
        // than using ArrayAdapter's default row.
        super(context, 0, listWTERestaurants);

        this.context = context;
        this.listWTERestaurants = listWTERestaurants;
    }

    @Override
    public int getCount() {
        // Counts section markers and restaurants together, since both take a row.
        return listWTERestaurants.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        model = listWTERestaurants.get(position);
        ViewHolderAdapter.ViewHolderWhereToEat viewHolder;

        // A section entry gets a fresh header layout on each bind, with no tag set. If that view
        // comes back later as convertView for a restaurant row, the null-tag check below inflates
        // a new row instead of casting it.
        boolean isHeader = listWTERestaurants.get(position).getSection();

        if (isHeader) {



            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_wte_header, parent, false);
            // Hides the header content, so the section entry shows as an empty row. The visible
            // category text comes from getHeaderView instead.
            convertView.findViewById(R.id.WTEHeaderLinearLayout).setVisibility(View.GONE);

        }

        else {
            // Cached widget references are reused only when the recycled view carries a holder
            // tag.
            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (ViewHolderAdapter.ViewHolderWhereToEat) convertView.getTag();
            } else {
                //Um novo recycle, nao tem view para receber, temos que preencher
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_where_to_eat, parent, false);
                //Cria um novo viewholder so pra essa view modificar
                viewHolder = new ViewHolderAdapter.ViewHolderWhereToEat();

                //Preenche os fields do viewholder
                viewHolder.nomeText = (TextView) convertView.findViewById(R.id.WTEEstablishmentName);
                viewHolder.enderecoText = (TextView) convertView.findViewById(R.id.WTEEstablishmentAddress);
                viewHolder.photo1 = (ImageView) convertView.findViewById(R.id.WTEEstablishmentPhoto1);
                viewHolder.photo2 = (ImageView) convertView.findViewById(R.id.WTEEstablishmentPhoto2);
                viewHolder.photo3 = (ImageView) convertView.findViewById(R.id.WTEEstablishmentPhoto3);
                viewHolder.icones = (LinearLayout) convertView.findViewById(R.id.WTEEstablishmentIcons);
                viewHolder.profileRoundedImage = (RoundedImageView) convertView.findViewById(R.id.WTEEstablishmentProfilePhoto);
                viewHolder.separator = (View) convertView.findViewById(R.id.WTEEstablishmentSeparator);

                // store the holder with the view.
                convertView.setTag(viewHolder);
            }

            // Shows the loading drawable first so a recycled row does not keep the previous
            // restaurant's avatar while the new one loads.
            viewHolder.profileRoundedImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.loading_picture));

            // Every entry that is not a section marker is expected to be a RestaurantModel.
            final RestaurantModel restaurantModel = (RestaurantModel) model;

            // The listener captures this row's restaurant and is set on the view at the end of the
            // bind, replacing any listener from an earlier restaurant on the recycled view.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, EstablishmentMenuActivity.class);
                    intent.putExtra("establishment", restaurantModel);
                    context.startActivity(intent);
                }
            };

            strBuilder = new SpannableStringBuilder();
            int lengthPosicaoNaLista = 0;

            // A hidden rank spreads to both neighbours each time this row is bound. For example,
            // if entry 5 hides its rank, binding it marks 4 and 6, and binding 6 later marks 7.
            // Rows with the flag set get no rank prefix.
            if( model.isHideRanking() ){

                if( position + 1 < listWTERestaurants.size() )
                    listWTERestaurants.get(position + 1).setHideRanking(true);

                if( position - 1 >= 0 )
                    listWTERestaurants.get(position - 1).setHideRanking(true);

            } else {
                strBuilder.append( restaurantModel.getPosicaoNaLista() + ". " );
                // With rank 3 the prefix is "3. ", so lengthPosicaoNaLista is 3 and the name then
                // follows after it.
                lengthPosicaoNaLista = strBuilder.length();
            }
            strBuilder.append( restaurantModel.getNome() + "  " );

            int iconesSize = restaurantModel.getIconesAndroid().size();
            // Removes icons left by the previous restaurant, then adds one ImageView per icon in
            // list order, each loaded from its high-resolution URL.
            viewHolder.icones.removeAllViews() ;

            for (int k = 0; k < iconesSize; k++) {
                ImageModel imageModel = (ImageModel) restaurantModel.getIconesAndroid().get(k);

                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                imageView.setPadding(5, 5, 5,5);
                ImageLoaderAS.getInstance(context).displayImage(imageModel.getHighResUrl(),imageView);
                viewHolder.icones.addView(imageView);

            }
            // Colours only the rank prefix black; the name keeps the text view's own colour.
            if( lengthPosicaoNaLista > 0 ) {
                strBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, lengthPosicaoNaLista, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            viewHolder.nomeText.setText( strBuilder );

            viewHolder.enderecoText.setText(Utils.convertEndereco(restaurantModel.getEndereco()));



            String envUrl = Utils.getEnvironment( context );
            ImageModel imageModel = restaurantModel.getImagemAvatar();
            // Only the avatar URL gets the base from Utils.getEnvironment prefixed; icon and photo
            // URLs are passed to the loader as they are.
            ImageLoaderSmallAS.getInstance(context).displayImage(envUrl + imageModel.getMediumResUrl(), viewHolder.profileRoundedImage);


            // Carrega as 3 fotos, ou as que tiverem
            int itensMenuSize = restaurantModel.getImagensComMaisLike().size() ;
            // Each of the three photo slots is either loaded from the matching most-liked image or
            // cleared with a null load, so a recycled row keeps no old photo. With one image, slot
            // 1 is loaded, slot 2 is cleared and slot 3 is cleared by both later branches.
            if( itensMenuSize > 0) {
                ImageModel image = (ImageModel) restaurantModel.getImagensComMaisLike().get(0) ;

                viewHolder.photo1.setTag( image.getMediumResUrl() );
                ImageLoaderAS.getInstance(context).displayImage( image.getMediumResUrl() , viewHolder.photo1);
            } else {
                // Como nao houve imagem a ser carregnas, limpe as imagens
                ImageLoaderAS.getInstance(context).displayImage( null , viewHolder.photo1);
                ImageLoaderAS.getInstance(context).displayImage( null , viewHolder.photo2);
                ImageLoaderAS.getInstance(context).displayImage( null , viewHolder.photo3);
            }

            if( itensMenuSize > 1) {
                ImageModel image = (ImageModel) restaurantModel.getImagensComMaisLike().get(1) ;

                viewHolder.photo2.setTag( image.getMediumResUrl() );
                ImageLoaderAS.getInstance(context).displayImage( image.getMediumResUrl() , viewHolder.photo2);
            } else {
                // Como nao houve imagem a ser carregnas, limpe as imagens
                ImageLoaderAS.getInstance(context).displayImage( null , viewHolder.photo2);
                ImageLoaderAS.getInstance(context).displayImage( null , viewHolder.photo3);
            }

            if( itensMenuSize > 2) {
                ImageModel image = (ImageModel) restaurantModel.getImagensComMaisLike().get(2) ;

                viewHolder.photo3.setTag( image.getMediumResUrl() );
                ImageLoaderAS.getInstance(context).displayImage( image.getMediumResUrl() , viewHolder.photo3);
            } else {
                // Como nao houve imagem a ser carregnas, limpe as imagens
                ImageLoaderAS.getInstance(context).displayImage( null , viewHolder.photo3);
            }

            try {
                // On the first row get(position - 1) throws IndexOutOfBoundsException, which is
                // caught so the bind still completes. A preceding section entry is cast to
                // WhereToEatModel, and when its name is the text "null" this row's separator is
                // hidden; this method only ever hides it.
                if (listWTERestaurants.get(position - 1).getSection()) {
                    WhereToEatModel whereToEatModel = null;
                    whereToEatModel = (WhereToEatModel) listWTERestaurants.get(position - 1);
                    if (whereToEatModel.getNome().equalsIgnoreCase("null")) {
                        viewHolder.separator.setVisibility(View.INVISIBLE);
                    }
                }
            }
            catch (IndexOutOfBoundsException e){
                e.printStackTrace();
            }



            // Configura o listener daquele establishment
            convertView.setOnClickListener(onClickListener);
        }

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ViewHolderAdapter.ViewHolderWhatToEatHeader holder;
        if (convertView == null) {
            holder = new ViewHolderAdapter.ViewHolderWhatToEatHeader();
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_wte_header, parent, false);
            holder.WTEHeaderLinearLayout = (LinearLayout) convertView.findViewById(R.id.WTEHeaderLinearLayout);
            holder.item_wte_header_separator = (View) convertView.findViewById(R.id.item_wte_header_separator);
            holder.WTEHeader = (TextView) convertView.findViewById(R.id.WTEHeader);
            holder.header_separator = (View) convertView.findViewById(R.id.header_separator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderAdapter.ViewHolderWhatToEatHeader) convertView.getTag();
        }
        // header text is the category of the item

        model = listWTERestaurants.get(position);

        // Assumes the entry at this position is a RestaurantModel.
        final RestaurantModel restaurantModel = (RestaurantModel) model;
        holder.WTEHeader.setVisibility(View.VISIBLE);
        // Any exception while reading or setting the category text is printed, and the header
        // keeps whatever text it last held.
        try {
            holder.WTEHeader.setText(restaurantModel.getCategoriaList());
        }
        catch (Exception e){
            e.printStackTrace();
        }
        holder.header_separator.setVisibility(View.VISIBLE);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Called for each position, so each entry here must be a RestaurantModel with a non-null
        // category list.
        model = listWTERestaurants.get(position);

        final RestaurantModel restaurantModel = (RestaurantModel) model;
        // The header id is derived from the whole category list, so consecutive rows share one
        // sticky header only when their categories are equal.
        return restaurantModel.getCategoriaList().hashCode();
    }
}
