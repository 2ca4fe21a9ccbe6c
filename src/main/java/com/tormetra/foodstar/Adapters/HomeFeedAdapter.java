/*
 * Binds a list of FeedModel posts to list rows and sticky headers. getView fills each post row,
 * getHeaderView fills the header showing who posted, and getHeaderId groups rows under headers by
 * each post's codigo. Row content branches on the post's tipo: "POST_COMUM" rows show counters and
 * toggle buttons for JaProvei, Quero, Favorito and likes, while any other tipo shows a save-post
 * control instead. Each toggle first rewrites the row's views from the model's current flags and
 * counts, then calls FeedManager with the model and its position. One GestureDetector, shared
 * across rows, turns a double tap on the photo into the same like toggle, using an ImgToBeLiked
 * holder that each touch refills with the touched row's data.
 */
package com.tormetra.foodstar.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.ViewHolder.ViewHolderAdapter;
import com.tormetra.foodstar.Managers.EstablishmentManager;
import com.tormetra.foodstar.Managers.FeedManager;
import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Model.FeedModel;
import com.tormetra.foodstar.Model.MenuItemModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.AnimHeart;
import com.tormetra.foodstar.Utils.ImageLoaderAS;
import com.tormetra.foodstar.Utils.ImageLoaderSmallAS;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.ViewController.Activities.DishesGridActivity;
import com.tormetra.foodstar.ViewController.Activities.EstablishmentActivity;
import com.tormetra.foodstar.ViewController.Activities.GoodPhotoActivity;
import com.tormetra.foodstar.ViewController.Activities.ProfileActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.joda.time.DateTime;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The list field, not the superclass, is what getCount, getItemId, getView and the header methods
 * read. Each position they receive is used directly as an index into that list.
 */
public class HomeFeedAdapter extends ArrayAdapter<FeedModel> implements StickyListHeadersAdapter {

    /**
     * Positions from the list view index this list directly, so any position outside 0..size-1
     * throws.
     */
    private ArrayList<FeedModel> list;
    private Context context;
    /**
     * Receives the like, JaProvei, Quero, Favorito, save and delete requests, each together with
     * the row position they came from.
     */
    private FeedManager manager;
    /**
     * One detector for the whole adapter, replaced each time a row is inflated. Each row's touch
     * listener reads this field when touched, so all rows feed whichever detector is current.
     */
    private GestureDetector gestureDetector;
    /**
     * Holds the row that was last touched. The double-tap handler reads it to know which holder,
     * model and position to like.
     */
    private ImgToBeLiked imgToBeLiked;
    /**
     * Rebuilt on each header bind. It is used only to build avatar image URLs from an avatar id.
     */
    private EstablishmentManager establishmentManager;
    private MenuItemModel menuItemModel;
    /**
     * Read once from shared preferences in the constructor. It is sent with the JaProvei, Quero
     * and Favorito posts and compared against the poster's login to show the header options.
     */
    private String username;
    /**
     * getItemViewType returns TYPE_FOOTER only for the last list position and TYPE_ITEM for all
     * others. getView inflates the same layout for both types.
     */
    private static final int TYPE_FOOTER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * The resource id 0 given to ArrayAdapter is never used for inflation, because getView
     * inflates item_feed_home itself.
     */
    public HomeFeedAdapter(Context context, ArrayList<FeedModel> list) {
        super(context, 0, list);
        this.context = context;
        this.list = list;
        manager = new FeedManager(context);
        UserManager userManager = new UserManager(context);
        // The username is fixed here, so a login change after the adapter is built is not seen by
        // it.
        username = userManager.getUsernameOnSharedPreferences();
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionFooter(position) ? TYPE_FOOTER : TYPE_ITEM;
    }

