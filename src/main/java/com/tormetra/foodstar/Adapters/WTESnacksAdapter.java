/*
 * Binds a mixed list of section markers and snack establishments into rows for a sticky-header
 * list, using the same row and header layouts as the restaurant listing. Each establishment row
 * shows an optional rank, the name, icons, the address when one exists, an avatar and up to three
 * photos, and tapping it opens the establishment menu screen. getView collapses section entries
 * into empty header layouts and fills recycled rows through a view holder kept in the view's tag.
 * getHeaderView and getHeaderId group rows by category list. Binding overwrites the fields model
 * and strBuilder and changes the hide-ranking flag of entries in the shared list.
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

public class WTESnacksAdapter extends ArrayAdapter<WhatToEatSection> implements StickyListHeadersAdapter{

    String TAG = "WTEBarsAdapter, ImageLoader" ;
    private Context context;
    /**
     * Same list given to the ArrayAdapter superclass; all counts and binds read it, and getView
     * updates the hide-ranking flag of its entries.
     */
    private ArrayList<WhatToEatSection> listWTESnacks ;
    /**
     * Holds the entry currently being bound; getView, getHeaderView and getHeaderId each reassign
     * it before use.
     */
    private WhatToEatSection model;

    /**
     * Recreated for every establishment row to build its name text.
     */
    SpannableStringBuilder strBuilder = null ;



    public WTESnacksAdapter(Context context, ArrayList<WhatToEatSection> listWTESnacks) {
        // Layout resource 0 is passed because getView inflates its own layouts for every kind of
        // row.
        super(context, 0, listWTESnacks);

        this.context = context;
        this.listWTESnacks = listWTESnacks;
    }

    @Override
    public int getCount() {
        // Section markers count as rows too, so the count is the full list size.
        return listWTESnacks.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        model = listWTESnacks.get(position);
        ViewHolderAdapter.ViewHolderWhereToEat viewHolder;

        // Section entries get a newly inflated header layout with no tag. If it is later recycled
        // for an establishment row, the tag check below inflates a new row rather than casting it.
        boolean isHeader = listWTESnacks.get(position).getSection();

        if (isHeader) {


            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_wte_header, parent, false);
            // The section entry shows as an empty row; its category text appears in the sticky
            // header from getHeaderView.
            convertView.findViewById(R.id.WTEHeaderLinearLayout).setVisibility(View.GONE);
        }

        else {

            // The holder is reused only when the recycled view was tagged with one.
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

            // Resets the avatar to the loading drawable so a recycled row does not show the
            // previous establishment's picture while the new one loads.
            viewHolder.profileRoundedImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.loading_picture));

            final RestaurantModel restaurantModel = (RestaurantModel) model;

            // Captures this row's establishment for the click and is set on the view at the end of
            // the bind, replacing an earlier listener.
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

            // A hidden rank marks both neighbours as hidden whenever this row binds, so the hidden
            // state spreads as rows are bound. For example, entry 2 hiding marks 1 and 3, and
            // binding 3 then marks 4.
            if( model.isHideRanking() ){

                if( position + 1 < listWTESnacks.size() )
                    listWTESnacks.get(position + 1).setHideRanking(true);

                if( position - 1 >= 0 )
                    listWTESnacks.get(position - 1).setHideRanking(true);

            } else {
                strBuilder.append( restaurantModel.getPosicaoNaLista() + ". " );
                // For rank 12 the prefix is "12. ", so the span below covers 4 characters.
                lengthPosicaoNaLista = strBuilder.length();
            }
            strBuilder.append( restaurantModel.getNome() + "  " );

            int iconesSize = restaurantModel.getIconesAndroid().size();
            // Clears icons from the previous establishment before adding one full-size ImageView
            // per icon, with no padding here.
            viewHolder.icones.removeAllViews() ;

            for (int k = 0; k < iconesSize; k++) {
                ImageModel imageModel = (ImageModel) restaurantModel.getIconesAndroid().get(k);

                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                ImageLoaderAS.getInstance(context).displayImage(imageModel.getHighResUrl(),imageView);
                viewHolder.icones.addView(imageView);

            }
            if( lengthPosicaoNaLista > 0 ) {
                // Only the rank prefix is coloured black; the name is left in the view's own
                // colour.
                strBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, lengthPosicaoNaLista, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            viewHolder.nomeText.setText( strBuilder );

            // Fetches the address view directly instead of using the holder. The text is set only
            // when the address is non-null, so a recycled row shows its previous address when this
            // one has none.
            TextView enderecoTextView = (TextView) convertView.findViewById(R.id.WTEEstablishmentAddress);
            // Set Address, so vai mostrar quando tiver endereco
            if( restaurantModel.getEndereco() != null){
                enderecoTextView.setText(restaurantModel.getEndereco());
            }


            String envUrl = Utils.getEnvironment( context );
            ImageModel imageModel = restaurantModel.getImagemAvatar();
            // The environment base URL is prefixed only to the avatar's medium-resolution URL.
            ImageLoaderSmallAS.getInstance(context).displayImage(envUrl + imageModel.getMediumResUrl(), viewHolder.profileRoundedImage);


            // Carrega as 3 fotos, ou as que tiverem
            int itensMenuSize = restaurantModel.getImagensComMaisLike().size() ;
            // Photo slots are filled from the most-liked images in order, and any slot without an
            // image is cleared by a null load. With two images, slots 1 and 2 are loaded and slot
            // 3 is cleared.
            if( itensMenuSize > 0) {
                ImageModel image = (ImageModel) restaurantModel.getImagensComMaisLike().get(0) ;
                ImageLoaderAS.getInstance(context).displayImage( image.getMediumResUrl() , viewHolder.photo1);
            } else {
                // Como nao houve imagem a ser carregnas, limpe as imagens
                ImageLoaderAS.getInstance(context).displayImage( null , viewHolder.photo1);
                ImageLoaderAS.getInstance(context).displayImage( null , viewHolder.photo2);
                ImageLoaderAS.getInstance(context).displayImage( null , viewHolder.photo3);
            }

            if( itensMenuSize > 1) {
                ImageModel image = (ImageModel) restaurantModel.getImagensComMaisLike().get(1) ;
                ImageLoaderAS.getInstance(context).displayImage( image.getMediumResUrl() , viewHolder.photo2);
            } else {
                // Como nao houve imagem a ser carregnas, limpe as imagens
                ImageLoaderAS.getInstance(context).displayImage( null , viewHolder.photo2);
                ImageLoaderAS.getInstance(context).displayImage( null , viewHolder.photo3);
            }

            if( itensMenuSize > 2) {
                ImageModel image = (ImageModel) restaurantModel.getImagensComMaisLike().get(2) ;
                ImageLoaderAS.getInstance(context).displayImage( image.getMediumResUrl() , viewHolder.photo3);
            } else {
                // Como nao houve imagem a ser carregnas, limpe as imagens
                ImageLoaderAS.getInstance(context).displayImage( null , viewHolder.photo3);
            }
            try {
                // For the first row, get(position - 1) throws IndexOutOfBoundsException and the
                // catch lets the bind continue. If the previous entry is a section whose name is
                // the text "null", this row's separator is hidden; it is never set back to visible
                // here.
                if (listWTESnacks.get(position - 1).getSection()) {
                    WhereToEatModel whereToEatModel = null;
                    whereToEatModel = (WhereToEatModel) listWTESnacks.get(position - 1);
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

        model = listWTESnacks.get(position);

        // The entry at the given position is cast to RestaurantModel, so any position passed here
        // must hold one.
        final RestaurantModel restaurantModel = (RestaurantModel) model;
        holder.WTEHeader.setVisibility(View.VISIBLE);
        // If reading or setting the category text throws, the error is printed and the header
        // keeps its previous text.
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
        // Called for every position, so each entry must be a RestaurantModel with a non-null
        // category list.
        model = listWTESnacks.get(position);

        final RestaurantModel restaurantModel = (RestaurantModel) model;
        // The header id is derived from the whole category list, so consecutive rows share one
        // sticky header only when their categories are equal.
        return restaurantModel.getCategoriaList().hashCode();
    }
}
