/*
 * Displays one food post, with its photo, author, dish title, venue, price, description, like
 * count and the JaProvei, Quero and Favorito toggles, and lets the author delete it. onCreate
 * reads the intent extras and picks one source. A notification is drawn at once through
 * setNotificationView and callPhotoModel; a menu item code, post or photo post is sent to
 * PostManager to load. Loaded data and action results arrive through four broadcast receivers,
 * which store or change the shared post, notification and photoModel fields and then redraw. Taps
 * change only the drawables and call PostManager; the counts and flags change in the receivers.
 * The receivers are registered in onStart and unregistered in onStop, so updates arrive only while
 * the screen is visible.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetra.foodstar.Managers.PostManager;
import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Model.NotificationModel;
import com.tormetra.foodstar.Model.PhotoModel;
import com.tormetra.foodstar.Model.PostModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.AnimHeart;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.ImageLoaderAS;
import com.tormetra.foodstar.Utils.ImageLoaderSmallAS;
import com.tormetra.foodstar.Utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.joda.time.DateTime;

/**
 * Holds the loaded models in fields that the receivers, the gesture listener and the click
 * listeners created by both render methods all read and replace.
 */
public class PostActivity extends AppCompatActivity {
    /**
     * Both fields point at this activity. Anonymous listeners and receivers use them because
     * inside those classes `this` means the listener or receiver, not the activity.
     */
    private Activity activity = this;
    private Context context = this;
    private Boolean isAlert = false;
    /**
     * The three action bar views are set up once in onCreate. The title text is cleared and the
     * first action becomes a back button.
     */
    protected ImageView actionBarTitleimg;
    protected TextView actionBarTitletxt;
    /**
     * Drawn as the back icon with equal padding on all sides; tapping it finishes the activity.
     */
    protected ImageView actionBarAction1;
    // Foto de Perfil
    protected ImageView postFotoPerfil;
    // Nome usuario
    protected TextView postNomeUsuario;
    // Botao de opcoes
    protected ImageView postOptions;
    // Imagem
    protected ImageView postImagem;
    // Coração de Curtir
    protected ImageView postHeart;
    // Título da imagem
    protected TextView postTituloImagem;
    // Preco
    protected TextView postPreco;
    // Local
    protected TextView postLocal;
    // Detalhes
    protected TextView postDetalhes;
    /**
     * The three counters show the totals from the menu item model. Tapping one opens
     * GoodPhotoActivity with a matching title.
     */
    protected TextView postQtdProvei;
    protected TextView postQtdQuero;
    protected TextView postQtdFavorito;
    /**
     * Filled with the period Utils.dateBetween returns for the image's creation date and the
     * current time. It is left unchanged when there is no image or no date.
     */
    protected TextView postDataPostagem;
    /**
     * Shows the boa_foto string resource when either like count is positive, and is cleared
     * otherwise. When shown, tapping it opens GoodPhotoActivity.
     */
    protected TextView postMsgCurtidas;
    /**
     * Made visible in onCreate before any loading starts. Only setPostView hides it again.
     */
    protected ImageView loaderPost;
    // Ja provei
    protected TextView postProvei;
    /**
     * Each check icon is paired with the button above it and switches between its _on and _off
     * drawable together with that button's colours.
     */
    protected ImageView postCheckProvei;
    // Quero
    protected TextView postQuero;
    protected ImageView postCheckQuero;
    // Favorito
    protected TextView postFavorito;
    protected ImageView postCheckFavorito;
    /**
     * The like button's drawable follows isUsuarioDeuLike on the menu item model. A tap swaps it
     * at once, before the model changes.
     */
    protected ImageView postCurtirButton;
    /**
     * Holds the post's own like count when that is non-zero, otherwise the menu item's count when
     * that is non-zero. If both are zero the text is not touched.
     */
    protected TextView postQtdCurtidas;
    //Variaveis uteis
    private PostManager manager;
    /**
     * Read from the "codigoItemMenu" extra, with -1 when the extra is absent, which is the value
     * onCreate checks. callPhotoModel also compares it with 0 to choose which code to send to
     * GoodPhotoActivity.
     */
    private long codigoItemMenu;
    /**
     * The login stored in shared preferences. It is compared case-insensitively with the post
     * author's login to decide whether the delete options appear, and it is passed to PostManager
     * and GoodPhotoActivity.
     */
    private String username;
    /**
     * Taken from the "foto" extra. onCreate uses it only as the last fallback, to ask for its menu
     * item's photo post.
     */
    private PostModel fotoPost;
    /**
     * Taken from the "notificacao" extra. When it is non-null it wins in onCreate and in
     * onDoubleTap, and receiverPostNotificationAction reads it directly.
     */
    private NotificationModel notification;
    /**
     * Starts from the "post" extra. receiverPostNew and receiverPostPhoto replace it, and
     * receiverPostAction changes its counts and flags in place.
     */
    private PostModel post;
    /**
     * The photo resolved from the notification, set by setNotificationView and
     * receiverPostNotificationAction. The callPhotoModel button listeners and the delete
     * confirmation send this field, not their own PostModel, to PostManager.
     */
    private PhotoModel photoModel;
    private int position;
    /**
     * Created in onCreate before any render method runs, because the image touch listeners they
     * attach forward every event to it.
     */
    private GestureDetector gestureDetector;

