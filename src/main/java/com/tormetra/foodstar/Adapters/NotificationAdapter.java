/*
 * Builds the rows of a notification list, picking one of four row layouts for each item from its
 * type string and filling it with text, colored tappable names, images and a follow button.
 * getView first turns the item into a code from -1 to 4 through getTypeNotification, and each
 * switch branch then reuses the holder stored in the row's tag or inflates a fresh layout before
 * binding the data. Tapping a colored name opens a profile or establishment screen, and tapping a
 * post thumbnail opens the post screen with the whole notification. The follow button changes the
 * model and button look on the spot and calls the profile manager. Both managers are rebuilt on
 * every getView call and kept in fields that the click listeners read later, when tapped.
 */
package com.tormetra.foodstar.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.ViewHolder.ViewHolderAdapter.ViewHolderNotificationFollow;
import com.tormetra.foodstar.Adapters.ViewHolder.ViewHolderAdapter.ViewHolderNotificationLike;
import com.tormetra.foodstar.Adapters.ViewHolder.ViewHolderAdapter.ViewHolderNotificationReinado;
import com.tormetra.foodstar.Adapters.ViewHolder.ViewHolderAdapter.ViewHolderNotificationReserva;
import com.tormetra.foodstar.Managers.ProfileManager;
import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Model.FollowingModel;
import com.tormetra.foodstar.Model.LikeModel;
import com.tormetra.foodstar.Model.NotificationModel;
import com.tormetra.foodstar.Model.ReinadoModel;
import com.tormetra.foodstar.Model.ReservationModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.DecisionListener;
import com.tormetra.foodstar.Utils.DialogUtils;
import com.tormetra.foodstar.Utils.ImageLoaderSmallAS;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.ViewController.Activities.EstablishmentActivity;
import com.tormetra.foodstar.ViewController.Activities.PostActivity;
import com.tormetra.foodstar.ViewController.Activities.ProfileActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

/**
 * ArrayAdapter whose getView is fully overridden and never calls the superclass version, so the
 * layout resource given to the superclass is never used to inflate rows.
 */
public class NotificationAdapter extends ArrayAdapter<NotificationModel> {

    /**
     * Holds the code from getTypeNotification for the row being bound; each getView call
     * overwrites it, so outside a call it only reflects the last row bound.
     */
    private int type;
    /**
     * Kept as an Activity because the click handlers start activities from it and the unfollow
     * dialog needs an Activity.
     */
    private Activity context;
    /**
     * getView reads rows straight from this list by position instead of through getItem.
     */
    private ArrayList<NotificationModel> list;
    /**
     * Replaced on every getView call; follow button listeners read this field when tapped, so they
     * use whichever manager the most recent getView built, not the one current when the row was
     * bound.
     */
    private ProfileManager profileManager;
    /**
     * Only used inside getView to read the stored username that the profile manager is built with.
     */
    private UserManager userManager;