    private boolean isPositionFooter(int position) {
        // With 5 posts only position 4 counts as the footer. On an empty list size()-1 is -1, so
        // no position matches.
        return position == list.size() - 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolderAdapter.ViewHolderHome viewHolder;
        // The null-tag check also sends a recycled view that was never tagged by this method down
        // the inflate path.
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item_feed_home, parent, false);
            viewHolder = new ViewHolderAdapter.ViewHolderHome();
            {
                viewHolder.homeImagem = (ImageView) convertView.findViewById(R.id.homeImagem);
                viewHolder.homeHeart = (ImageView) convertView.findViewById(R.id.homeHeart);
                viewHolder.homeTituloImagem = (TextView) convertView.findViewById(R.id.homeTituloImagem);
                viewHolder.homePreco = (TextView) convertView.findViewById(R.id.homePreco);
                viewHolder.homeLocal = (TextView) convertView.findViewById(R.id.homeLocal);
                viewHolder.homeDetalhes = (TextView) convertView.findViewById(R.id.homeDetalhes);

                viewHolder.homeCheckProvei = (ImageView) convertView.findViewById(R.id.homeCheckProvei);
                viewHolder.homeQtdProvei = (TextView) convertView.findViewById(R.id.homeQtdProvei);
                viewHolder.homeCheckQuero = (ImageView) convertView.findViewById(R.id.homeCheckQuero);
                viewHolder.homeQtdQuero = (TextView) convertView.findViewById(R.id.homeQtdQuero);
                viewHolder.homeCheckFavorito = (ImageView) convertView.findViewById(R.id.homeCheckFavorito);
                viewHolder.homeQtdFavorito = (TextView) convertView.findViewById(R.id.homeQtdFavorito);
                viewHolder.homeDataPostagem = (TextView) convertView.findViewById(R.id.homeDataPostagem);

                viewHolder.homeProvei = (TextView) convertView.findViewById(R.id.homeProvei);
                viewHolder.homeQuero = (TextView) convertView.findViewById(R.id.homeQuero);
                viewHolder.homeFavorito = (TextView) convertView.findViewById(R.id.homeFavorito);

                viewHolder.homeCurtirButton = (ImageView) convertView.findViewById(R.id.homeCurtirButton);
                viewHolder.homeQtdCurtidas = (TextView) convertView.findViewById(R.id.homeQtdCurtidas);
                viewHolder.homeMsgCurtidas = (TextView) convertView.findViewById(R.id.homeMsgCurtidas);

                viewHolder.emptyFeed = (LinearLayout) convertView.findViewById(R.id.emptyFeed);

                viewHolder.homeTituloRestaurante = (LinearLayout) convertView.findViewById(R.id.homeTituloRestaurante);
                viewHolder.homeActionsLabel = (LinearLayout) convertView.findViewById(R.id.homeActionsLabel);
                viewHolder.homeBotoesAction = (LinearLayout) convertView.findViewById(R.id.homeBotoesAction);
                viewHolder.homeBotoesFreePost = (LinearLayout) convertView.findViewById(R.id.homeBotoesFreePost);
                viewHolder.homeLinearLayoutCurtir = (LinearLayout) convertView.findViewById(R.id.homeLinearLayoutCurtir);

                viewHolder.savePostImg = (ImageView) convertView.findViewById(R.id.savePostImg);
                viewHolder.savePost = (TextView) convertView.findViewById(R.id.savePost);
                viewHolder.homeDataPostagemFreePost = (TextView) convertView.findViewById(R.id.homeDataPostagemFreePost);

            }

            // Created only on inflation and stored in adapter-wide fields. Touch listeners bound
            // to earlier rows then feed this new detector through the field.
            gestureDetector = new GestureDetector(context, new GestureListener());
            imgToBeLiked = new ImgToBeLiked();

