/*
 * Lists free posts for menu editing, one recycled row per post with image, text, relative post
 * date and publisher avatar and name. Rows are reused through a view holder stored in the row's
 * tag, so every field is set or cleared on each bind to avoid showing a previous post's data. An
 * options icon leads through a list dialog and then a yes/no dialog to deleting the post through
 * EstablishmentManager. An edit link opens ConfirmFreePostActivity with the post. The manager is
 * created lazily and shared by all rows.
 */
package com.tormetra.foodstar.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.ViewHolder.ViewHolderAdapter;
import com.tormetra.foodstar.Managers.EstablishmentManager;
import com.tormetra.foodstar.Model.PostLivreModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.ImageLoaderAS;
import com.tormetra.foodstar.Utils.ImageLoaderSmallAS;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.ViewController.Activities.ConfirmFreePostActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class EditMenuPostsLivresAdapter extends ArrayAdapter<PostLivreModel> {
    private Context context;
    private ArrayList<PostLivreModel> postsList;
    /**
     * Created lazily, either in the avatar fallback path of getView or on the first confirmed
     * delete, and then reused for later rows and deletes.
     */
    private EstablishmentManager establishmentManager;

    public EditMenuPostsLivresAdapter(Context context, ArrayList<PostLivreModel> postsList){
        super(context, 0, postsList);
        this.context = context;
        this.postsList = postsList;
    }

    @Override
    public int getCount() {
        // Counts straight from postsList, the same list passed to the superclass.
        return this.postsList.size();
    }

    @Override
    public View getView(int position, View root, ViewGroup parent){
        final PostLivreModel post = this.postsList.get(position);

        ViewHolderAdapter.ViewHolderItemEditMenuPostLivre viewHolder;
        // A recycled view is reused only if it carries a holder tag; a view with no tag is
        // replaced by a new inflation, the same as when no view is given.
        if(root != null){
            if(root.getTag() != null)
                viewHolder = (ViewHolderAdapter.ViewHolderItemEditMenuPostLivre)root.getTag();
            else {
                LayoutInflater inflater = ((LayoutInflater) this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE));
                root = inflater.inflate(R.layout.item_edit_menu_post_livre, parent, false);
                viewHolder = new ViewHolderAdapter.ViewHolderItemEditMenuPostLivre();
                viewHolder.postLivreImagem = (ImageView)root.findViewById(R.id.postLivreImagem);
                viewHolder.postLivreTexto = (TextView)root.findViewById(R.id.postLivreTexto);
                viewHolder.postLivreEditar = (TextView)root.findViewById(R.id.postLivreEditar);
                viewHolder.postLivreDataPostagem = (TextView)root.findViewById(R.id.postLivreDataPostagem);
                viewHolder.postLivreFotoPerfil = (RoundedImageView)root.findViewById(R.id.postLivreFotoPerfil);
                viewHolder.postLivreNomeUsuario = (TextView)root.findViewById(R.id.postLivreNomeUsuario);
                viewHolder.postLivreOptions = (ImageView)root.findViewById(R.id.postLivreOptions);
                root.setTag(viewHolder);
            }
        } else {
            LayoutInflater inflater = ((LayoutInflater) this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE));
            root = inflater.inflate(R.layout.item_edit_menu_post_livre, parent, false);
            viewHolder = new ViewHolderAdapter.ViewHolderItemEditMenuPostLivre();
            viewHolder.postLivreImagem = (ImageView)root.findViewById(R.id.postLivreImagem);
            viewHolder.postLivreTexto = (TextView)root.findViewById(R.id.postLivreTexto);
            viewHolder.postLivreEditar = (TextView)root.findViewById(R.id.postLivreEditar);
            viewHolder.postLivreDataPostagem = (TextView)root.findViewById(R.id.postLivreDataPostagem);
            viewHolder.postLivreFotoPerfil = (RoundedImageView)root.findViewById(R.id.postLivreFotoPerfil);
            viewHolder.postLivreNomeUsuario = (TextView)root.findViewById(R.id.postLivreNomeUsuario);
            viewHolder.postLivreOptions = (ImageView)root.findViewById(R.id.postLivreOptions);
            root.setTag(viewHolder);
        }

        // Built again on every bind. Caching on disk and in memory avoids reloading while
        // scrolling, and resetViewBeforeLoading clears a recycled view so the previous post's
        // image does not flash. Null or failed URLs show the empty-photo placeholder.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.loading_animation_feed)
                .showImageForEmptyUri(R.drawable.img_empty_item_photo)
                .showImageOnFail(R.drawable.img_empty_item_photo)
                .resetViewBeforeLoading(true)
                .build();

        // An empty text clears the view.
        if(post.getTexto().length() > 0) {
            viewHolder.postLivreTexto.setText(post.getTexto());
        } else {
            viewHolder.postLivreTexto.setText("");
        }

        // A null URI is still passed to the loader when there is no image, so the recycled view
        // shows the empty placeholder instead of an older picture.
        if(post.getImagem() != null) {
            ImageLoaderAS.getInstance(this.context).displayImage(post.getImagem().getMediumResUrl(), viewHolder.postLivreImagem, options);
        } else {
            ImageLoaderAS.getInstance(this.context).displayImage(null, viewHolder.postLivreImagem, options);
        }

        // The date is shown relative to the current time, computed through Utils.dateBetween.
        if(post.getDataPublicacao() != null){
            viewHolder.postLivreDataPostagem.setText(Utils.dateBetween(post.getDataPublicacao(), DateTime.now()));
        } else {
            viewHolder.postLivreDataPostagem.setText("");
        }

        // Without a managed restaurant, the avatar and name views are cleared for this row.
        if(post.getPublicador().getRestauranteGerenciado() != null){
            // Publishers with the role "administrador" always show the app icon and the fixed name
            // "Foodstar", whatever restaurant they manage.
            if(post.getPublicador().getPapel().equals("administrador")){
                viewHolder.postLivreFotoPerfil.setImageResource(R.drawable.foodstar_icon);
                viewHolder.postLivreNomeUsuario.setText("Foodstar");
            }else{
                // The avatar URL is used only if the avatar exists and its URL is not null, not
                // empty and not the literal text "null".
                if(post.getPublicador().getRestauranteGerenciado().getImagemAvatar() != null
                        && post.getPublicador().getRestauranteGerenciado().getImagemAvatar().getMediumResUrl() != null
                        && !post.getPublicador().getRestauranteGerenciado().getImagemAvatar().getMediumResUrl().equals("")
                        && !post.getPublicador().getRestauranteGerenciado().getImagemAvatar().getMediumResUrl().equals("null")) {
                    ImageLoaderAS.getInstance(this.context).displayImage(post.getPublicador().getRestauranteGerenciado().getImagemAvatar().getMediumResUrl(), viewHolder.postLivreFotoPerfil);
                } else {
                    // Fallback: an avatar object without a usable URL gets a URL built from its id
                    // by the manager and goes through the small loader; with no avatar at all,
                    // null clears the view.
                    establishmentManager = new EstablishmentManager(context);
                    if (post.getPublicador().getRestauranteGerenciado().getImagemAvatar() != null) {
                        ImageLoaderSmallAS.getInstance(this.context).displayImage(establishmentManager.getImageUrl(context, post.getPublicador().getRestauranteGerenciado().getImagemAvatar().getId()), viewHolder.postLivreFotoPerfil);
                    } else {
                        ImageLoaderAS.getInstance(this.context).displayImage(null, viewHolder.postLivreFotoPerfil);
                    }
                }
                // The name is the managed restaurant's name, set in both avatar branches.
                viewHolder.postLivreNomeUsuario.setText(post.getPublicador().getRestauranteGerenciado().getNome());
            }

        } else {
            ImageLoaderAS.getInstance(this.context).displayImage(null, viewHolder.postLivreFotoPerfil);
            viewHolder.postLivreNomeUsuario.setText("");
        }

        // Opens a list dialog with two items. Index 0 ("Apagar") opens a second yes/no dialog
        // before deleting; index 1 ("Cancelar") only changes the builder's cancelable flag, since
        // tapping a list item already closes the dialog.
        viewHolder.postLivreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                builder.setTitle("O que deseja fazer?");
                final CharSequence[] chars = {"Apagar","Cancelar"};
                builder.setItems(chars, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 0:
                                android.app.AlertDialog.Builder d = new android.app.AlertDialog.Builder(context);
                                d.setTitle("Deseja apagar o post?");
                                d.setCancelable(true);
                                d.setPositiveButton("Sim",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                // The manager can still be null here when no bound
                                                // row took the avatar fallback path.
                                                if (establishmentManager == null) {
                                                    establishmentManager = new EstablishmentManager(context);
                                                }
                                                // Only the manager is asked to remove the post; this
                                                // adapter does not take it out of postsList.
                                                establishmentManager.removerPostLivre(post);
                                                dialog.cancel(); // fecha a janela
                                            }
                                        });
                                d.setNegativeButton("Não",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel(); // fecha a janela
                                            }
                                        });

                                android.app.AlertDialog alert = d.create();
                                alert.show();
                                break;
                            case 1:
                                builder.setCancelable(true);
                                break;
                        }
                    }
                });
                builder.create().show();
            }
        });

        // Passes the whole post as an extra so the confirm screen can edit it.
        viewHolder.postLivreEditar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ConfirmFreePostActivity.class);
                intent.putExtra("post",post);
                context.startActivity(intent);
            }
        });

        return root;
    }
}