    public NotificationAdapter(Activity context, ArrayList<NotificationModel> list) {

        // Resource 0 is passed because rows are inflated by hand in getView for each notification
        // type.
        super(context, 0, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Both managers are recreated per row, so a change to the stored username takes effect on
        // the next bind.
        userManager = new UserManager(context);
        profileManager = new ProfileManager(context, userManager.getUsernameOnSharedPreferences());

        // position is final so the follow listeners can capture it and pass it to
        // profileManager.follow.
        final NotificationModel model = list.get(position);

        type = getTypeNotification(model);

        // Codes: -1 unknown, 0 follow, 1 like, 2 reservation, 3 reign change, 4 points earned for
        // a post; each branch leaves convertView holding the row to return.
        switch (type) {
            // Unknown types reuse the reign layout with its only text view hidden, so the list
            // still gets a row instead of an exception; the model is logged for inspection.
            case -1: {

                // Unknown notification type: inflate an empty row
                Log.d("NotificationAdapter", model.toString());

                final ViewHolderNotificationReinado reinado;

                // A new layout is inflated when there is no recycled row or when its tag fails the
                // class test; otherwise the holder kept in the tag is reused.
                if (convertView == null || convertView.getTag() == null || convertView.getTag().getClass() != ReinadoModel.class) {

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // attachToRoot is false because the ListView adds the returned row to the
                    // parent itself.
                    convertView = inflater.inflate(R.layout.item_notificationreinado, parent, false);
                    reinado = new ViewHolderNotificationReinado();
                    reinado.reinadoText = (TextView) convertView.findViewById(R.id.reinadoTxt);
                    // Storing the holder in the tag lets later reuse skip the findViewById
                    // lookups.
                    convertView.setTag(reinado);

                } else reinado = (ViewHolderNotificationReinado) convertView.getTag();

                reinado.reinadoText.setVisibility(View.GONE);
                break;
            }
            case 0: {

                // The follow holder keeps the message text, the follow toggle button and the
                // avatar.
                final ViewHolderNotificationFollow follow;

                if (convertView == null || convertView.getTag() == null || convertView.getTag().getClass() != FollowingModel.class) {

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.item_notificationfollow, parent, false);
                    follow = new ViewHolderNotificationFollow();
                    follow.notificationText = (TextView) convertView.findViewById(R.id.notificationTxt);
                    // The toggle button has the id postImg in this layout, the same id the like
                    // layout uses for its thumbnail.
                    follow.following = (Button) convertView.findViewById(R.id.postImg);
                    follow.profileImage = (RoundedImageView) convertView.findViewById(R.id.profileImg);
                    convertView.setTag(follow);

                } else follow = (ViewHolderNotificationFollow) convertView.getTag();

                // Without follow data all three views are hidden and nothing else is bound.
                if (model.getFollowingModel() != null) {

                    SpannableStringBuilder strBuilder = new SpannableStringBuilder();
                    // Own notification means someone followed the current user: text
                    // "<follower><msg><time>" with one link and a follow-back button; otherwise
                    // text "<follower><msg><followed>. <time>" with two links and the button
                    // hidden.
                    if (model.isMyNotification()) {

                        String msg = context.getResources().getString(R.string.comecou_seguir_voce);
                        // Copied into a final local so the click span can capture the real login,
                        // even when the text shows a display name instead.
                        final String newFollower = String.valueOf(model.getFollowingModel().getMetaLoginSeguidor());
                        // The login "admin" is shown as "Foodstar", while the profile link still
                        // opens the profile for the login itself.
                        if (model.getFollowingModel().getMetaLoginSeguidor().equals("admin")) {

                            String follower = "Foodstar";
                            // Name, message and time are joined with no separator, so any spacing
                            // has to come from the string resource or from
                            // Utils.calculatePostTime.
                            strBuilder.append(follower + msg + Utils.calculatePostTime(model.getDataEnvio()));
                        } else strBuilder.append(newFollower + msg + Utils.calculatePostTime(model.getDataEnvio()));

                        // The button shows whether the current user already follows this follower
                        // back: filled "seguindo" style when yes, outlined green "seguir" style
                        // when no.
                        if (model.getFollowingModel().isMetaSeguindoSeguidor()) {

                            follow.following.setText(context.getResources().getString(R.string.seguindo));
                            follow.following.setTextColor(Color.WHITE);
                            follow.following.setBackground(ContextCompat.getDrawable(context, R.drawable.button_following));

                        } else {

                            follow.following.setText(context.getResources().getString(R.string.seguir));
                            follow.following.setTextColor(ContextCompat.getColor(context ,R.color.greenDefault));
                            follow.following.setBackground(ContextCompat.getDrawable(context, R.drawable.button_follow));
                        }

                        // Tapping the name opens ProfileActivity by username, with the related
                        // user's avatar passed along as an extra.
                        ClickableSpan clickableSpanProfile = new ClickableSpan() {
                            @Override
                            public void onClick(View view) {

                                Intent intent = new Intent(context, ProfileActivity.class);
                                intent.putExtra("username", newFollower);
                                intent.putExtra("avatar", model.getAvatarUsuarioRelacionado());
                                context.startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {

                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                            }
                        };

                        // The link must cover exactly the shown name: "Foodstar" is 8 characters,
                        // so admin gives range 0 to 8; a follower "ana" gives 0 to 3.
                        if (model.getFollowingModel().getMetaLoginSeguidor().equals("admin")) {

                            String follower = "Foodstar";
                            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of
                            // the span; nothing is inserted after this point, so only the range
                            // matters.
                            strBuilder.setSpan(clickableSpanProfile, 0, follower.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            strBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.redCell)), 0, follower.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        } else {

                            strBuilder.setSpan(clickableSpanProfile, 0, newFollower.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            strBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.redCell)), 0, newFollower.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        // The listener reads the model at tap time, not at bind time, so it always
                        // acts on the follow state as it is when tapped.
                        follow.following.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Unfollowing asks for confirmation first; following happens at
                                // once.
                                if (model.getFollowingModel().isMetaSeguindoSeguidor()) {

                                    DecisionListener decisionListener = new DecisionListener() {
                                        @Override
                                        public void onAccept() {

                                            // On accept the button is switched to the follow look
                                            // and the model flag cleared before calling
                                            // profileManager.follow with the same login and
                                            // position used by the follow path.
                                            follow.following.setBackground(context.getResources().getDrawable(R.drawable.button_follow));
                                            // Literal text is used here while binding uses
                                            // R.string.seguir and R.string.seguindo, so a later
                                            // rebind shows the resource text.
                                            follow.following.setText("Seguir");
                                            follow.following.setTextColor(context.getResources().getColor(R.color.greenDefault));
                                            // Updating the model keeps the new state when this
                                            // position is bound again, since the button look is
                                            // derived from this flag.
                                            model.getFollowingModel().setMetaSeguindoSeguidor(false);

                                            profileManager.follow(model.getFollowingModel().getMetaLoginSeguidor(), position);
                                        }

                                        @Override
                                        public void onReject() { }
                                    };

                                    // context is already declared as an Activity, so this cast
                                    // always succeeds.
                                    DialogUtils.showDecisionDialog((Activity) context, context.getString(R.string.deixar_de_seguir_dialog), decisionListener);

                                } else {

                                    // Follow path: the manager call is made first, then the button
                                    // and the model flag switch to following.
                                    profileManager.follow(model.getFollowingModel().getMetaLoginSeguidor(), position);
                                    follow.following.setBackground(context.getResources().getDrawable(R.drawable.button_following));
                                    follow.following.setText("Seguindo");
                                    follow.following.setTextColor(context.getResources().getColor(R.color.white));
                                    model.getFollowingModel().setMetaSeguindoSeguidor(true);

                                }
                            }
                        });


                    } else {

                        // Someone else's follow: getUserModel must be non-null here because its
                        // login names the followed user.
                        final String follower = model.getFollowingModel().getMetaLoginSeguidor();
                        String newFollowing = model.getUserModel().getLogin();
                        String msg = context.getResources().getString(R.string.comecou_seguir);
                        // No admin-to-"Foodstar" swap happens in this branch, so both names appear
                        // exactly as their logins.
                        strBuilder.append(follower + msg + newFollowing + ". " + Utils.calculatePostTime(model.getDataEnvio()));

                        ClickableSpan clickableSpanProfile = new ClickableSpan() {
                            @Override
                            public void onClick(View view) {

                                Intent intent = new Intent(context, ProfileActivity.class);
                                intent.putExtra("username", follower);
                                intent.putExtra("avatar", model.getAvatarUsuarioRelacionado());
                                context.startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {

                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                            }
                        };
                        // First link covers the follower's name at the start; with follower "ana"
                        // it spans 0 to 3.
                        strBuilder.setSpan(clickableSpanProfile,0, follower.length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        strBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.redCell)), 0, follower.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ClickableSpan clickableSpanProfileII = new ClickableSpan() {
                            @Override
                            public void onClick(View view) {

                                Intent intent = new Intent(context, ProfileActivity.class);
                                // The second link passes the whole user model under "user" instead
                                // of a username and avatar.
                                intent.putExtra("user", model.getUserModel());
                                context.startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {

                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                            }
                        };
                        // The second link starts right after follower plus message: follower "ana"
                        // and a 10-character message put followed "bob" at 13 to 16.
                        strBuilder.setSpan(clickableSpanProfileII, (follower + msg).length(), (follower + msg + newFollowing).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        strBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.redCell)), (follower + msg).length(), (follower + msg + newFollowing).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // With no follow-back button in this case, the text only needs a small
                        // right padding.
                        follow.notificationText.setPadding(0,0,5,0);
                        follow.following.setVisibility(View.GONE);
                    }

                    // The link movement method is needed for the clickable spans to receive taps,
                    // and the transparent highlight stops the tapped span from being tinted on
                    // press.
                    follow.notificationText.setText(strBuilder);
                    follow.notificationText.setTextColor(ContextCompat.getColor(context, R.color.mediumGray));
                    follow.notificationText.setMovementMethod(LinkMovementMethod.getInstance());
                    follow.notificationText.setHighlightColor(Color.TRANSPARENT);
                    // The avatar is loaded only when the follow has an image model with a
                    // low-resolution URL.
                    if (model.getFollowingModel().getImageModel() != null) ImageLoaderSmallAS.getInstance(context).displayImage(model.getFollowingModel().getImageModel().getLowResUrl(), follow.profileImage);

                } else {

                    follow.notificationText.setVisibility(View.GONE);
                    follow.following.setVisibility(View.GONE);
                    follow.profileImage.setVisibility(View.GONE);
                }