    //Broadcast's
    private BroadcastReceiver receiverPostNotificationAction = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The like notification's photo is checked before the post notification's photo. If
            // neither model exists, photoModel keeps whatever value it already had.
            if (notification.getLikeModel() != null) {
                photoModel = notification.getLikeModel().getPhotoModel();
            } else if (notification.getPostNotificationModel() != null) {
                photoModel = notification.getPostNotificationModel().getPhotoModel();
            }
            // Without a "ITEM_BROADCAST_TYPE" extra, the value handed to Utils.typePost.fromType
            // is -1.
            int tipo = intent.getIntExtra("ITEM_BROADCAST_TYPE", -1);
            if (photoModel != null) {
                // Each toggle case moves its total one step in the direction of the change and
                // then flips the flag. For example, with isQuero true and TotalQuero 5, the result
                // is 4 and false. With isQuero false and TotalQuero 5, the result is 6 and true.
                switch (Utils.typePost.fromType(tipo)) {
                    case Quero:
                        if (photoModel.isQuero()) {
                            photoModel.setTotalQuero(photoModel.getTotalQuero() - 1);
                            photoModel.setQuero(false);
                        } else {
                            photoModel.setTotalQuero(photoModel.getTotalQuero() + 1);
                            photoModel.setQuero(true);
                        }
                        break;
                    case Favorito:
                        if (photoModel.isFavorito()) {
                            photoModel.setTotalFavorito(photoModel.getTotalFavorito() - 1);
                            photoModel.setFavorito(false);
                        } else {
                            photoModel.setTotalFavorito(photoModel.getTotalFavorito() + 1);
                            photoModel.setFavorito(true);
                        }
                        break;
                    case JaProvei:
                        if (photoModel.isJaProvei()) {
                            photoModel.setTotalJaProvei(photoModel.getTotalJaProvei() - 1);
                            photoModel.setJaProvei(false);
                        } else {
                            photoModel.setTotalJaProvei(photoModel.getTotalJaProvei() + 1);
                            photoModel.setJaProvei(true);
                        }
                        break;
                    case Curtida:
                        if (photoModel.isUsuarioDeuLike()) {
                            photoModel.setNumeroLikes(photoModel.getNumeroLikes() - 1);
                            photoModel.setUsuarioDeuLike(false);
                        } else {
                            photoModel.setNumeroLikes(photoModel.getNumeroLikes() + 1);
                            photoModel.setUsuarioDeuLike(true);
                        }
                        break;
                    // Finishing does not stop this method: after the switch, setNotificationView
                    // still runs and redraws the closing screen.
                    case Remover:
                        activity.finish();
                        break;
                }
            } else {
                // If there is no photo to update, the screen cannot show this notification, so it
                // closes.
                activity.finish();
            }
            // Redraws from the notification so the changed flags and totals appear on every button
            // and counter.
            setNotificationView(notification);
        }
    };

    /**
     * Handles "BROADCAST_POSTNEW". A true "fail" extra closes the screen. Otherwise the post from
     * the intent is stored and the manager is asked for the photo post of its most-liked photo
     * code.
     */
    private BroadcastReceiver receiverPostNew = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("fail", false)) {
                activity.finish();
            } else {
                post = intent.getParcelableExtra("post");
                manager.showFotoPost(post.getCodigoFotoComMaisLike());
            }
        }
    };

    /**
     * Handles "BROADCAST_POSTPHOTO". A true "fail" extra closes the screen. Otherwise the post
     * from the intent replaces the field and is fully rendered by setPostView, which also hides
     * the loader.
     */
    private BroadcastReceiver receiverPostPhoto = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("fail", false)) {
                activity.finish();
            } else {
                post = intent.getParcelableExtra("post");
                setPostView(post);
            }
        }
    };

    /**
     * Handles "BROADCAST_POSTACTION" for screens that render the post field. It applies the action
     * type to the post's menu item model and redraws with setPostView. It reads post with no
     * check, so a post must already be loaded.
     */
    private BroadcastReceiver receiverPostAction = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int tipo = intent.getIntExtra("ITEM_BROADCAST_TYPE", -1);

            // In each toggle case the total is adjusted first, while the flag still holds its old
            // value, and only then is the flag flipped.
            switch (Utils.typePost.fromType(tipo)) {
                case Quero:
                    if (post.getMenuItemModel().isQuero()) {
                        post.getMenuItemModel().setTotalQuero(post.getMenuItemModel().getTotalQuero() - 1);
                    } else {
                        post.getMenuItemModel().setTotalQuero(post.getMenuItemModel().getTotalQuero() + 1);
                    }
                    // The ternary simply negates the flag. Because it runs after the total
                    // changed, reversing these two steps would move the total the wrong way.
                    post.getMenuItemModel().setQuero((post.getMenuItemModel().isQuero()) ? false : true);
                    break;
                case Favorito:
                    if (post.getMenuItemModel().isFavorito()) {
                        post.getMenuItemModel().setTotalFavorito(post.getMenuItemModel().getTotalFavorito() - 1);
                    } else {
                        post.getMenuItemModel().setTotalFavorito(post.getMenuItemModel().getTotalFavorito() + 1);
                    }
                    post.getMenuItemModel().setFavorito((post.getMenuItemModel().isFavorito()) ? false : true);
                    break;
                case JaProvei:
                    if (post.getMenuItemModel().isJaProvei()) {
                        post.getMenuItemModel().setTotalJaProvei(post.getMenuItemModel().getTotalJaProvei() - 1);
                    } else {
                        post.getMenuItemModel().setTotalJaProvei(post.getMenuItemModel().getTotalJaProvei() + 1);
                    }
                    post.getMenuItemModel().setJaProvei((post.getMenuItemModel().isJaProvei()) ? false : true);
                    break;
                // Likes are counted in two places, so the post's own count is used when it is
                // non-zero and the menu item's count otherwise. For example, post 0 and menu item
                // 3, already liked, gives menu item 2. Post 4, not liked, gives post 5. If both
                // are 0 and the post is already liked, nothing drops below zero.
                case Curtida:
                    if (post.getMenuItemModel().isUsuarioDeuLike()) {
                        if (post.getNumeroLikes() == 0) {
                            // This guard keeps the menu item's like count from going below zero on
                            // an unlike. The post's own branch needs no guard because it only runs
                            // when that count is non-zero.
                            if (post.getMenuItemModel().getNumeroLikes() != 0) {
                                post.getMenuItemModel().setNumeroLikes(post.getMenuItemModel().getNumeroLikes() - 1);
                            }
                        } else {
                            post.setNumeroLikes(post.getNumeroLikes() - 1);
                        }
                    } else {
                        if (post.getNumeroLikes() == 0) {
                            post.getMenuItemModel().setNumeroLikes(post.getMenuItemModel().getNumeroLikes() + 1);
                        } else {
                            post.setNumeroLikes(post.getNumeroLikes() + 1);
                        }
                    }
                    // The like flag always lives on the menu item model, even when the count that
                    // changed was the post's own.
                    post.getMenuItemModel().setUsuarioDeuLike((post.getMenuItemModel().isUsuarioDeuLike()) ? false : true);
                    break;
                // As in the notification receiver, setPostView still runs after finish is
                // requested.
                case Remover:
                    activity.finish();
                    break;
            }
            setPostView(post);
        }
    };

    /**
     * Sets up the crash handler, layout, status bar colour and screen view tracking. It then reads
     * the extras, binds the views, makes the image square, wires the back button and starts the
     * first render or load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs CrashHandler, built with this activity and SplashScreenActivity, as the default
        // handler for uncaught exceptions on every thread.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(activity, SplashScreenActivity.class));
        setContentView(R.layout.activity_post);
        Utils.setColorStatusBar(activity, R.color.redCell);
        Utils.sendGoogleAnalyticsView("Post", activity);
        gestureDetector = new GestureDetector(context, new GestureListener());
        // Four optional extras decide the source below. codigoItemMenu gets -1 as its default so
        // that a missing extra can be told apart.
        notification = getIntent().getParcelableExtra("notificacao");
        post = getIntent().getParcelableExtra("post");
        codigoItemMenu = getIntent().getLongExtra("codigoItemMenu", -1);
        fotoPost = getIntent().getParcelableExtra("foto");
        manager = new PostManager(activity);
        // Read once here. The listeners created later all use this value.
        username = new UserManager(activity).getUsernameOnSharedPreferences();

        // View que aparecem na action bar
        actionBarTitletxt = (TextView) findViewById(R.id.titleText);
        actionBarTitleimg = (ImageView) findViewById(R.id.titleImg);
        actionBarAction1 = (ImageView) findViewById(R.id.action_1);

        postFotoPerfil = (ImageView) findViewById(R.id.postFotoPerfil);
        postNomeUsuario = (TextView) findViewById(R.id.postNomeUsuario);
        postOptions = (ImageView) findViewById(R.id.postOptions);
        postImagem = (ImageView) findViewById(R.id.postImagem);
        postHeart = (ImageView) findViewById(R.id.postHeart);
        postTituloImagem = (TextView) findViewById(R.id.postTituloImagem);
        postPreco = (TextView) findViewById(R.id.postPreco);
        postLocal = (TextView) findViewById(R.id.postLocal);
        postDetalhes = (TextView) findViewById(R.id.postDetalhes);
        postQtdProvei = (TextView) findViewById(R.id.postQtdProvei);
        postQtdQuero = (TextView) findViewById(R.id.postQtdQuero);
        postQtdFavorito = (TextView) findViewById(R.id.postQtdFavorito);
        postCheckProvei = (ImageView) findViewById(R.id.postCheckProvei);
        postCheckQuero = (ImageView) findViewById(R.id.postCheckQuero);
        postCheckFavorito = (ImageView) findViewById(R.id.postCheckFavorito);
        postDataPostagem = (TextView) findViewById(R.id.postDataPostagem);
        loaderPost = (ImageView) findViewById(R.id.loaderPost);
        postProvei = (TextView) findViewById(R.id.postProvei);
        postQuero = (TextView) findViewById(R.id.postQuero);
        postFavorito = (TextView) findViewById(R.id.postFavorito);
        postCurtirButton = (ImageView) findViewById(R.id.postCurtirButton);
        postQtdCurtidas = (TextView) findViewById(R.id.postQtdCurtidas);
        postMsgCurtidas = (TextView) findViewById(R.id.postMsgCurtidas);

        // Sets the image height to the display width in pixels so the photo area is square. On a
        // display 1080 pixels wide, postImagem becomes 1080 by 1080. requestLayout is needed
        // because changing the LayoutParams alone does not trigger a new layout pass.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point tamanho = new Point();
        disp.getSize(tamanho);
        int width = tamanho.x;
        postImagem.getLayoutParams().height = width;
        postImagem.requestLayout();

        // Utils.convertPixelsInDp turns the value 5 into the padding used on all four sides of the
        // back icon.
        int paddingAsDp = Utils.convertPixelsInDp(5, context);
        actionBarTitletxt.setText("");
        actionBarAction1.setImageResource(R.drawable.ic_back);
        actionBarAction1.setPadding(paddingAsDp, paddingAsDp, paddingAsDp, paddingAsDp);
        actionBarAction1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        // The loader becomes visible before the source is chosen. On the notification path it
        // stays visible, because callPhotoModel never hides it. If none of the four sources is
        // present, nothing is loaded and it stays visible.
        loaderPost.setVisibility(View.VISIBLE);
        // The sources are tried in priority order: notification, then menu item code, then post,
        // then photo post. Only the first match is used.
        if (notification != null) {
            setNotificationView(notification);
        } else if (codigoItemMenu != -1) {
            // Loads by menu item code. receiverPostNew then handles the answer.
            manager.showPost(codigoItemMenu);
        } else if (post != null) {
            // The post and photo post paths both request the photo post for their menu item's
            // code, not their own identifiers.
            manager.showFotoPost(post.getMenuItemModel().getCodigo());
        } else if (fotoPost != null) {
            manager.showFotoPost(fotoPost.getMenuItemModel().getCodigo());
        }
    }

    /**
     * Draws a notification's author and, when a usable photo is found, the full post through
     * callPhotoModel. It does nothing unless the notification carries a like model or a post
     * notification model. It also sets up the author-only delete menu, which asks for confirmation
     * before deleting.
     */
    public void setNotificationView(final NotificationModel notificationView) {
        if (notificationView != null) {
            if (notificationView.getLikeModel() != null || notificationView.getPostNotificationModel() != null) {
                if (notificationView.getUserModel() != null && notificationView.getUserModel().getAvatar() != null) {
                    // The avatar is loaded with the small image loader. Without a user or avatar,
                    // the view falls back to the placeholder badge background.
                    ImageLoaderSmallAS.getInstance(context).displayImage(notificationView.getUserModel().getAvatar().getLowResUrl(), postFotoPerfil);
                } else {
                    postFotoPerfil.setBackground(getResources().getDrawable(R.drawable.placeholder_badge__1x));
                }
                if (notificationView.getUserModel() != null) {
                    postNomeUsuario.setVisibility(View.VISIBLE);

                    // The "admin" login is replaced by a fixed display name. Any other login is
                    // shown as it is. A user with a null login would fail here.
                    if (notificationView.getUserModel().getLogin().equals("admin")) {
                        postNomeUsuario.setText("Foodstar");
                    } else {
                        postNomeUsuario.setText(notificationView.getUserModel().getLogin());
                    }
                    postNomeUsuario.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ProfileActivity.class);
                            intent.putExtra("user", notificationView.getUserModel());
                            context.startActivity(intent);
                        }
                    });
                }
                // A photo counts as usable only when it has an item menu model. Sources are tried
                // in order: the like model, then the post notification, then the notification's
                // own photo.
                if (notificationView.getLikeModel() != null
                        && notificationView.getLikeModel().getPhotoModel() != null
                        && notificationView.getLikeModel().getPhotoModel().getItemMenuModel() != null) {
                    photoModel = notificationView.getLikeModel().getPhotoModel();
                } else if (notificationView.getPostNotificationModel() != null
                        && notificationView.getPostNotificationModel().getPhotoModel() != null
                        && notificationView.getPostNotificationModel().getPhotoModel().getItemMenuModel() != null) {
                    photoModel = notificationView.getPostNotificationModel().getPhotoModel();
                } else if (notificationView.getPhotoModel() != null
                        && notification.getPhotoModel().getItemMenuModel() != null) {
                    photoModel = notificationView.getPhotoModel();
                } else {
                    // With no usable photo, photoModel is cleared. The manager is asked for the
                    // photo post by the photo's code when a photo exists at all; otherwise the
                    // screen closes.
                    photoModel = null;
                    isAlert = true;
                    if (notificationView.getPhotoModel() != null) {
                        manager.showFotoPost(notificationView.getPhotoModel().getCodigo());
                    } else {
                        activity.finish();
                    }
                }
                if (photoModel != null) {
                    // Wraps the photo in a PostModel so that callPhotoModel can render it with the
                    // same fields a loaded post has.
                    PostModel postModelAux = new PostModel(photoModel);
                    callPhotoModel(postModelAux);
                }
                // The options button appears only when the notification's user has the same login
                // as the stored username, ignoring case. A missing user hides it.
                if (notificationView.getUserModel() == null || !notificationView.getUserModel().getLogin().equalsIgnoreCase(username)) {
                    postOptions.setVisibility(View.GONE);
                } else {
                    postOptions.setVisibility(View.VISIBLE);
                    postOptions.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The first dialog offers Apagar and Cancelar. Choosing Apagar opens a
                            // second dialog, and only its Sim button deletes.
                            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("O que deseja fazer?");
                            CharSequence[] builderItem = new CharSequence[]{"Apagar", "Cancelar"};
                            builder.setItems(builderItem, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0: {
                                            AlertDialog.Builder confirmationBuilder = new AlertDialog.Builder(PostActivity.this.context);
                                            confirmationBuilder.setTitle("Deseja apagar o post?");
                                            confirmationBuilder.setMessage("Lembre-se que isso acarretará em perda de pontos no ranking.");
                                            confirmationBuilder.setCancelable(true);
                                            confirmationBuilder.setPositiveButton(
                                                    "Sim",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // Deletes whatever photoModel holds when Sim is
                                                            // pressed, not the photo present when the listener
                                                            // was created.
                                                            manager.removerPostagem(photoModel);
                                                            dialog.cancel();
                                                        }
                                                    });
                                            confirmationBuilder.setNegativeButton(
                                                    "Não",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                            AlertDialog alert = confirmationBuilder.create();
                                            alert.show();
                                            break;
                                        }
                                        // Picking any item in a setItems list dialog already
                                        // dismisses it, so Cancelar needs no further action to
                                        // close it.
                                        case 1:
                                            builder.setCancelable(true);
                                            break;
                                    }
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Renders a loaded PostModel into every view and rebinds all listeners, then hides the loader.
     * A null postView is ignored. A non-null one must have a menu item model, which the first
     * lines read without a check. Each button sends postView to PostManager.
     */
    public void setPostView(final PostModel postView) {
        if (postView != null) {
            postLocal.setVisibility(View.VISIBLE);
            postLocal.setText(postView.getMenuItemModel().getNomeEstabelecimento());
            // The establishment id is captured when the post is rendered, so the venue link keeps
            // pointing to this venue until the next redraw.
            final Long establishmentId = postView.getMenuItemModel().getCodigoEstabelecimento();
            postLocal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, EstablishmentActivity.class);
                    intent.putExtra("establishmentId", establishmentId);
                    context.startActivity(intent);
                }
            });

            postQtdProvei.setText(String.valueOf(postView.getMenuItemModel().getTotalJaProvei()));
            postQtdQuero.setText(String.valueOf(postView.getMenuItemModel().getTotalQuero()));
            postQtdFavorito.setText(String.valueOf(postView.getMenuItemModel().getTotalFavorito()));
            // The author block is drawn only when a user is present. Otherwise name, avatar and
            // profile link keep whatever an earlier render left.
            if (postView.getUsuario() != null) {
                postNomeUsuario.setVisibility(View.VISIBLE);
                postNomeUsuario.setText(postView.getUsuario().getLogin());
                if(postView.getUsuario().getLogin().equals("admin")){
                    postNomeUsuario.setText("Foodstar");
                }else {
                    postNomeUsuario.setText(postView.getUsuario().getLogin());
                }
                postNomeUsuario.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ProfileActivity.class);
                        intent.putExtra("user", postView.getUsuario());
                        context.startActivity(intent);
                    }
                });
                if (postView.getUsuario().getAvatar() != null) {
                    ImageLoaderAS.getInstance(context).displayImage(postView.getUsuario().getAvatar().getLowResUrl(), postFotoPerfil);
                } else {
                    postFotoPerfil.setBackground(getResources().getDrawable(R.drawable.placeholder_badge__1x));
                }
            }

            postTituloImagem.setVisibility(View.VISIBLE);
            // The title prefers TituloWTE over Titulo. A value that is null, empty or the literal
            // text "null" counts as missing, and when both are missing the title is cleared.
            if (postView.getMenuItemModel().getTituloWTE() != null && !postView.getMenuItemModel().getTituloWTE().equals("") && !postView.getMenuItemModel().getTituloWTE().equals("null")) {
                postTituloImagem.setText(postView.getMenuItemModel().getTituloWTE());
            } else if (postView.getMenuItemModel().getTitulo() != null && !postView.getMenuItemModel().getTitulo().equals("") && !postView.getMenuItemModel().getTitulo().equals("null")) {
                postTituloImagem.setText(postView.getMenuItemModel().getTitulo());
            } else {
                postTituloImagem.setText("");
            }

            // The photo, its double-tap handling, the title link and the date are all set up only
            // when an image exists.
            if (postView.getImagem() != null) {
                // Caches on disk and in memory, scales exactly to the view, decodes as RGB_565,
                // shows placeholders while loading and for empty or failed URLs, and clears the
                // view before each load so an old photo does not show in between.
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

                ImageLoaderAS.getInstance(context).displayImage(postView.getImagem().getHighResUrl(), postImagem, options);
                // Forwards touches to gestureDetector so a double tap on the photo likes it.
                // Returning the detector's result lets onDown keep the gesture alive.
                postImagem.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return gestureDetector.onTouchEvent(event);
                    }
                });

                postTituloImagem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, DishesGridActivity.class);
                        // A menu item code of 0 means none was set, so the menu item's id is sent
                        // instead.
                        if(postView.getCodigoItemMenu() == 0){
                            intent.putExtra("codigoItemMenuGrid", postView.getMenuItemModel().getId());
                        }else {
                            intent.putExtra("codigoItemMenuGrid", postView.getCodigoItemMenu());
                        }
                        intent.putExtra("item",postView.getMenuItemModel());
                        context.startActivity(intent);
                    }
                });

                if (postView.getImagem().getDataCriacao() != null) {
                    String period = Utils.dateBetween(postView.getImagem().getDataCriacao(), new DateTime());
                    postDataPostagem.setText(period);
                }
            }
            // Example: post likes 0 and menu item likes 7 shows "7". Post likes 2 shows "2". If
            // both are 0 the counter keeps its previous text.
            if (postView.getNumeroLikes() == 0) {
                if (postView.getMenuItemModel().getNumeroLikes() != 0) {
                    postQtdCurtidas.setText(String.valueOf(postView.getMenuItemModel().getNumeroLikes()));
                }
            } else {
                postQtdCurtidas.setText(String.valueOf(postView.getNumeroLikes()));
            }

            // The message is tied to the same two counts as the counter, so it appears whenever
            // either one is positive.
            if (postView.getNumeroLikes() > 0 || postView.getMenuItemModel().getNumeroLikes() > 0) {
                postMsgCurtidas.setText(activity.getResources().getString(R.string.boa_foto));
                postMsgCurtidas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, GoodPhotoActivity.class);
                        // The same fallback from code 0 is used, but here it falls back to the
                        // menu item's codigo, while the three counters below fall back to its id.
                        if (postView.getCodigoItemMenu() != 0) {
                            intent.putExtra("codigo", postView.getCodigoItemMenu());
                        } else {
                            intent.putExtra("codigo", postView.getMenuItemModel().getCodigo());
                        }

                        intent.putExtra("titulo", "Boa Foto");
                        intent.putExtra("username", username);
                        context.startActivity(intent);
                    }
                });
                // The block after this one sets the like drawable again whatever the counts are,
                // so that later block decides the final icon.
                if (postView.getMenuItemModel().isUsuarioDeuLike()) {
                    postCurtirButton.setImageDrawable(context.getResources().getDrawable(R.drawable.like_on));
                } else {
                    postCurtirButton.setImageDrawable(context.getResources().getDrawable(R.drawable.like_off));
                }
            } else {
                postMsgCurtidas.setText("");
            }

            if (postView.getMenuItemModel().isUsuarioDeuLike()) {
                postCurtirButton.setImageDrawable(getResources().getDrawable(R.drawable.like_on));
            } else {
                postCurtirButton.setImageDrawable(getResources().getDrawable(R.drawable.like_off));
            }
            // Only the drawable changes on tap, based on the flag before the change. The model's
            // flag and count are not touched here; receiverPostAction changes them.
            postCurtirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (postView.getMenuItemModel().isUsuarioDeuLike()) {
                        postCurtirButton.setImageDrawable(getResources().getDrawable(R.drawable.like_off));
                    } else {
                        postCurtirButton.setImageDrawable(getResources().getDrawable(R.drawable.like_on));
                    }
                    manager.postCurtida(postView);
                }
            });

            // A checked toggle uses the enabled background with white text and the _on icon. An
            // unchecked one uses the disabled background with redCell text and the _off icon.
            if (postView.getMenuItemModel().isJaProvei()) {
                postProvei.setBackground(getResources().getDrawable(R.drawable.home_button_enabled));
                postProvei.setTextColor(Color.WHITE);
                postCheckProvei.setImageDrawable(getResources().getDrawable(R.drawable.japrovei_on));
            } else {
                postProvei.setBackground(getResources().getDrawable(R.drawable.home_button_disabled));
                postProvei.setTextColor(getResources().getColor(R.color.redCell));
                postCheckProvei.setImageDrawable(getResources().getDrawable(R.drawable.japrovei_off));
            }
            // The tap swaps to the opposite style straight away using the old flag, then sends the
            // toggle to PostManager with the username.
            postProvei.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (postView.getMenuItemModel().isJaProvei()) {
                        postProvei.setBackground(getResources().getDrawable(R.drawable.home_button_disabled));
                        postProvei.setTextColor(getResources().getColor(R.color.redCell));
                        postCheckProvei.setImageDrawable(getResources().getDrawable(R.drawable.japrovei_off));
                    } else {
                        postProvei.setBackground(getResources().getDrawable(R.drawable.home_button_enabled));
                        postProvei.setTextColor(Color.WHITE);
                        postCheckProvei.setImageDrawable(getResources().getDrawable(R.drawable.japrovei_on));
                    }
                    manager.postJaProvei(username, postView);
                }
            });
            // Opens GoodPhotoActivity titled "Já Provei". It uses the post's menu item code when
            // that is non-zero, and the menu item's id otherwise.
            postQtdProvei.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GoodPhotoActivity.class);
                    if (postView.getCodigoItemMenu() != 0) {
                        intent.putExtra("codigo", postView.getCodigoItemMenu());
                    } else {
                        intent.putExtra("codigo", postView.getMenuItemModel().getId());
                    }

                    intent.putExtra("titulo", "Já Provei");
                    intent.putExtra("username", username);
                    context.startActivity(intent);
                }
            });

            // Quero uses the same styling rule, with the quero_on and quero_off icons.
            if (postView.getMenuItemModel().isQuero()) {
                postQuero.setBackground(getResources().getDrawable(R.drawable.home_button_enabled));
                postQuero.setTextColor(Color.WHITE);
                postCheckQuero.setImageDrawable(getResources().getDrawable(R.drawable.quero_on));
            } else {
                postQuero.setBackground(getResources().getDrawable(R.drawable.home_button_disabled));
                postQuero.setTextColor(getResources().getColor(R.color.redCell));
                postCheckQuero.setImageDrawable(getResources().getDrawable(R.drawable.quero_off));
            }
            // Same pattern as JaProvei: restyle at once from the old flag, then call postQuero.
            postQuero.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (postView.getMenuItemModel().isQuero()) {
                        postQuero.setBackground(getResources().getDrawable(R.drawable.home_button_disabled));
                        postQuero.setTextColor(getResources().getColor(R.color.redCell));
                        postCheckQuero.setImageDrawable(getResources().getDrawable(R.drawable.quero_off));
                    } else {
                        postQuero.setBackground(getResources().getDrawable(R.drawable.home_button_enabled));
                        postQuero.setTextColor(Color.WHITE);
                        postCheckQuero.setImageDrawable(getResources().getDrawable(R.drawable.quero_on));
                    }
                    manager.postQuero(username, postView);
                }
            });
            // Same code fallback as the JaProvei counter, titled "Quero".
            postQtdQuero.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GoodPhotoActivity.class);
                    if (postView.getCodigoItemMenu() != 0) {
                        intent.putExtra("codigo", postView.getCodigoItemMenu());
                    } else {
                        intent.putExtra("codigo", postView.getMenuItemModel().getId());
                    }

                    intent.putExtra("titulo", "Quero");
                    intent.putExtra("username", username);
                    context.startActivity(intent);
                }
            });

            // Favorito uses the same styling rule, with the favorito_on and favorito_off icons.
            if (postView.getMenuItemModel().isFavorito()) {
                postFavorito.setBackground(getResources().getDrawable(R.drawable.home_button_enabled));
                postFavorito.setTextColor(Color.WHITE);
                postCheckFavorito.setImageDrawable(getResources().getDrawable(R.drawable.favorito_on));
            } else {
                postFavorito.setBackground(getResources().getDrawable(R.drawable.home_button_disabled));
                postFavorito.setTextColor(getResources().getColor(R.color.redCell));
                postCheckFavorito.setImageDrawable(getResources().getDrawable(R.drawable.favorito_off));
            }
            // Same pattern: restyle at once from the old flag, then call postFavorito.
            postFavorito.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (postView.getMenuItemModel().isFavorito()) {
                        postFavorito.setBackground(getResources().getDrawable(R.drawable.home_button_disabled));
                        postFavorito.setTextColor(getResources().getColor(R.color.redCell));
                        postCheckFavorito.setImageDrawable(getResources().getDrawable(R.drawable.favorito_off));
                    } else {
                        postFavorito.setBackground(getResources().getDrawable(R.drawable.home_button_enabled));
                        postFavorito.setTextColor(Color.WHITE);
                        postCheckFavorito.setImageDrawable(getResources().getDrawable(R.drawable.favorito_on));
                    }
                    manager.postFavorito(username, postView);
                }
            });
            // Same code fallback, titled "Favorito".
            postQtdFavorito.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GoodPhotoActivity.class);
                    if (postView.getCodigoItemMenu() != 0) {
                        intent.putExtra("codigo", postView.getCodigoItemMenu());
                    } else {
                        intent.putExtra("codigo", postView.getMenuItemModel().getId());
                    }

                    intent.putExtra("titulo", "Favorito");
                    intent.putExtra("username", username);
                    context.startActivity(intent);
                }
            });

            if (postView.getMenuItemModel() != null) {
                // The description prefers Descricao over DescricaoWTE, which is the opposite order
                // from the title, and the view is hidden when neither has a value.
                if (postView.getMenuItemModel().getDescricao() != null && !postView.getMenuItemModel().getDescricao().equals("") && !postView.getMenuItemModel().getDescricao().equals("null")) {
                    postDetalhes.setVisibility(View.VISIBLE);
                    postDetalhes.setText(postView.getMenuItemModel().getDescricao());
                } else if (postView.getMenuItemModel().getDescricaoWTE() != null && !postView.getMenuItemModel().getDescricaoWTE().equals("") && !postView.getMenuItemModel().getDescricaoWTE().equals("null")) {
                    postDetalhes.setVisibility(View.VISIBLE);
                    postDetalhes.setText(postView.getMenuItemModel().getDescricaoWTE());
                } else {
                    postDetalhes.setVisibility(View.GONE);
                }

                // The price prefers Preco over PrecoWTE and is formatted by Utils.convertPreco.
                // When neither has a value the view stays visible with empty text.
                if (postView.getMenuItemModel().getPreco() != null && !postView.getMenuItemModel().getPreco().equals("") && !postView.getMenuItemModel().getPreco().equals("null")) {
                    postPreco.setVisibility(View.VISIBLE);
                    postPreco.setText(Utils.convertPreco(postView.getMenuItemModel().getPreco()));
                } else if (postView.getMenuItemModel().getPrecoWTE() != null && !postView.getMenuItemModel().getPrecoWTE().equals("") && !postView.getMenuItemModel().getPrecoWTE().equals("null")) {
                    postPreco.setVisibility(View.VISIBLE);
                    postPreco.setText(Utils.convertPreco(postView.getMenuItemModel().getPrecoWTE()));
                } else {
                    postPreco.setVisibility(View.VISIBLE);
                    postPreco.setText("");
                }
            }
            // Only the author, matched by login ignoring case, sees the options button.
            if (postView.getUsuario() == null) {
                postOptions.setVisibility(View.GONE);
            } else if (!postView.getUsuario().getLogin().equalsIgnoreCase(username)) {
                postOptions.setVisibility(View.GONE);
            } else {
                postOptions.setVisibility(View.VISIBLE);
                postOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the notification path, choosing Apagar here calls removerPostagem
                        // at once, with no second dialog.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("O que deseja fazer?");
                        CharSequence[] builderItem = new CharSequence[]{"Apagar", "Cancelar"};
                        builder.setItems(builderItem, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        manager.removerPostagem(postView);
                                        break;
                                    case 1:
                                        builder.setCancelable(true);
                                        break;
                                }
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            }
            // Reached only for a non-null post, so a null postView leaves the loader spinning.
            loaderPost.setVisibility(View.GONE);
        }
    }

    /**
     * Turns a double tap on the photo into a like. Both image touch listeners feed it through
     * gestureDetector.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event makes the forwarded onTouch return true, so the
            // view keeps receiving the rest of the gesture and a double tap can be detected at
            // all.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            AnimHeart.heart(postHeart);
            // This local hides the photoModel field. Unlike setNotificationView, it does not
            // require an item menu model.
            PhotoModel photoModel = null;
            if (notification != null) {
                if (notification.getLikeModel() != null
                        && notification.getLikeModel().getPhotoModel() != null) {
                    photoModel = notification.getLikeModel().getPhotoModel();
                } else if (notification.getPostNotificationModel() != null
                        && notification.getPostNotificationModel().getPhotoModel() != null) {
                    photoModel = notification.getPostNotificationModel().getPhotoModel();
                }

                // The icon is flipped from the flag before the change, and the message reflects
                // the count before the change. The manager call then carries the actual toggle.
                if (photoModel != null) {
                    if (photoModel.isUsuarioDeuLike()) {
                        postCurtirButton.setImageDrawable(getResources().getDrawable(R.drawable.like_off));
                    } else {
                        postCurtirButton.setImageDrawable(getResources().getDrawable(R.drawable.like_on));
                    }
                    if (photoModel.getNumeroLikes() > 0)
                        postMsgCurtidas.setText(activity.getResources().getString(R.string.boa_foto));
                    else
                        postMsgCurtidas.setText("");
                    manager.postCurtida(photoModel);
                }
            } else if (post != null) {
                if (post.getMenuItemModel().isUsuarioDeuLike()) {
                    postCurtirButton.setImageDrawable(getResources().getDrawable(R.drawable.like_off));
                } else {
                    postCurtirButton.setImageDrawable(getResources().getDrawable(R.drawable.like_on));
                }
                if (post.getMenuItemModel().getNumeroLikes() > 0)
                    postMsgCurtidas.setText(activity.getResources().getString(R.string.boa_foto));
                else
                    postMsgCurtidas.setText("");
                manager.postCurtida(post);
            }
            return true;
        }
    }

    /**
     * Registers all four receivers, each for its own action string, through
     * Utils.registerAppReceiver. Broadcasts sent while the activity is stopped are not received.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Utils.registerAppReceiver(this, receiverPostNotificationAction, new IntentFilter("BROADCAST_POSTNOTIFICATIONACTION"));
        Utils.registerAppReceiver(this, receiverPostAction, new IntentFilter("BROADCAST_POSTACTION"));
        Utils.registerAppReceiver(this, receiverPostNew, new IntentFilter("BROADCAST_POSTNEW"));
        Utils.registerAppReceiver(this, receiverPostPhoto, new IntentFilter("BROADCAST_POSTPHOTO"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiverPostNotificationAction);
        unregisterReceiver(receiverPostAction);
        unregisterReceiver(receiverPostNew);
        unregisterReceiver(receiverPostPhoto);
    }


    /**
     * Renders a PostModel built from a notification photo, much like setPostView. The differences:
     * the buttons send the photoModel field to PostManager, the title keeps its old text when both
     * values are missing, the venue id is read at tap time, and the loader is left visible. A null
     * model is ignored; a non-null one needs a menu item model.
     */
    private void callPhotoModel(final PostModel postModel) {
        if (postModel != null) {
            if (postModel.getImagem() != null) {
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

                ImageLoaderAS.getInstance(context).displayImage(postModel.getImagem().getHighResUrl(), postImagem, options);
                // Attached only when an image exists, so photos without an image cannot be
                // double-tapped.
                postImagem.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return gestureDetector.onTouchEvent(event);
                    }
                });
            }
            if (postModel.getUsuario() != null && postModel.getUsuario().getAvatar() != null) {
                ImageLoaderSmallAS.getInstance(context).displayImage(postModel.getUsuario().getAvatar().getLowResUrl(), postFotoPerfil);
            } else {
                postFotoPerfil.setBackground(getResources().getDrawable(R.drawable.placeholder_badge__1x));
            }
            if (postModel.getUsuario() != null) {
                postNomeUsuario.setVisibility(View.VISIBLE);
                // The same "admin" replacement as the other render paths, and it needs a non-null
                // login.
                if(postModel.getUsuario().getLogin().equals("admin")){
                    postNomeUsuario.setText("Foodstar");
                }else {
                    postNomeUsuario.setText(postModel.getUsuario().getLogin());
                }
                postNomeUsuario.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ProfileActivity.class);
                        intent.putExtra("user", postModel.getUsuario());
                        context.startActivity(intent);
                    }
                });
            }
            postTituloImagem.setVisibility(View.VISIBLE);
            if (postModel.getMenuItemModel() != null) {
                postTituloImagem.setVisibility(View.VISIBLE);
            }
            // With no else branch, a missing TituloWTE and Titulo leaves whatever text the title
            // already had.
            if (postModel.getMenuItemModel().getTituloWTE() != null && !postModel.getMenuItemModel().getTituloWTE().equals("") && !postModel.getMenuItemModel().getTituloWTE().equals("null")) {
                postTituloImagem.setText(postModel.getMenuItemModel().getTituloWTE());
            } else if (postModel.getMenuItemModel().getTitulo() != null && !postModel.getMenuItemModel().getTitulo().equals("") && !postModel.getMenuItemModel().getTitulo().equals("null")) {
                postTituloImagem.setText(postModel.getMenuItemModel().getTitulo());
            }
            postTituloImagem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DishesGridActivity.class);
                    // Sends getCodigoItemMenu as it is, with no fallback when it is 0.
                    intent.putExtra("codigoItemMenuGrid", postModel.getCodigoItemMenu());
                    intent.putExtra("item", postModel.getMenuItemModel());
                    context.startActivity(intent);
                }
            });

            postLocal.setVisibility(View.VISIBLE);
            postLocal.setText(postModel.getMenuItemModel().getNomeEstabelecimento());
            postLocal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, EstablishmentActivity.class);
                    // The id is read from the restaurant model when the user taps, so a missing
                    // restaurant model matters only at tap time.
                    intent.putExtra("establishmentId", postModel.getRestaurantModel().getId());
                    context.startActivity(intent);
                }
            });
            postQtdProvei.setText(String.valueOf(postModel.getMenuItemModel().getTotalJaProvei()));
            postQtdQuero.setText(String.valueOf(postModel.getMenuItemModel().getTotalQuero()));
            postQtdFavorito.setText(String.valueOf(postModel.getMenuItemModel().getTotalFavorito()));

            // Same choice as setPostView: the post's own count if non-zero, else the menu item's
            // if non-zero, else the text is left unchanged.
            if (postModel.getNumeroLikes() == 0) {
                if (postModel.getMenuItemModel().getNumeroLikes() != 0) {
                    postQtdCurtidas.setText(String.valueOf(postModel.getMenuItemModel().getNumeroLikes()));
                }
            } else {
                postQtdCurtidas.setText(String.valueOf(postModel.getNumeroLikes()));
            }

            if (postModel.getNumeroLikes() > 0 || postModel.getMenuItemModel().getNumeroLikes() > 0) {
                postMsgCurtidas.setText(activity.getResources().getString(R.string.boa_foto));
                postMsgCurtidas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, GoodPhotoActivity.class);
                        intent.putExtra("codigo", postModel.getMenuItemModel().getCodigo());
                        intent.putExtra("titulo", "Boa Foto");
                        intent.putExtra("username", username);
                        context.startActivity(intent);
                    }
                });
                if (postModel.getMenuItemModel().isUsuarioDeuLike()) {
                    postCurtirButton.setImageDrawable(context.getResources().getDrawable(R.drawable.like_on));
                } else {
                    postCurtirButton.setImageDrawable(context.getResources().getDrawable(R.drawable.like_off));
                }
            } else {
                postMsgCurtidas.setText("");
            }

            if (postModel.getMenuItemModel().isUsuarioDeuLike()) {
                postCurtirButton.setImageDrawable(getResources().getDrawable(R.drawable.like_on));
            } else {
                postCurtirButton.setImageDrawable(getResources().getDrawable(R.drawable.like_off));
            }
            // The tap flips the icon from the old flag and updates the message from postModel's
            // own like count only, before any change. It then sends the photoModel field, not
            // postModel, to postCurtida.
            postCurtirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (postModel.getMenuItemModel().isUsuarioDeuLike()) {
                        postCurtirButton.setImageDrawable(getResources().getDrawable(R.drawable.like_off));
                    } else {
                        postCurtirButton.setImageDrawable(getResources().getDrawable(R.drawable.like_on));
                    }
                    if (postModel.getNumeroLikes() > 0) {
                        postMsgCurtidas.setText(activity.getResources().getString(R.string.boa_foto));
                        postMsgCurtidas.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, GoodPhotoActivity.class);
                                intent.putExtra("codigo", postModel.getMenuItemModel().getCodigo());
                                intent.putExtra("titulo", "Boa Foto");
                                intent.putExtra("username", username);
                                context.startActivity(intent);
                            }
                        });
                    } else {
                        postMsgCurtidas.setText("");
                    }
                    manager.postCurtida(photoModel);
                }
            });

            if (postModel.getMenuItemModel().isJaProvei()) {
                postProvei.setBackground(getResources().getDrawable(R.drawable.home_button_enabled));
                postProvei.setTextColor(Color.WHITE);
                postCheckProvei.setImageDrawable(getResources().getDrawable(R.drawable.japrovei_on));
            } else {
                postProvei.setBackground(getResources().getDrawable(R.drawable.home_button_disabled));
                postProvei.setTextColor(getResources().getColor(R.color.redCell));
                postCheckProvei.setImageDrawable(getResources().getDrawable(R.drawable.japrovei_off));
            }
            postProvei.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (postModel.getMenuItemModel().isJaProvei()) {
                        postProvei.setBackground(getResources().getDrawable(R.drawable.home_button_disabled));
                        postProvei.setTextColor(getResources().getColor(R.color.redCell));
                        postCheckProvei.setImageDrawable(getResources().getDrawable(R.drawable.japrovei_off));
                    } else {
                        postProvei.setBackground(getResources().getDrawable(R.drawable.home_button_enabled));
                        postProvei.setTextColor(Color.WHITE);
                        postCheckProvei.setImageDrawable(getResources().getDrawable(R.drawable.japrovei_on));
                    }
                    // Sends the photoModel field rather than postModel.
                    manager.postJaProvei(username, photoModel);
                }
            });
            // Here the choice depends on the codigoItemMenu field, not on the model. Opened from a
            // notification, that field is -1, which is not 0, so postModel.getCodigoItemMenu() is
            // sent.
            postQtdProvei.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GoodPhotoActivity.class);
                    if (codigoItemMenu != 0) {
                        intent.putExtra("codigo", postModel.getCodigoItemMenu());
                    } else {
                        intent.putExtra("codigo", postModel.getMenuItemModel().getCodigo());
                    }
                    intent.putExtra("titulo", "Já Provei");
                    intent.putExtra("username", username);
                    context.startActivity(intent);
                }
            });

            if (postModel.getMenuItemModel().isQuero()) {
                postQuero.setBackground(getResources().getDrawable(R.drawable.home_button_enabled));
                postQuero.setTextColor(Color.WHITE);
                postCheckQuero.setImageDrawable(getResources().getDrawable(R.drawable.quero_on));
            } else {
                postQuero.setBackground(getResources().getDrawable(R.drawable.home_button_disabled));
                postQuero.setTextColor(getResources().getColor(R.color.redCell));
                postCheckQuero.setImageDrawable(getResources().getDrawable(R.drawable.quero_off));
            }
            postQuero.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (postModel.getMenuItemModel().isQuero()) {
                        postQuero.setBackground(getResources().getDrawable(R.drawable.home_button_disabled));
                        postQuero.setTextColor(getResources().getColor(R.color.redCell));
                        postCheckQuero.setImageDrawable(getResources().getDrawable(R.drawable.quero_off));
                    } else {
                        postQuero.setBackground(getResources().getDrawable(R.drawable.home_button_enabled));
                        postQuero.setTextColor(Color.WHITE);
                        postCheckQuero.setImageDrawable(getResources().getDrawable(R.drawable.quero_on));
                    }
                    // Sends the photoModel field rather than postModel.
                    manager.postQuero(username, photoModel);
                }
            });
            // Same choice as the JaProvei counter, based on the codigoItemMenu field.
            postQtdQuero.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GoodPhotoActivity.class);
                    if (codigoItemMenu != 0) {
                        intent.putExtra("codigo", postModel.getCodigoItemMenu());
                    } else {
                        intent.putExtra("codigo", postModel.getMenuItemModel().getCodigo());
                    }
                    intent.putExtra("titulo", "Quero");
                    intent.putExtra("username", username);
                    context.startActivity(intent);
                }
            });

            if (postModel.getMenuItemModel().isFavorito()) {
                postFavorito.setBackground(getResources().getDrawable(R.drawable.home_button_enabled));
                postFavorito.setTextColor(Color.WHITE);
                postCheckFavorito.setImageDrawable(getResources().getDrawable(R.drawable.favorito_on));
            } else {
                postFavorito.setBackground(getResources().getDrawable(R.drawable.home_button_disabled));
                postFavorito.setTextColor(getResources().getColor(R.color.redCell));
                postCheckFavorito.setImageDrawable(getResources().getDrawable(R.drawable.favorito_off));
            }
            postFavorito.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (postModel.getMenuItemModel().isFavorito()) {
                        postFavorito.setBackground(getResources().getDrawable(R.drawable.home_button_disabled));
                        postFavorito.setTextColor(getResources().getColor(R.color.redCell));
                        postCheckFavorito.setImageDrawable(getResources().getDrawable(R.drawable.favorito_off));
                    } else {
                        postFavorito.setBackground(getResources().getDrawable(R.drawable.home_button_enabled));
                        postFavorito.setTextColor(Color.WHITE);
                        postCheckFavorito.setImageDrawable(getResources().getDrawable(R.drawable.favorito_on));
                    }
                    // Sends the photoModel field rather than postModel.
                    manager.postFavorito(username, photoModel);
                }
            });
            // Same choice as the other counters, based on the codigoItemMenu field.
            postQtdFavorito.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GoodPhotoActivity.class);
                    if (codigoItemMenu != 0) {
                        intent.putExtra("codigo", postModel.getCodigoItemMenu());
                    } else {
                        intent.putExtra("codigo", postModel.getMenuItemModel().getCodigo());
                    }
                    intent.putExtra("titulo", "Favorito");
                    intent.putExtra("username", username);
                    context.startActivity(intent);
                }
            });

            if (postModel.getMenuItemModel() != null) {
                // The description check uses equalsIgnoreCase, so any casing of "null" counts as
                // missing here, unlike setPostView. Descricao is still preferred over
                // DescricaoWTE.
                if (postModel.getMenuItemModel().getDescricao() != null && !postModel.getMenuItemModel().getDescricao().equalsIgnoreCase("null") && !postModel.getMenuItemModel().getDescricao().equalsIgnoreCase("")) {
                    postDetalhes.setVisibility(View.VISIBLE);
                    postDetalhes.setText(postModel.getMenuItemModel().getDescricao());
                } else if (postModel.getMenuItemModel().getDescricaoWTE() != null && !postModel.getMenuItemModel().getDescricaoWTE().equalsIgnoreCase("null") && !postModel.getMenuItemModel().getDescricaoWTE().equalsIgnoreCase("")) {
                    postDetalhes.setVisibility(View.VISIBLE);
                    postDetalhes.setText(postModel.getMenuItemModel().getDescricaoWTE());
                } else {
                    postDetalhes.setVisibility(View.GONE);
                }

                // The price rule matches setPostView: Preco first, then PrecoWTE, otherwise
                // visible and empty.
                if (postModel.getMenuItemModel().getPreco() != null && !postModel.getMenuItemModel().getPreco().equals("") && !postModel.getMenuItemModel().getPreco().equals("null")) {
                    postPreco.setVisibility(View.VISIBLE);
                    postPreco.setText(Utils.convertPreco(postModel.getMenuItemModel().getPreco()));
                } else if (postModel.getMenuItemModel().getPrecoWTE() != null && !postModel.getMenuItemModel().getPrecoWTE().equals("") && !postModel.getMenuItemModel().getPrecoWTE().equals("null")) {
                    postPreco.setVisibility(View.VISIBLE);
                    postPreco.setText(Utils.convertPreco(postModel.getMenuItemModel().getPrecoWTE()));
                } else {
                    postPreco.setVisibility(View.VISIBLE);
                    postPreco.setText("");
                }
            }

            // The date is written only when both the image and its creation date exist. Otherwise
            // postDataPostagem keeps its earlier text.
            if (postModel.getImagem() != null) {
                if (postModel.getImagem().getDataCriacao() != null) {
                    String period = Utils.dateBetween(postModel.getImagem().getDataCriacao(), new DateTime());
                    postDataPostagem.setText(period);
                }
            }
        }
    }
}