            // Tagging the view with its holder is what lets the else branch below skip inflation
            // and lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderAdapter.ViewHolderHome) convertView.getTag();
        }

        // This model, its position and the holder below are captured by all the listeners created
        // in this call.
        final FeedModel feedModel = list.get(position);
        final ViewHolderAdapter.ViewHolderHome home = viewHolder;
        // The touch listener and image are cleared first. A recycled row whose new post has no
        // image URL then shows no photo and ignores double taps.
        viewHolder.homeImagem.setOnTouchListener(null);
        viewHolder.homeImagem.setImageDrawable(null);
        if (feedModel.getImagem() != null) {
            // The length of the medium-res URL decides whether to load, but the high-res URL is
            // the one displayed.
            if (feedModel.getImagem().getMediumResUrl().length() > 0) {
                // Caches in memory and on disk, scales exactly to the view, and decodes as RGB_565
                // at 2 bytes per pixel instead of 4. It shows a loading drawable meanwhile and the
                // empty-photo drawable for an empty URI or a failed load.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheOnDisk(true)
                        .cacheInMemory(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageOnLoading(R.drawable.loading_animation_feed)
                        .showImageForEmptyUri(R.drawable.img_empty_item_photo)
                        .showImageOnFail(R.drawable.img_empty_item_photo)
                        .resetViewBeforeLoading(true).build();
                ImageLoaderAS.getInstance(context).displayImage(feedModel.getImagem().getHighResUrl(), viewHolder.homeImagem, options);
                // Each touch first records this row as the like target and then hands the event to
                // the shared detector, so a double tap likes the row that received it. The
                // detector returns true on the down event through onDown, which keeps the rest of
                // the gesture coming to this view.
                viewHolder.homeImagem.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        imgToBeLiked.setViewHolderHome(home);
                        imgToBeLiked.setFeedModel(feedModel);
                        imgToBeLiked.setPosition(position);

                        return gestureDetector.onTouchEvent(event);
                    }
                });
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append("");
            // Requires a non-null getItemMenu whenever the post has an image. The null check on
            // the menu item only appears later, inside the POST_COMUM branch.
            viewHolder.homeTituloImagem.setText(feedModel.getItemMenu().getTitulo());

            // Tapping the title opens DishesGridActivity with the menu item's codigo and a
            // MenuItemModel built from the feed's menu item.
            viewHolder.homeTituloImagem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DishesGridActivity.class);
                    intent.putExtra("codigoItemMenuGrid", feedModel.getItemMenu().getCodigo());
                    intent.putExtra("item", new MenuItemModel(feedModel.getItemMenu()));
                    context.startActivity(intent);
                }
            });

            // Utils.dateBetween formats the time from the image's creation date to now. POST_LIVRE
            // and POST_PATROCINADO rows show it in the free-post date view; every other tipo uses
            // the regular one. With no creation date, neither view is rewritten.
            if (feedModel.getImagem().getDataCriacao() != null) {
                String dateBetween = Utils.dateBetween(feedModel.getImagem().getDataCriacao(), new DateTime());
                if (feedModel.getTipo().equals("POST_LIVRE") || feedModel.getTipo().equals("POST_PATROCINADO")) {
                    viewHolder.homeDataPostagemFreePost.setText(dateBetween);
                } else {
                    viewHolder.homeDataPostagem.setText(dateBetween);
                }
            }
        }

        // POST_COMUM rows show the restaurant title, action labels, action buttons and like bar,
        // and hide the free-post buttons. The else branch does the reverse.
        if (feedModel.getTipo().equals("POST_COMUM")) {
            viewHolder.homeTituloRestaurante.setVisibility(View.VISIBLE);
            viewHolder.homeActionsLabel.setVisibility(View.VISIBLE);
            viewHolder.homeBotoesAction.setVisibility(View.VISIBLE);
            viewHolder.homeLinearLayoutCurtir.setVisibility(View.VISIBLE);
            viewHolder.homeBotoesFreePost.setVisibility(View.GONE);

            // The price is hidden first so that a recycled row stays hidden unless this item has a
            // usable price.
            viewHolder.homePreco.setVisibility(View.GONE);

            if (feedModel.getItemMenu() != null) {
                // The description must be non-null, since its length is read without a check. An
                // empty description hides the details view.
                if (feedModel.getItemMenu().getDescricao().length() > 0) {
                    viewHolder.homeDetalhes.setVisibility(View.VISIBLE);
                    viewHolder.homeDetalhes.setText(feedModel.getItemMenu().getDescricao());
                } else {
                    viewHolder.homeDetalhes.setVisibility(View.GONE);
                }

                // The price is shown only when it is non-null, non-empty and not the literal text
                // "null". Utils.convertPreco formats it.
                if (feedModel.getItemMenu().getPreco() != null && !feedModel.getItemMenu().getPreco().equals("") && !feedModel.getItemMenu().getPreco().equals("null")) {
                    viewHolder.homePreco.setVisibility(View.VISIBLE);
                    viewHolder.homePreco.setText(Utils.convertPreco(feedModel.getItemMenu().getPreco()));
                }
            }


            // VERIFICA QUANTIDADE DE JA PROVEI, QUERO OU FAVORITO
            String stringQtdProvei = String.valueOf(feedModel.getTotalJaProvei());
            // The counters come straight from the model and are rebound on each getView call. That
            // replaces any value a click wrote into these views earlier.
            viewHolder.homeQtdProvei.setText(stringQtdProvei);
            String stringQtdQuero = String.valueOf(feedModel.getTotalQuero());
            viewHolder.homeQtdQuero.setText(stringQtdQuero);
            String stringQtdFavorito = String.valueOf(feedModel.getTotalFavorito());
            viewHolder.homeQtdFavorito.setText(stringQtdFavorito);
            String stringQtdCurtidas = String.valueOf(feedModel.getNumeroLikes());
            viewHolder.homeQtdCurtidas.setText(stringQtdCurtidas);

            // Expects a non-null establishment. An empty name clears both the text and the click
            // listener.
            if (feedModel.getEstabelecimento().getNome().length() > 0) {
                viewHolder.homeLocal.setText(feedModel.getEstabelecimento().getNome());
                viewHolder.homeLocal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, EstablishmentActivity.class);
                        intent.putExtra("establishment", feedModel.getEstabelecimento());
                        context.startActivity(intent);
                    }
                });
            } else {
                viewHolder.homeLocal.setText("");
                viewHolder.homeLocal.setOnClickListener(null);
            }


            // VERIFICA SE O USUARIO JA PROVEI, QUERO OU FAVORITO
            if (feedModel.isJaProvei()) {
                // The button look mirrors the model flag. When set, it gets the enabled
                // background, white text and the _on icon; otherwise it gets the disabled
                // background, redCell text and the _off icon. Quero and Favorito below follow the
                // same pattern.
                viewHolder.homeProvei.setBackgroundResource(R.drawable.home_button_enabled);
                viewHolder.homeProvei.setTextColor(Color.WHITE);
                viewHolder.homeCheckProvei.setImageDrawable(context.getResources().getDrawable(R.drawable.japrovei_on));
            } else {
                viewHolder.homeProvei.setBackgroundResource(R.drawable.home_button_disabled);
                viewHolder.homeProvei.setTextColor(context.getResources().getColor(R.color.redCell));
                viewHolder.homeCheckProvei.setImageDrawable(context.getResources().getDrawable(R.drawable.japrovei_off));
            }
            // The click flips the views against the model's current flag and shows the count plus
            // or minus one. For example, with isJaProvei false and a total of 7, the button turns
            // on and the counter reads 8. The model is not changed here; it is only handed to
            // postJaProvei.
            viewHolder.homeProvei.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (feedModel.isJaProvei()) {
                        home.homeProvei.setBackgroundResource(R.drawable.home_button_disabled);
                        home.homeProvei.setTextColor(context.getResources().getColor(R.color.redCell));
                        home.homeCheckProvei.setImageDrawable(context.getResources().getDrawable(R.drawable.japrovei_off));
                        home.homeQtdProvei.setText(String.valueOf(feedModel.getTotalJaProvei() - 1));
                    } else {
                        home.homeProvei.setBackgroundResource(R.drawable.home_button_enabled);
                        home.homeProvei.setTextColor(Color.WHITE);
                        home.homeCheckProvei.setImageDrawable(context.getResources().getDrawable(R.drawable.japrovei_on));
                        home.homeQtdProvei.setText(String.valueOf(feedModel.getTotalJaProvei() + 1));
                    }
                    // The request is sent only when a menu item exists. Without one, the views
                    // still flip.
                    if (feedModel.getItemMenu() != null) {
                        manager.postJaProvei(username, feedModel, position);
                    }
                }
            });
            // Tapping the counter opens GoodPhotoActivity for the menu item's codigo, with the "Já
            // Provei" title and the current username. Nothing happens when there is no menu item.
            viewHolder.homeQtdProvei.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (feedModel.getItemMenu() == null) return;
                    Intent intent = new Intent(context, GoodPhotoActivity.class);
                    intent.putExtra("codigo", feedModel.getItemMenu().getCodigo());
                    intent.putExtra("titulo", "Já Provei");
                    intent.putExtra("username", username);
                    context.startActivity(intent);
                }
            });
            // Same look rule as JaProvei, driven by isQuero and the quero_on and quero_off icons.
            if (feedModel.isQuero()) {
                viewHolder.homeQuero.setBackgroundResource(R.drawable.home_button_enabled);
                viewHolder.homeQuero.setTextColor(Color.WHITE);
                viewHolder.homeCheckQuero.setImageDrawable(context.getResources().getDrawable(R.drawable.quero_on));
            } else {
                viewHolder.homeQuero.setBackgroundResource(R.drawable.home_button_disabled);
                viewHolder.homeQuero.setTextColor(context.getResources().getColor(R.color.redCell));
                viewHolder.homeCheckQuero.setImageDrawable(context.getResources().getDrawable(R.drawable.quero_off));
            }
            // Same view flip as JaProvei, using isQuero and getTotalQuero. For example, with
            // isQuero true and a total of 3, the counter reads 2. The call then goes to postQuero
            // when a menu item exists.
            viewHolder.homeQuero.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (feedModel.isQuero()) {
                        home.homeQuero.setBackgroundResource(R.drawable.home_button_disabled);
                        home.homeQuero.setTextColor(context.getResources().getColor(R.color.redCell));
                        home.homeCheckQuero.setImageDrawable(context.getResources().getDrawable(R.drawable.quero_off));
                        home.homeQtdQuero.setText(String.valueOf(feedModel.getTotalQuero() - 1));
                    } else {
                        home.homeQuero.setBackgroundResource(R.drawable.home_button_enabled);
                        home.homeQuero.setTextColor(Color.WHITE);
                        home.homeCheckQuero.setImageDrawable(context.getResources().getDrawable(R.drawable.quero_on));
                        home.homeQtdQuero.setText(String.valueOf(feedModel.getTotalQuero() + 1));
                    }
                    if (feedModel.getItemMenu() != null) {
                        manager.postQuero(username, feedModel, position);
                    }
                }
            });

            // Same as the JaProvei counter, but with the "Quero" title.
            viewHolder.homeQtdQuero.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (feedModel.getItemMenu() == null) return;
                    Intent intent = new Intent(context, GoodPhotoActivity.class);
                    intent.putExtra("codigo", feedModel.getItemMenu().getCodigo());
                    intent.putExtra("titulo", "Quero");
                    intent.putExtra("username", username);
                    context.startActivity(intent);
                }
            });

            // Same look rule, driven by isFavorito and the favorito_on and favorito_off icons.
            if (feedModel.isFavorito()) {
                viewHolder.homeFavorito.setBackgroundResource(R.drawable.home_button_enabled);
                viewHolder.homeFavorito.setTextColor(Color.WHITE);
                viewHolder.homeCheckFavorito.setImageDrawable(context.getResources().getDrawable(R.drawable.favorito_on));
            } else {
                viewHolder.homeFavorito.setBackgroundResource(R.drawable.home_button_disabled);
                viewHolder.homeFavorito.setTextColor(context.getResources().getColor(R.color.redCell));
                viewHolder.homeCheckFavorito.setImageDrawable(context.getResources().getDrawable(R.drawable.favorito_off));
            }
            // Same view flip, using isFavorito and getTotalFavorito, followed by postFavorito when
            // a menu item exists.
            viewHolder.homeFavorito.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (feedModel.isFavorito()) {
                        home.homeFavorito.setBackgroundResource(R.drawable.home_button_disabled);
                        home.homeFavorito.setTextColor(context.getResources().getColor(R.color.redCell));
                        home.homeCheckFavorito.setImageDrawable(context.getResources().getDrawable(R.drawable.favorito_off));
                        home.homeQtdFavorito.setText(String.valueOf(feedModel.getTotalFavorito() - 1));
                    } else {
                        home.homeFavorito.setBackgroundResource(R.drawable.home_button_enabled);
                        home.homeFavorito.setTextColor(Color.WHITE);
                        home.homeCheckFavorito.setImageDrawable(context.getResources().getDrawable(R.drawable.favorito_on));
                        home.homeQtdFavorito.setText(String.valueOf(feedModel.getTotalFavorito() + 1));
                    }
                    if (feedModel.getItemMenu() != null) {
                        manager.postFavorito(username, feedModel, position);
                    }


                }
            });

            // Same as the other counters, but with the "Favorito" title.
            viewHolder.homeQtdFavorito.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (feedModel.getItemMenu() == null) return;
                    Intent intent = new Intent(context, GoodPhotoActivity.class);
                    intent.putExtra("codigo", feedModel.getItemMenu().getCodigo());
                    intent.putExtra("titulo", "Favorito");
                    intent.putExtra("username", username);
                    context.startActivity(intent);
                }
            });

            // VERIFICA SE O USUARIO JA CURTIU A IMAGEM
            if (feedModel.getNumeroLikes() > 0) {
                // With at least one like, the message shows the boa_foto string. Tapping it opens
                // GoodPhotoActivity keyed by the post's own codigo rather than the menu item's.
                viewHolder.homeMsgCurtidas.setText(context.getResources().getString(R.string.boa_foto));


                viewHolder.homeMsgCurtidas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, GoodPhotoActivity.class);
                        intent.putExtra("codigo", feedModel.getCodigo());
                        intent.putExtra("titulo", "Boa Foto");
                        intent.putExtra("username", username);
                        context.startActivity(intent);
                    }
                });

                // The like icon follows isUsuarioDeuLike only when the count is positive.
                if (feedModel.isUsuarioDeuLike()) {
                    viewHolder.homeCurtirButton.setImageDrawable(context.getResources().getDrawable(R.drawable.like_on));
                } else {
                    viewHolder.homeCurtirButton.setImageDrawable(context.getResources().getDrawable(R.drawable.like_off));
                }
            } else {
                // With zero likes, the message is blank and the icon is off, whatever the user
                // flag says.
                viewHolder.homeMsgCurtidas.setText("");
                viewHolder.homeCurtirButton.setImageDrawable(context.getResources().getDrawable(R.drawable.like_off));

            }
            // The like button flips the icon against isUsuarioDeuLike. The text written in the
            // branches below is then replaced by the final check, so only the projected like count
            // decides the message.
            viewHolder.homeCurtirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (feedModel.isUsuarioDeuLike()) {
                        home.homeMsgCurtidas.setText(String.valueOf(feedModel.getNumeroLikes() - 1));
                        home.homeCurtirButton.setImageDrawable(context.getResources().getDrawable(R.drawable.like_off));
                        if (Integer.parseInt(home.homeMsgCurtidas.getText().toString()) < 1) {
                            home.homeMsgCurtidas.setText("");
                        }
                    } else {
                        home.homeMsgCurtidas.setText(String.valueOf(feedModel.getNumeroLikes() + 1));
                        home.homeCurtirButton.setImageDrawable(context.getResources().getDrawable(R.drawable.like_on));
                        if (Integer.parseInt(home.homeMsgCurtidas.getText().toString()) > 0) {
                            home.homeMsgCurtidas.setText(context.getResources().getString(R.string.boa_foto));
                        }
                    }

                    // The final message is decided by the like count after this toggle.
                    if ((feedModel.isUsuarioDeuLike() ? feedModel.getNumeroLikes() - 1 : feedModel.getNumeroLikes() + 1) > 0) {
                        // For example, with isUsuarioDeuLike true and 1 like the projection is 0,
                        // so the message clears. With the flag false and 0 likes it is 1, so
                        // boa_foto appears.
                        home.homeMsgCurtidas.setText(context.getResources().getString(R.string.boa_foto));
                    } else {
                        home.homeMsgCurtidas.setText("");
                    }

                    // Unlike the other posts, postCurtida receives no username, only the model and
                    // position.
                    manager.postCurtida(feedModel, position);

                }
            });
        } else {
            // DEMAIS TIPOS (POST LIVRE, PATROCINADO)
            viewHolder.homeTituloRestaurante.setVisibility(View.GONE);
            // Other tipos hide the restaurant title, action labels, action buttons and like bar,
            // and show the free-post buttons.
            viewHolder.homeActionsLabel.setVisibility(View.GONE);
            viewHolder.homeBotoesAction.setVisibility(View.GONE);
            viewHolder.homeLinearLayoutCurtir.setVisibility(View.GONE);
            viewHolder.homeBotoesFreePost.setVisibility(View.VISIBLE);

            // The price is hidden so that a recycled POST_COMUM row's price does not carry over.
            viewHolder.homePreco.setVisibility(View.GONE);

            // Saved posts show the add_red_1x icon, the "Post Salvo" label and redCell text.
            // Unsaved posts show the add icon, the "Salvar Post" label and grayDefault text.
            if (feedModel.isSaved()) {
                viewHolder.savePostImg.setBackground(context.getResources().getDrawable(R.drawable.add_red_1x));
                viewHolder.savePost.setText("Post Salvo");
                viewHolder.savePost.setTextColor(context.getResources().getColor(R.color.redCell));
            } else {
                viewHolder.savePostImg.setBackground(context.getResources().getDrawable(R.drawable.add));
                viewHolder.savePost.setText("Salvar Post");
                viewHolder.savePost.setTextColor(context.getResources().getColor(R.color.grayDefault));
            }

            // The click rewrites the icon and label from the model's current isSaved flag, leaving
            // the text color unchanged. It then calls addRemoveSavePost with this post and
            // position.
            viewHolder.savePostImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (feedModel.isSaved()) {
                        home.savePostImg.setBackground(context.getResources().getDrawable(R.drawable.add_red_1x));
                        home.savePost.setText("Post Salvo");
                    } else {
                        home.savePostImg.setBackground(context.getResources().getDrawable(R.drawable.add));
                        home.savePost.setText("Salvar Post");
                    }
                    manager.addRemoveSavePost(feedModel, position);

                }
            });
        }

        return convertView;

    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ViewHolderAdapter.ViewHolderHomeHeader stickyViewHolder;
        if (convertView == null) {

            stickyViewHolder = new ViewHolderAdapter.ViewHolderHomeHeader();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item_home_header, parent, false);
            stickyViewHolder.homeFotoPerfil = (ImageView) convertView.findViewById(R.id.homeFotoPerfil);
            stickyViewHolder.homeNomeUsuario = (TextView) convertView.findViewById(R.id.homeNomeUsuario);
            stickyViewHolder.homeOptions = (ImageView) convertView.findViewById(R.id.homeOptions);
            convertView.setTag(stickyViewHolder);

        } else {
            stickyViewHolder = (ViewHolderAdapter.ViewHolderHomeHeader) convertView.getTag();
        }
        // Headers are indexed by the same list position as rows, so a header is built from the
        // first row that the list view asks it for.
        final FeedModel feedModel = list.get(position);

        // A fresh EstablishmentManager is made on each header bind. Here it only turns an avatar
        // id into an image URL.
        establishmentManager = new EstablishmentManager(context);

        if (feedModel.getTipo().equals("POST_COMUM")) {
            // A poster whose papel is "restaurante" gets an avatar URL built from the avatar id
            // and shows the establishment name, which opens EstablishmentActivity by
            // getCodigoEstabelecimento. Other posters get their avatar's medium-res URL and their
            // login, which opens ProfileActivity.
            if (feedModel.getUser().getPapel() != null && feedModel.getUser().getPapel().equals("restaurante")) {
                if (feedModel.getUser().getAvatar() != null) {
                    ImageLoaderSmallAS.getInstance(context).displayImage(establishmentManager.getImageUrl(context, feedModel.getUser().getAvatar().getId()), stickyViewHolder.homeFotoPerfil);
                } else {
                    // A null URI is still given to the loader instead of skipping the call. The
                    // header image then goes through the loader's empty-URI handling rather than
                    // keeping a recycled avatar.
                    ImageLoaderSmallAS.getInstance(context).displayImage(null, stickyViewHolder.homeFotoPerfil);
                }
                // getNomeEstabelecimento must be non-null, since its length is read directly.
                if (feedModel.getNomeEstabelecimento().length() > 0) {
                    stickyViewHolder.homeNomeUsuario.setText(feedModel.getNomeEstabelecimento());

                    stickyViewHolder.homeNomeUsuario.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, EstablishmentActivity.class);
                            intent.putExtra("establishmentId", feedModel.getCodigoEstabelecimento());
                            context.startActivity(intent);
                        }
                    });
                } else {
                    stickyViewHolder.homeNomeUsuario.setText("");
                    stickyViewHolder.homeNomeUsuario.setOnClickListener(null);
                }
            } else {
                if (feedModel.getUser().getAvatar() != null) {
                    if (feedModel.getUser().getAvatar().getMediumResUrl().length() > 0) {
                        ImageLoaderSmallAS.getInstance(context).displayImage(feedModel.getUser().getAvatar().getMediumResUrl(), stickyViewHolder.homeFotoPerfil);
                    } else {
                        ImageLoaderSmallAS.getInstance(context).displayImage(null, stickyViewHolder.homeFotoPerfil);
                    }
                } else {
                    ImageLoaderSmallAS.getInstance(context).displayImage(null, stickyViewHolder.homeFotoPerfil);
                }
                // The login must be non-null here and in the options check below.
                if (feedModel.getUser().getLogin().length() > 0) {
                    stickyViewHolder.homeNomeUsuario.setText(feedModel.getUser().getLogin());

                    stickyViewHolder.homeNomeUsuario.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ProfileActivity.class);
                            intent.putExtra("user", feedModel.getUser());
                            context.startActivity(intent);
                        }
                    });
                }
            }

            // The options icon is visible only when the poster's login equals the current
            // username, so users see it on their own posts. An empty login hides it, and tipos
            // other than POST_COMUM always hide it.
            if (feedModel.getUser().getLogin().length() >= 1) {
                if (username.equals(feedModel.getUser().getLogin())) {
                    stickyViewHolder.homeOptions.setVisibility(View.VISIBLE);
                } else {
                    stickyViewHolder.homeOptions.setVisibility(View.INVISIBLE);
                }
            } else {
                stickyViewHolder.homeOptions.setVisibility(View.INVISIBLE);
            }
        } else if (feedModel.getTipo().equals("POST_LIVRE")) {
            // POST_LIVRE headers load the avatar from its id and show the establishment name.
            // Tapping the name opens EstablishmentActivity by the establishment's getId, not its
            // codigo.
            if (feedModel.getUser().getAvatar() != null) {
                ImageLoaderSmallAS.getInstance(context).displayImage(establishmentManager.getImageUrl(context, feedModel.getUser().getAvatar().getId()), stickyViewHolder.homeFotoPerfil);
            } else {
                ImageLoaderSmallAS.getInstance(context).displayImage(null, stickyViewHolder.homeFotoPerfil);
            }
            if (feedModel.getEstabelecimento().getNome() != null) {
                stickyViewHolder.homeNomeUsuario.setText(feedModel.getEstabelecimento().getNome());

                stickyViewHolder.homeNomeUsuario.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, EstablishmentActivity.class);
                        intent.putExtra("establishmentId", feedModel.getEstabelecimento().getId());
                        context.startActivity(intent);
                    }
                });
            } else {
                stickyViewHolder.homeNomeUsuario.setText("");
                stickyViewHolder.homeNomeUsuario.setOnClickListener(null);
            }
            stickyViewHolder.homeOptions.setVisibility(View.INVISIBLE);

        } else {
            // An establishment whose codigo is 1 gets the bundled app icon drawable instead of a
            // loaded avatar.
            if (feedModel.getEstabelecimento().getCodigo() == 1) {
                stickyViewHolder.homeFotoPerfil.setImageResource(R.drawable.foodstar_icon);
            } else {
                if (feedModel.getUser().getAvatar() != null) {
                    ImageLoaderSmallAS.getInstance(context).displayImage(establishmentManager.getImageUrl(context, feedModel.getUser().getAvatar().getId()), stickyViewHolder.homeFotoPerfil);
                } else {
                    ImageLoaderSmallAS.getInstance(context).displayImage(null, stickyViewHolder.homeFotoPerfil);
                }
            }
            // A null establishment name clears the text and the click listener, so a recycled
            // header keeps neither.
            if (feedModel.getEstabelecimento().getNome() != null) {
                stickyViewHolder.homeNomeUsuario.setText(feedModel.getEstabelecimento().getNome());
                stickyViewHolder.homeNomeUsuario.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } else {
                stickyViewHolder.homeNomeUsuario.setText("");
                stickyViewHolder.homeNomeUsuario.setOnClickListener(null);
            }
            stickyViewHolder.homeOptions.setVisibility(View.INVISIBLE);
        }

        // Attached to each header regardless of visibility. It shows an item list, and its first
        // entry opens a confirmation dialog before anything is deleted.
        stickyViewHolder.homeOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder optionsDialog = new AlertDialog.Builder(context);
                optionsDialog.setTitle("O que deseja fazer?");
                CharSequence[] sequences = {"Apagar", "Cancelar"};

                optionsDialog.setItems(sequences, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:

                                // The confirmation uses the platform AlertDialog, while the
                                // options list above uses the support one.
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                                builder.setTitle("Deseja apagar o post?");
                                builder.setMessage("Lembre-se que isso acarretará em perda de pontos no ranking.");
                                builder.setCancelable(true);
                                builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The post is read from the list when "Sim" is tapped,
                                        // using the position captured when the header was bound.
                                        manager.removerPostagem(list.get(position), position);
                                        dialog.cancel();
                                    }
                                });
                                builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                android.app.AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                                break;
                            case 1:
                                optionsDialog.setCancelable(true);
                                break;
                            default:

                                break;
                        }
                    }
                });
                optionsDialog.create().show();
            }
        });


        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        FeedModel feedModel = list.get(position);
        return feedModel.getCodigo();
    }

    @Override
    public int getCount() {
        // Reads the field list directly, so it always matches the positions getView indexes.
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from getId, while header grouping uses getCodigo.
        return list.get(position).getId();
    }

    // Private Classes

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * GestureDetector reports a double tap only if the down event was accepted, so this
         * returns true for every down.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            int position = imgToBeLiked.getPosition();
            FeedModel feedModel = imgToBeLiked.getFeedModel();
            ViewHolderAdapter.ViewHolderHome viewHolderHome = imgToBeLiked.getViewHolderHome();

            final ViewHolderAdapter.ViewHolderHome home = viewHolderHome;
            // The animation runs before the views change, and it runs whether the post is being
            // liked or unliked.
            AnimHeart.heart(home);

            if (feedModel.isUsuarioDeuLike()) {
                home.homeMsgCurtidas.setText(String.valueOf(feedModel.getNumeroLikes() - 1));
                home.homeCurtirButton.setImageDrawable(context.getResources().getDrawable(R.drawable.like_off));
                if (Integer.parseInt(home.homeMsgCurtidas.getText().toString()) < 1) {
                    home.homeMsgCurtidas.setText("");
                }
            } else {
                home.homeMsgCurtidas.setText(String.valueOf(feedModel.getNumeroLikes() + 1));
                home.homeCurtirButton.setImageDrawable(context.getResources().getDrawable(R.drawable.like_on));
                if (Integer.parseInt(home.homeMsgCurtidas.getText().toString()) > 0) {
                    home.homeMsgCurtidas.setText(context.getResources().getString(R.string.boa_foto));
                }
            }

            // The final message depends only on the projected count. For example, 4 likes not yet
            // given by the user project to 5, so boa_foto is shown.
            if ((feedModel.isUsuarioDeuLike() ? feedModel.getNumeroLikes() - 1 : feedModel.getNumeroLikes() + 1) > 0) {
                home.homeMsgCurtidas.setText(context.getResources().getString(R.string.boa_foto));
            } else {
                home.homeMsgCurtidas.setText("");
            }

            manager.postCurtida(feedModel, position);

            return true;
        }
    }

    /**
     * A mutable record of the last-touched row's position, holder and model. Each photo touch
     * writes it and onDoubleTap reads it. Its fields are 0 and null until the first photo touch.
     */
    private class ImgToBeLiked {
        private int position;
        private ViewHolderAdapter.ViewHolderHome viewHolderHome;
        private FeedModel feedModel;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public ViewHolderAdapter.ViewHolderHome getViewHolderHome() {
            return viewHolderHome;
        }

        public void setViewHolderHome(ViewHolderAdapter.ViewHolderHome viewHolderHome) {
            this.viewHolderHome = viewHolderHome;
        }

        public FeedModel getFeedModel() {
            return feedModel;
        }

        public void setFeedModel(FeedModel feedModel) {
            this.feedModel = feedModel;
        }
    }

}