                break;
            }
            case 1: {

                // Like rows use a holder with message text, post thumbnail and avatar.
                final ViewHolderNotificationLike like;

                if (convertView == null || convertView.getTag() == null || convertView.getTag().getClass() != LikeModel.class) {

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.item_notificationlike, parent, false);
                    like = new ViewHolderNotificationLike();
                    like.notificationText = (TextView) convertView.findViewById(R.id.notificationTxt);
                    like.postImage = (ImageView) convertView.findViewById(R.id.postImg);
                    like.profileImage = (RoundedImageView) convertView.findViewById(R.id.profileImg);
                    convertView.setTag(like);

                } else like = (ViewHolderNotificationLike) convertView.getTag();

                // Without like data the three views are hidden and the thumbnail gets no click
                // handler.
                if (model.getLikeModel() != null) {

                    SpannableStringBuilder strBuilderLike = new SpannableStringBuilder();
                    // Own photo liked: text "<liker><msg> <time>" with one link; otherwise
                    // "<liker><msg><likee>. <time>" with two links.
                    if (model.isMyNotification()) {

                        String msg = context.getResources().getString(R.string.curtiu_sua_foto);
                        final String liker = model.getLikeModel().getMetaLoginLiker();
                        if (model.getLikeModel().getMetaLoginLiker().equals("admin")) {

                            String follower = "Foodstar";
                            // Unlike the follow text, a single space is placed between the message
                            // and the time.
                            strBuilderLike.append(follower + msg + " " + Utils.calculatePostTime(model.getDataEnvio()));
                        } else strBuilderLike.append(liker + msg + " " + Utils.calculatePostTime(model.getDataEnvio()));

                        ClickableSpan clickableSpanProfile = new ClickableSpan() {
                            @Override
                            public void onClick(View view) {

                                Intent intent = new Intent(context, ProfileActivity.class);
                                intent.putExtra("username", liker);
                                intent.putExtra("avatar", model.getAvatarUsuarioRelacionado());
                                context.startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {

                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                            }
                        };

                        // Same range rule as for follows: 0 to 8 for "Foodstar", otherwise 0 to
                        // the liker's login length.
                        if (model.getLikeModel().getMetaLoginLiker().equals("admin")) {

                            String follower = "Foodstar";
                            strBuilderLike.setSpan(clickableSpanProfile, 0, follower.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            strBuilderLike.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.redCell)), 0, follower.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {

                            strBuilderLike.setSpan(clickableSpanProfile, 0, liker.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            strBuilderLike.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.redCell)), 0, liker.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                    } else {

                        // Someone else's photo liked: getUserModel must be non-null because its
                        // login names the photo's owner.
                        String msg = context.getResources().getString(R.string.curtiu_foto);
                        final String liker = model.getLikeModel().getMetaLoginLiker();
                        final String likee = model.getUserModel().getLogin();

                        // The liker is checked first, so when both logins are "admin" only the
                        // liker is shown as "Foodstar" and the owner stays as its login.
                        if (model.getLikeModel().getMetaLoginLiker().equals("admin")) {

                            String follower = "Foodstar";
                            strBuilderLike.append(follower + msg + likee + ". " + Utils.calculatePostTime(model.getDataEnvio()));

                        } else if (model.getUserModel().getLogin().equals("admin")) {

                            String following = "Foodstar";
                            strBuilderLike.append(liker + msg + following + ". " + Utils.calculatePostTime(model.getDataEnvio()));

                        } else strBuilderLike.append(liker + msg + likee + ". " + Utils.calculatePostTime(model.getDataEnvio()));

                        // The liker link always opens the profile for the liker's real login, even
                        // when the text shows "Foodstar".
                        ClickableSpan clickableSpanProfile = new ClickableSpan() {
                            @Override
                            public void onClick(View view) {

                                Intent intent = new Intent(context, ProfileActivity.class);
                                intent.putExtra("username", liker);
                                intent.putExtra("avatar", model.getAvatarUsuarioRelacionado());
                                context.startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {

                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                            }
                        };

                        if (model.getLikeModel().getMetaLoginLiker().equals("admin")) {

                            String follower = "Foodstar";
                            strBuilderLike.setSpan(clickableSpanProfile, 0, follower.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            strBuilderLike.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.redCell)), 0, follower.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        else {

                            strBuilderLike.setSpan(clickableSpanProfile, 0, liker.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            strBuilderLike.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.redCell)), 0, liker.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        // The owner link passes the whole user model under "user", as in the
                        // follow text.
                        ClickableSpan clickableSpanProfileII = new ClickableSpan() {
                            @Override
                            public void onClick(View view) {

                                Intent intent = new Intent(context, ProfileActivity.class);
                                intent.putExtra("user", model.getUserModel());
                                context.startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {

                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                            }
                        };

                        // Second-link offsets depend on which name was replaced, because the
                        // replacement changes where the owner's name sits in the text.
                        if (model.getLikeModel().getMetaLoginLiker().equals("admin")) {

                            // With an admin liker the text starts with "Foodstar" (8 characters),
                            // so the owner starts at msg length + 8; a 10-character message and
                            // owner "bob" give 18 to 21.
                            strBuilderLike.setSpan(clickableSpanProfileII, msg.length() + 8, (msg +likee).length() + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            strBuilderLike.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.redCell)), msg.length() + 8, (msg +likee).length() + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        else if (model.getUserModel().getLogin().equals("admin")) {

                            // With an admin owner the shown name is "Foodstar", so the span runs 8
                            // characters from the end of liker plus message.
                            strBuilderLike.setSpan(clickableSpanProfileII, (liker + msg).length(), (liker + msg).length() + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            strBuilderLike.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.redCell)), (liker + msg).length(), (liker + msg).length() + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        else {

                            // Plain case: liker "ana", a 10-character message and owner "bob" give
                            // 13 to 16.
                            strBuilderLike.setSpan(clickableSpanProfileII, (liker + msg).length(), (liker + msg + likee).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            strBuilderLike.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.redCell)), (liker + msg).length(), (liker + msg + likee).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    // Shared tail for both like forms: set the text, gray base color, tap handling
                    // and transparent highlight.
                    like.notificationText.setText(strBuilderLike);
                    like.notificationText.setTextColor(ContextCompat.getColor(context, R.color.mediumGray));
                    like.notificationText.setMovementMethod(LinkMovementMethod.getInstance());
                    like.notificationText.setHighlightColor(Color.TRANSPARENT);

                    // The liker's avatar loads only when the like carries an image model.
                    if (model.getLikeModel().getImageModel() != null) ImageLoaderSmallAS.getInstance(context).displayImage(model.getLikeModel().getImageModel().getLowResUrl(), like.profileImage);
                    // The post thumbnail and its tap handler are set only when the like has a
                    // photo; tapping opens PostActivity with the whole notification under
                    // "notificacao".
                    if (model.getLikeModel().getPhotoModel() != null) {

                        // Assumes the photo's image model is non-null once the photo model is
                        // present.
                        ImageLoaderSmallAS.getInstance(context).displayImage(model.getLikeModel().getPhotoModel().getImageModel().getLowResUrl(), like.postImage);
                        like.postImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent intent = new Intent(context, PostActivity.class);
                                intent.putExtra("notificacao", model);
                                context.startActivity(intent);
                            }
                        });
                    }

                } else {

                    like.notificationText.setVisibility(View.GONE);
                    like.postImage.setVisibility(View.GONE);
                    like.profileImage.setVisibility(View.GONE);
                }

                break;
            }

            case 2: {

                // Reservation rows show restaurant, date and time, seat count, an event label and
                // a calendar icon.
                final ViewHolderNotificationReserva reserva;

                if (convertView == null || convertView.getTag() == null || convertView.getTag().getClass() != ReservationModel.class) {

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.item_notificationreserva, parent, false);
                    reserva = new ViewHolderNotificationReserva();
                    reserva.restauranteText = (TextView) convertView.findViewById(R.id.restauranteTxt);
                    reserva.dataText = (TextView) convertView.findViewById(R.id.dataTxt);
                    reserva.lugaresText = (TextView) convertView.findViewById(R.id.lugaresTxt);
                    reserva.eventoText = (TextView) convertView.findViewById(R.id.eventoTxt);
                    reserva.icone = (ImageView) convertView.findViewById(R.id.eventoImg);
                    convertView.setTag(reserva);

                } else reserva = (ViewHolderNotificationReserva) convertView.getTag();

                // Details are filled only when reservation data exists; the label, colors and icon
                // below are set from the type regardless.
                if (model.getReservationModel() != null) {

                    reserva.restauranteText.setText(model.getReservationModel().getMetaNomeRestaurante());

                    // Date and time come from two Utils.getFormattedDate calls with different
                    // first arguments, joined by the horario_as string.
                    reserva.dataText.setText(Utils.getFormattedDate(0, model.getReservationModel().getMetaDataReserva()) + context.getResources().getString(R.string.horario_as) + Utils.getFormattedDate(1, model.getReservationModel().getMetaHorarioReserva()));
                    // The seat count is placed directly before the lugares string with no
                    // separator.
                    reserva.lugaresText.setText(model.getReservationModel().getMetaNumPessoas() + context.getResources().getString(R.string.lugares));
                }

                // Each of the three types mapped to code 2 gets its own label: made turns all text
                // green, cancelled turns it red, and reminder sets only the label and red icon,
                // leaving text colors untouched.
                if (model.getTipo().equals("RESERVA_FEITA")) {

                    reserva.eventoText.setText(context.getResources().getString(R.string.nova_reserva));
                    reserva.eventoText.setTextColor(ContextCompat.getColor(context, R.color.greenDefault));
                    reserva.restauranteText.setTextColor(ContextCompat.getColor(context ,R.color.greenDefault));
                    reserva.dataText.setTextColor(ContextCompat.getColor(context, R.color.greenDefault));
                    reserva.lugaresText.setTextColor(ContextCompat.getColor(context ,R.color.greenDefault));
                    reserva.icone.setImageResource(R.drawable.ic_calendar_green);

                } else if (model.getTipo().equals("RESERVA_CANCELADA")) {

                    reserva.eventoText.setText(context.getResources().getString(R.string.cancelada_reserva));
                    reserva.eventoText.setTextColor(ContextCompat.getColor(context, R.color.redCell));
                    reserva.restauranteText.setTextColor(ContextCompat.getColor(context ,R.color.redCell));
                    reserva.dataText.setTextColor(ContextCompat.getColor(context, R.color.redCell));
                    reserva.lugaresText.setTextColor(ContextCompat.getColor(context ,R.color.redCell));
                    reserva.icone.setImageResource(R.drawable.ic_calendar_red);

                } else if (model.getTipo().equals("RESERVA_LEMBRETE_UM_DIA")) {

                    reserva.eventoText.setText(context.getResources().getString(R.string.lembrete_reserva));
                    reserva.icone.setImageResource(R.drawable.ic_calendar_red);
                }

                break;
            }

            case 3: {

                // Reign rows have a single text view holding a sentence with two links: the user
                // and the establishment.
                final ViewHolderNotificationReinado reinado;

                if (convertView == null || convertView.getTag() == null || convertView.getTag().getClass() != ReinadoModel.class) {

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.item_notificationreinado, parent, false);
                    reinado = new ViewHolderNotificationReinado();
                    reinado.reinadoText = (TextView) convertView.findViewById(R.id.reinadoTxt);
                    convertView.setTag(reinado);

                } else reinado = (ViewHolderNotificationReinado) convertView.getTag();

                SpannableStringBuilder strBuilderReinado = new SpannableStringBuilder();

                // getTypeNotification matches case-sensitively, so every code-3 type other than
                // "GANHOU_REINADO" is "PERDEU_REINADO" and goes to the else branch.
                if (model.getTipo().equalsIgnoreCase("GANHOU_REINADO")) {

                    String parabens = context.getResources().getString(R.string.parabens);
                    // The new holder of the reign is the notification's user, so getUserModel must
                    // be non-null for this type.
                    final String novoRei = model.getUserModel().getLogin();
                    String novoReinado = context.getResources().getString(R.string.novo_reinado);
                    String estabelecimento = model.getReinadoModel().getMetaNomeEstabelecimento();
                    // Text is "<parabens><user><novo_reinado><establishment>"; each link range is
                    // the length of the text before it up to the end of its part.
                    strBuilderReinado.append(parabens + novoRei + novoReinado + estabelecimento);

                    ClickableSpan clickableSpanProfile = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent(context, ProfileActivity.class);
                            intent.putExtra("username", novoRei);
                            intent.putExtra("avatar", model.getAvatarUsuarioRelacionado());
                            context.startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {

                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }
                    };

                    // A 10-character parabens and user "ana" give a user link from 10 to 13.
                    strBuilderReinado.setSpan(clickableSpanProfile,parabens.length(), (parabens + novoRei).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    strBuilderReinado.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.redCell)), parabens.length(), (parabens + novoRei).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ClickableSpan clickableSpanEstablishment = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent(context, EstablishmentActivity.class);
                            // The establishment screen is opened by id, passed under
                            // "establishmentId".
                            intent.putExtra("establishmentId", model.getReinadoModel().getMetaIdEstabelecimento());
                            context.startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {

                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }
                    };

                    strBuilderReinado.setSpan(clickableSpanEstablishment, (parabens + novoRei + novoReinado).length(), (parabens + novoRei + novoReinado + estabelecimento).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    strBuilderReinado.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.redCell)), (parabens + novoRei + novoReinado).length(), (parabens + novoRei + novoReinado + estabelecimento).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                } else {

                    // For a lost reign the name comes from the reign model instead of the user
                    // model.
                    final String reiAtual = model.getReinadoModel().getMetaLoginUsuarioMudancaReinadoRelacionado();
                    String estabelecimento = model.getReinadoModel().getMetaNomeEstabelecimento();
                    // perdeu_reinado holds the whole prefix up to the establishment name, so the
                    // establishment link starts at its length.
                    String perdeu_reinado = context.getResources().getString(R.string.que_pena) + reiAtual + context.getResources().getString(R.string.perdeu_reinado);
                    strBuilderReinado.append(perdeu_reinado + estabelecimento);

                    ClickableSpan clickableSpanProfile = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent(context, ProfileActivity.class);
                            intent.putExtra("username", reiAtual);
                            intent.putExtra("avatar", model.getAvatarUsuarioRelacionado());
                            context.startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {

                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }
                    };
                    // The user link starts at the length of the literal "Que pena! " (10
                    // characters), so it matches the text only while R.string.que_pena has that
                    // same length; user "ana" gives 10 to 13.
                    strBuilderReinado.setSpan(clickableSpanProfile,"Que pena! ".length(), ("Que pena! " + reiAtual).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    strBuilderReinado.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.redCell)), "Que pena! ".length(), ("Que pena! " + reiAtual).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ClickableSpan clickableSpanEstablishment = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent(context, EstablishmentActivity.class);
                            intent.putExtra("establishmentId", model.getReinadoModel().getMetaIdEstabelecimento());
                            context.startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {

                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }
                    };

                    strBuilderReinado.setSpan(clickableSpanEstablishment, perdeu_reinado.length(), (perdeu_reinado + estabelecimento).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    strBuilderReinado.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.redCell)), perdeu_reinado.length(), (perdeu_reinado + estabelecimento).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                }

                // Both reign forms need the link movement method for their spans to react to taps.
                reinado.reinadoText.setText(strBuilderReinado);
                reinado.reinadoText.setMovementMethod(LinkMovementMethod.getInstance());
                reinado.reinadoText.setHighlightColor(Color.TRANSPARENT);
                break;
            }

            case 4: {

                // Point rows reuse the like layout and holder.
                final ViewHolderNotificationLike post;

                if (convertView == null || convertView.getTag() == null || convertView.getTag().getClass() != LikeModel.class) {

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.item_notificationlike, parent, false);
                    post = new ViewHolderNotificationLike();
                    post.notificationText = (TextView) convertView.findViewById(R.id.notificationTxt);
                    post.postImage = (ImageView) convertView.findViewById(R.id.postImg);
                    post.profileImage = (RoundedImageView) convertView.findViewById(R.id.profileImg);
                    convertView.setTag(post);

                } else post = (ViewHolderNotificationLike) convertView.getTag();

                // Binding needs the post's photo, the user model and its avatar; if any is missing
                // the row is hidden, and getPostNotificationModel itself must be non-null.
                if (model.getPostNotificationModel().getPhotoModel() != null && model.getUserModel() != null && model.getUserModel().getAvatar() != null) {

                    // Text is "<voce_ganhou><points> <pontos_final>" with no links, so no movement
                    // method is set.
                    post.notificationText.setText(context.getString(R.string.voce_ganhou) + model.getPostNotificationModel().getMetaPontosGanhos() + " " + context.getString(R.string.pontos_final));
                    post.notificationText.setTextColor(ContextCompat.getColor(context, R.color.mediumGray));
                    ImageLoaderSmallAS.getInstance(context).displayImage(model.getUserModel().getAvatar().getLowResUrl(), post.profileImage);
                    // The thumbnail is read from the notification's own photo model, not from the
                    // post notification model checked above.
                    ImageLoaderSmallAS.getInstance(context).displayImage(model.getPhotoModel().getImageModel().getLowResUrl(), post.postImage);
                    post.postImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Tapping the thumbnail opens PostActivity with the whole
                            // notification, as for likes.
                            Intent intent = new Intent(context, PostActivity.class);
                            intent.putExtra("notificacao", model);
                            context.startActivity(intent);
                        }
                    });

                } else {

                    post.notificationText.setVisibility(View.GONE);
                    post.postImage.setVisibility(View.GONE);
                    post.profileImage.setVisibility(View.GONE);
                }

                break;
            }

            // getTypeNotification only returns codes -1 to 4, all handled above, so this branch is
            // never reached and would return convertView unchanged.
            default: break;
        }

        // The returned row is either the reused convertView or the freshly inflated one from the
        // chosen branch.
        return convertView;
    }

    /**
     * Maps the exact, case-sensitive type string to the layout code; any unknown string gives -1,
     * and a null type throws a NullPointerException on the first comparison.
     */
    public int getTypeNotification(NotificationModel model) {

        // Checks run in order and each string matches just one branch, so the order does not
        // change the result.
        if (model.getTipo().equals("FOLLOW")) return 0;
        else if (model.getTipo().equals("LIKE")) return 1;
        else if (model.getTipo().equals("RESERVA_LEMBRETE_UM_DIA") || model.getTipo().equals("RESERVA_FEITA") || model.getTipo().equals("RESERVA_CANCELADA")) return 2;
        else if (model.getTipo().equals("GANHOU_REINADO") || model.getTipo().equals("PERDEU_REINADO")) return 3;
        else if (model.getTipo().equals("POST")) return 4;
        else return -1;
    }
}
