/*
 * Shows posts as a grid of square images, reusing recycled ImageViews. In edit mode the cell at
 * position 0 becomes a plus button that opens PublishPictureActivity, and the other cells open
 * PostActivity with their post. Outside edit mode every cell opens PostActivity. setNextPage arms
 * a one-shot request: the next getView call increases page and, when not in edit mode, asks
 * DishesGridManager for that page.
 */
package com.tormetra.foodstar.Adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tormetra.foodstar.Managers.DishesGridManager;
import com.tormetra.foodstar.Model.PostModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.ImageLoaderAS;
import com.tormetra.foodstar.ViewController.Activities.PostActivity;
import com.tormetra.foodstar.ViewController.Activities.PublishPictureActivity;

import java.util.ArrayList;

public class DishesGridAdapter extends BaseAdapter {

    private ArrayList<PostModel> list;
    private Context context;
    /**
     * Cell edge in pixels from the caller. Three are taken off, so 120 gives cells of 117 by 117.
     */
    private int size;
    /**
     * Paging counter starting at 0. It is raised before each request, so the first request asks
     * for page 1.
     */
    private int page;
    private boolean nextPage;
    private boolean isEdit;

    public DishesGridAdapter(Context context, ArrayList<PostModel> postModels, int sizePhoto){
        this.context = context;
        this.list = postModels;
        this.size = sizePhoto;
        this.page = 0;
        this.nextPage = false;
        this.isEdit = false;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ImageView imageView;

        if (convertView == null){


            imageView = new ImageView(context);
            // Layout params are set only on new views. Recycled views keep the size they were
            // given.
            imageView.setLayoutParams(new AbsListView.LayoutParams(size - 3, size - 3));

        } else {

            imageView = (ImageView) convertView;

        }

        if (isEdit) {
            if (position == 0) {
                imageView.setImageResource(R.drawable.plus_admin);
                // The padding shrinks the plus icon inside its cell. Because a recycled view may
                // have been the plus cell, the edit-mode branch for other cells sets the padding
                // back to zero.
                imageView.setPadding(70, 70, 70, 70);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PublishPictureActivity.class);
                        // The plus cell reads its menu item from the first list entry, so position
                        // 0 must hold a post that carries the target menu item.
                        intent.putExtra("menuItem", list.get(position).getMenuItemModel());
                        context.startActivity(intent);
                    }
                });
            } else {
                imageView.setPadding(0,0,0,0);
                ImageLoaderAS.getInstance(context).displayImage(list.get(position).getImagem().getMediumResUrl(), imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PostActivity.class);
                        // The post goes as a Parcelable extra. The cast needs PostModel to be
                        // Parcelable or the click throws.
                        intent.putExtra("post", (Parcelable) list.get(position));
                        context.startActivity(intent);
                    }
                });
            }
        } else {
            ImageLoaderAS.getInstance(context).displayImage(list.get(position).getImagem().getMediumResUrl(), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PostActivity.class);
                    intent.putExtra("post", (Parcelable) list.get(position));
                    context.startActivity(intent);
                }
            });
        }

        if (nextPage) {
            // nextPage is cleared as soon as it is seen, so one setNextPage(true) call leads to at
            // most one fetch. The item code is taken from whichever position is being bound at
            // that moment.
            page++;
            nextPage = false;
            DishesGridManager manager = new DishesGridManager(context);
            if (!isEdit) {
                manager.getDishesGrid(list.get(position).getCodigoItemMenu(), page);
            }
        }

        return imageView;
    }

    public void setNextPage(boolean nextPage) {
        this.nextPage = nextPage;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }
}
