/*
 * Renders a list of WhatToEatSection entries as rows, each with a title line and up to three
 * thumbnails; tapping a row opens DishesActivity. getView reuses rows through a
 * ViewHolderWhatToEat kept in the view's tag. It builds a spannable title with an optional black
 * rank prefix, and an icon span is added later when the icon image arrives. It also sets the
 * separator's margins and visibility from the row's position and the entry before it. State is
 * shared across calls: the separator's default margins are captured once, and hideRanking flags
 * are pushed onto neighbouring entries as rows are drawn, so hiding depends on the order rows are
 * rendered.
 */
package com.tormetra.foodstar.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.ViewHolder.ViewHolderAdapter;
import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Model.MenuItemModel;
import com.tormetra.foodstar.Model.MenuItemTypeModel;
import com.tormetra.foodstar.Model.WhatToEatModel;
import com.tormetra.foodstar.Model.WhatToEatSection;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.ImageLoaderAS;
import com.tormetra.foodstar.ViewController.Activities.DishesActivity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class WhatToEatAdapter extends ArrayAdapter<WhatToEatSection> {
    boolean isJSessionId = false;
    /**
     * Log tag used only by the icon loading failure and cancel callbacks.
     */
    String TAG = "WhatToEatAdapter, ImageLoader";
    /**
     * Overwritten on every getView call. Callbacks capture the per-call local copy rowBuilder
     * instead, so a later row cannot change an earlier row's text through this field.
     */
    SpannableStringBuilder strBuilder = null;
    private Context context;
    private ArrayList<WhatToEatSection> listaWhatToEat;
    private WhatToEatSection model;
    Gson gson;
    UserManager userManager;
    int size;
    /**
     * Left, top, right and bottom margins of the separator as inflated from the layout. They are
     * used to undo the fixed margins given to position 0 when that view is recycled for another
     * row.
     */
    private int[] separatorMargins;

    public WhatToEatAdapter(Context context, ArrayList<WhatToEatSection> listaWhatToEat) {
        // Resource id 0 is passed because getView inflates its own layout. The same list object is
        // kept, so setHideRanking calls in getView change the adapter's data in place.
        super(context, 0, listaWhatToEat);
        this.context = context;
        this.listaWhatToEat = listaWhatToEat;

        gson = new Gson();
        userManager = new UserManager(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderAdapter.ViewHolderWhatToEat viewHolder;

        // Field, not local. The click listener and image callback below use final locals taken
        // from it, because the field is replaced on the next call.
        model = listaWhatToEat.get(position);

        View layout = convertView;

        // A view without a tag has no holder to reuse, so it is treated like a missing convertView
        // and a new row is inflated.
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            layout = layoutInflater.inflate(R.layout.item_what_to_eat, parent, false);

            viewHolder = new ViewHolderAdapter.ViewHolderWhatToEat();
            viewHolder.nomeText = (TextView) layout.findViewById(R.id.whatToEatDishName);
            viewHolder.photo1 = (ImageView) layout.findViewById(R.id.whatToEatPhoto1);
            viewHolder.photo2 = (ImageView) layout.findViewById(R.id.whatToEatPhoto2);
            viewHolder.photo3 = (ImageView) layout.findViewById(R.id.whatToEatPhoto3);
            viewHolder.separator = layout.findViewById(R.id.whatToEatDishSeparator);
            // Captured on the first inflation, before the position-0 override below, so it holds
            // the layout's own margins whichever position comes first.
            if (separatorMargins == null) {
                LinearLayout.LayoutParams
                        params =
                        (LinearLayout.LayoutParams) viewHolder.separator.getLayoutParams();
                separatorMargins = new int[]{params.leftMargin, params.topMargin,
                                             params.rightMargin, params.bottomMargin};
            }
            layout.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderAdapter.ViewHolderWhatToEat) convertView.getTag();
        }

        // The first row gets fixed margins of 20, 0, 10, 0 pixels. Every other row gets the
        // captured defaults back, otherwise a recycled first-row view would keep the shifted
        // separator.
        if (position == 0) {
            LinearLayout.LayoutParams
                    params =
                    (LinearLayout.LayoutParams) viewHolder.separator.getLayoutParams();
            params.setMargins(20, 0, 10, 0);
            viewHolder.separator.setLayoutParams(params);
        } else if (separatorMargins != null) {
            LinearLayout.LayoutParams
                    params =
                    (LinearLayout.LayoutParams) viewHolder.separator.getLayoutParams();
            params.setMargins(separatorMargins[0], separatorMargins[1], separatorMargins[2],
                              separatorMargins[3]);
            viewHolder.separator.setLayoutParams(params);
        }

        // Assumes the entry at every drawn position is a MenuItemTypeModel; any other subtype
        // throws ClassCastException here.
        final MenuItemTypeModel eatTypeModel = (MenuItemTypeModel) model;

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DishesActivity.class);
                // Extra "info" is a four-element array: id as text, name, legenda, and the literal
                // "true".
                String[] info = new String[4];
                info[0] = String.valueOf(eatTypeModel.getId());
                info[1] = eatTypeModel.getNome();
                info[2] = eatTypeModel.getLegenda();
                info[3] = "true";
                intent.putExtra("info", info);
                context.startActivity(intent);
            }
        };

        strBuilder = new SpannableStringBuilder();
        final SpannableStringBuilder rowBuilder = strBuilder;
        final TextView rowNameText = viewHolder.nomeText;
        // Tagging the TextView with this row's own builder lets the async icon callback tell
        // whether the view has since been rebound to another row.
        rowNameText.setTag(rowBuilder);
        int lenghtPosicaoTrendingList = 0;
        // A hidden ranking spreads to both neighbours, and from them onward as they are drawn. For
        // example, if entry 3 is hidden, entries 2 and 4 are flagged; drawing 4 then flags 5. Rows
        // already on screen are not redrawn by this.
        if (model.isHideRanking()) {
            if ((position + 1) < listaWhatToEat.size()) {
                listaWhatToEat.get(position + 1).setHideRanking(true);
            }
            if ((position - 1) >= 0) {
                listaWhatToEat.get(position - 1).setHideRanking(true);
            }
        } else {
            // For rank 5 this appends "5. ", so the length is 3 and characters 0 to 3 are coloured
            // black below. When the rank is hidden the length stays 0 and no colour span is set.
            strBuilder.append(eatTypeModel.getPosicaoTrendingList() + ". ");
            lenghtPosicaoTrendingList = strBuilder.length();
        }
        // The two trailing spaces leave a final character for the icon span to cover, so the name
        // itself is not hidden by the image.
        strBuilder.append(eatTypeModel.getNome() + "  ");

        if (eatTypeModel.getIcone() != null) {
            if (!eatTypeModel.getIcone().getHighResUrl().equals(null)) {
                // Only a URL that differs from the literal text "null" starts a load; otherwise
                // the title stays text only.
                if (!eatTypeModel.getIcone().getHighResUrl().equals("null")) {
                    ImageLoaderAS.getInstance(context)
                            .loadImage(eatTypeModel.getIcone().getHighResUrl(),
                                       new ImageLoadingListener() {
                                           @Override
                                           public void onLoadingStarted(String s, View view) {

                                           }

                                           @Override
                                           public void onLoadingFailed(String s, View view,
                                                                       FailReason failReason) {
                                               Log.e(TAG, "onLoadingFailed: " + s + " failReason: "
                                                          + failReason.toString());
                                           }

                                           @Override
                                           public void onLoadingComplete(String s, View view,
                                                                         Bitmap bitmap) {
                                               // The icon span is added only for a non-null bitmap.
                                               // It sits on the final character of this
                                               // row's text.
                                               if (bitmap != null) {
                                                   ImageSpan
                                                           imageSpan =
                                                           new ImageSpan(context, bitmap,
                                                                         ImageSpan.ALIGN_BASELINE);
                                                   rowBuilder.setSpan(imageSpan,
                                                                      rowBuilder.length() - 1,
                                                                      rowBuilder.length(), 0);
                                                   // If the view now carries another row's builder, the
                                                   // span stays on this discarded builder and the
                                                   // visible text is left alone.
                                                   if (rowNameText.getTag() == rowBuilder) {
                                                       rowNameText.setText(rowBuilder);
                                                   }
                                               }
                                           }

                                           @Override
                                           public void onLoadingCancelled(String s, View view) {
                                               Log.e(TAG, "onLoadingCancelled: " + s);
                                           }
                                       });
                }
            }
        }
        if (lenghtPosicaoTrendingList > 0) {
            strBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, lenghtPosicaoTrendingList,
                               Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Shown now without the icon. The loader callback calls setText again after adding the
        // span, because the span arrives later.
        viewHolder.nomeText.setText(strBuilder);

        // At most the first three menu items are shown. With fewer than three, the remaining
        // ImageViews are cleared.
        final int itensMenuSize = eatTypeModel.getItensMenu().size();

        // Each slot loads the item's low-resolution URL into the recycled ImageView.
        if (itensMenuSize > 0) {
            MenuItemModel
                    imageModel =
                    (MenuItemModel) eatTypeModel.getItensMenu().get(0);
            ImageLoaderAS.getInstance(context).displayImage(imageModel.getLowResUrl(),
                                                            viewHolder.photo1);
        } else {
            // Clearing matters on recycled rows: without it, the thumbnail from the row this view
            // showed before would stay visible.
            viewHolder.photo1.setImageDrawable(null);
        }

        if (itensMenuSize > 1) {
            MenuItemModel
                    imageModel =
                    (MenuItemModel) eatTypeModel.getItensMenu().get(1);
            ImageLoaderAS.getInstance(context).displayImage(imageModel.getLowResUrl(),
                                                            viewHolder.photo2);
        } else {
            viewHolder.photo2.setImageDrawable(null);
        }

        if (itensMenuSize > 2) {
            MenuItemModel
                    imageModel =
                    (MenuItemModel) eatTypeModel.getItensMenu().get(2);
            ImageLoaderAS.getInstance(context).displayImage(imageModel.getLowResUrl(),
                                                            viewHolder.photo3);
        } else {
            viewHolder.photo3.setImageDrawable(null);
        }

        try {
            if (position != 0) {
                // Looks at the entry just before this one. When it is a section whose name is the
                // text "null", or when this row sits at index 1, the separator is made invisible.
                if (listaWhatToEat.get(position - 1).getSection()) {

                    WhatToEatModel
                            eatModel =
                            (WhatToEatModel) listaWhatToEat.get(position - 1);
                    if (eatModel.getNome().equalsIgnoreCase("null") || position == 1) {
                        viewHolder.separator.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // Set on every bind so the listener always opens the dish list of the entry now shown, not
        // of the entry this recycled view showed before.
        layout.setOnClickListener(onClickListener);

        return layout;
    }

    public void setJSessionId(boolean JSessionId) {
        isJSessionId = JSessionId;
    }

}
