/*
 * Drives a horizontal tab strip of menu categories. Each tab shows an icon and a title, is
 * highlighted when its category's selected flag is set, and is sized so that at most five and a
 * half tabs span the screen. Selection lives in the model objects. Tapping a tab clears every
 * flag, marks that category, and passes the position and category to the hosting EditMenuActivity
 * or EstablishmentMenuActivity through setNewTab. In edit mode the first and last tabs get fixed
 * icons. selectTab sets the flags from code, and the highlight appears when tabs are next bound.
 */
package com.tormetra.foodstar.Adapters;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.ViewHolder.ViewHolderItemTabEditMenu;
import com.tormetra.foodstar.Model.CategoriaMenuModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.ImageLoaderAS;
import com.tormetra.foodstar.ViewController.Activities.EditMenuActivity;
import com.tormetra.foodstar.ViewController.Activities.EstablishmentMenuActivity;

import java.util.ArrayList;

public class MenuCategoryAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<CategoriaMenuModel> categoriaList;
    private boolean isEdit;
    RecyclerView recyclerView;

    public MenuCategoryAdapter(Context context, ArrayList<CategoriaMenuModel> categoriaList, boolean isEdit) {
        super();
        this.context = context;
        this.categoriaList = categoriaList;
        this.isEdit = isEdit;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Keeps a reference to the RecyclerView this adapter is attached to.
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_tab_menu, parent, false);
        ViewHolderItemTabEditMenu viewHolder = new ViewHolderItemTabEditMenu(view);

        viewHolder.tabContainer = (LinearLayout) view.findViewById(R.id.tabContainer);
        viewHolder.tabIcon = (ImageView) view.findViewById(R.id.tabIcon);
        viewHolder.tabName = (TextView) view.findViewById(R.id.tabName);
        viewHolder.tabUnderline = view.findViewById(R.id.tabUnderline);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
        final CategoriaMenuModel categoria = categoriaList.get(position);
        ViewHolderItemTabEditMenu viewHolder = (ViewHolderItemTabEditMenu) vh;

        // The tab width is worked out from the full display width on every bind.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width;
        // Example on a 1080 px wide display: 8 categories give 1080 / 5.5 = 196 px per tab, and 4
        // categories give 1080 / 4 = 270 px each. Binding only happens for existing positions, so
        // the list size here is at least 1. The second branch divides two ints before the cast.
        if (categoriaList.size() > 5) {
            width = (int)(size.x / 5.5);
        } else {
            width = (int)(size.x / categoriaList.size());
        }

        ViewGroup.LayoutParams params = viewHolder.tabContainer.getLayoutParams();
        params.width = width;
        viewHolder.tabContainer.setLayoutParams(params);

        viewHolder.tabName.setText(categoria.getTitulo());

        // The title, underline and icon tint all follow the model's selected flag, so recycled
        // holders are always reset to the current state.
        if (categoria.isSelected()) {
            viewHolder.tabName.setTextColor(context.getResources().getColor(R.color.redCell));
            viewHolder.tabUnderline.setVisibility(View.VISIBLE);
            viewHolder.tabIcon.setColorFilter(context.getResources().getColor(R.color.redCell));
        } else {
            viewHolder.tabName.setTextColor(context.getResources().getColor(R.color.grayHint));
            viewHolder.tabUnderline.setVisibility(View.GONE);
            viewHolder.tabIcon.setColorFilter(context.getResources().getColor(R.color.grayHint));
        }

        if (isEdit) {
            // With a single category, position 0 is also the last one, and the first branch wins.
            if (position == 0) {
                viewHolder.tabIcon.setImageResource(R.drawable.ic_free_post);
            } else if (position == categoriaList.size()-1) {
               viewHolder.tabIcon.setImageResource(R.drawable.inativos);
            } else {
                if (categoria.getIcone() != null) {
                    ImageLoaderAS.getInstance(context).displayImage(categoria.getIcone().getMediumResUrl(), viewHolder.tabIcon);
                } else {
                    ImageLoaderAS.getInstance(context).displayImage(null, viewHolder.tabIcon);
                }
            }
        } else {
            // Outside edit mode a category's own icon takes precedence; only the first tab falls
            // back to a fixed icon when it has none.
            if (categoria.getIcone() != null) {
                ImageLoaderAS.getInstance(context).displayImage(categoria.getIcone().getMediumResUrl(), viewHolder.tabIcon);
            } else {
                if (position == 0) {
                    viewHolder.tabIcon.setImageResource(R.drawable.ic_menu_featured_active_vazado);
                } else {
                    ImageLoaderAS.getInstance(context).displayImage(null, viewHolder.tabIcon);
                }
            }
        }

        viewHolder.tabContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag before setting one keeps exactly one category selected.
                for (CategoriaMenuModel model : categoriaList) {
                    model.setSelected(false);
                }
                categoria.setSelected(true);

                // The host is matched by type. In any other context a tap only changes the flags.
                if (context instanceof EditMenuActivity) {
                    ((EditMenuActivity)context).setNewTab(position, categoria);
                }
                if (context instanceof EstablishmentMenuActivity) {
                    ((EstablishmentMenuActivity)context).setNewTab(position, categoria);
                }
            }
        });
    }

    /**
     * tab must be a valid index or get throws IndexOutOfBoundsException. The adapter is not
     * notified, so the views change only when they are rebound.
     */
    public void selectTab (int tab) {
        for (CategoriaMenuModel model : categoriaList) {
            model.setSelected(false);
        }
        categoriaList.get(tab).setSelected(true);
    }

    @Override
    public int getItemCount() {
        return categoriaList.size();
    }
}
