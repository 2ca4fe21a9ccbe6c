/*
 * Holder classes for list and grid rows. Each one only keeps public references to the child views
 * of one row layout and has no behaviour of its own. An adapter fills a holder with findViewById
 * once, when it inflates a row. It then stores the holder as the row view's tag and reads it back
 * when the row is recycled, as WhatToEatAdapter does with ViewHolderWhatToEat.
 */
package com.tormetra.foodstar.Adapters.ViewHolder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Works only as a namespace: every nested holder is static, so it can be created without an
 * instance of this outer class.
 */
public class ViewHolderAdapter {

    /**
     * Keeps a rounded photo and two text views, filled in by whichever adapter inflates the
     * matching row layout.
     */
    public static class ViewHolderEstablishmentType {

        public RoundedImageView photo;
        public TextView enderecoText, nomeText;
    }

    public static class ViewHolderNotificationReinado {

        public TextView reinadoText;
    }

    public static class ViewHolderNotificationReserva {

        public ImageView icone;
        public TextView restauranteText;
        public TextView eventoText;
        public TextView dataText;
        public TextView lugaresText;

    }

    /**
     * The largest holder. Its text, image and LinearLayout references are set up by the adapter
     * that builds those rows; this class does not assign or check any of them.
     */
    public static class ViewHolderHome {
        public ImageView homeHeart;
        public TextView homeTituloImagem;
        public ImageView homeImagem;
        public ImageView savePostImg;
        public ImageView homeCurtirButton;
        public TextView homeDetalhes;
        public TextView homeQtdCurtidas;
        public TextView homeMsgCurtidas;
        public TextView savePost;
        public TextView homeDataPostagem;
        public TextView homeDataPostagemFreePost;
        public LinearLayout homeTituloRestaurante;
        public LinearLayout homeBotoesAction;
        public LinearLayout homeBotoesFreePost;
        public LinearLayout homeLinearLayoutCurtir;
        public LinearLayout homeActionsLabel;
        public TextView homeLocal;
        public TextView homePreco;
        public TextView homeProvei;
        public TextView homeQuero;
        public TextView homeFavorito;
        public TextView homeQtdProvei;
        public TextView homeQtdQuero;
        public TextView homeQtdFavorito;
        public ImageView homeCheckQuero;
        public ImageView homeCheckProvei;
        public ImageView homeCheckFavorito;
        public LinearLayout emptyFeed;
    }

    /**
     * Keeps the profile photo, options image and user-name views of a home header row, apart from
     * the per-post views in ViewHolderHome.
     */
    public static class ViewHolderHomeHeader {
        public ImageView homeFotoPerfil;
        public ImageView homeOptions;
        public TextView homeNomeUsuario;
    }

    public static class ViewHolderNotificationLike {

        public RoundedImageView profileImage;
        public TextView notificationText;
        public ImageView postImage;
    }

    public static class ViewHolderItemEditMenuPostLivre {

        public RoundedImageView postLivreFotoPerfil;
        public ImageView postLivreImagem;
        public TextView postLivreEditar;
        public TextView postLivreNomeUsuario;
        public TextView postLivreDataPostagem;
        public TextView postLivreTexto;
        public ImageView postLivreOptions;
    }

    public static class ViewHolderNotificationFollow {

        public RoundedImageView profileImage;
        public Button following;
        public TextView notificationText;
    }

    /**
     * Several fields share one declaration line. Each declared name is its own reference, and each
     * starts as null until the adapter assigns it.
     */
    public static class ViewHolderProfileDishesList {
        public LinearLayout dishHeader;
        public TextView dishHeaderText;
        public ImageView dishPhoto, dishQntPhoto;
        public TextView dishName, dishQnt, removeDish;
    }

    /**
     * The separator is typed as a plain View, so only View methods such as visibility and layout
     * params can be used without a cast.
     */
    public static class ViewHolderProfileCell {
        public RoundedImageView photo;
        public TextView nomeText, loginText;
        public Button seguir;
        public View goodphoto_separator;
    }

    public static class ViewHolderSearch {
        public TextView nomeText;
    }

    /**
     * Mixes a RelativeLayout container with text and button children. The layout reference lets an
     * adapter change the whole row at once.
     */
    public static class ViewHolderRanking {
        public RoundedImageView profileImg;
        public TextView userName, userPoints;
        public TextView ranking;
        public Button postImg;
        public TextView noContentText;
        public RelativeLayout layout;
    }

    public static class ViewHolderWhereToEat {
        public View separator;
        public RoundedImageView profileRoundedImage;
        public TextView enderecoText, nomeText;
        public LinearLayout icones;
        public ImageView photo1;
        public ImageView photo2;
        public ImageView photo3;
    }

    /**
     * The two separators are plain Views, so an adapter can change their visibility or margins
     * without knowing their concrete widget type.
     */
    public static class ViewHolderWhatToEatHeader {
        public LinearLayout WTEHeaderLinearLayout;
        public TextView WTEHeader;
        public View header_separator;
        public View item_wte_header_separator;

    }

    /**
     * WhatToEatAdapter fills nomeText, the three photos and separator here, and keeps the holder
     * as the row's tag.
     */
    public static class ViewHolderWhatToEat {
        public View separator;
        public TextView nomeText;
        public TextView footer;
        public ImageView photo1;
        public ImageView photo2;
        public ImageView photo3;
    }

}
