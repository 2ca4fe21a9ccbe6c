package com.tormetra.foodstar.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormetra.foodstar.Model.BadgeModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.ImageLoaderSmallAS;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

/**
 * Adapter over a list of badges. getItem returns null and getItemId returns 0, so callers get no
 * item object or id from it.
 */
public class BadgesAdapter extends BaseAdapter {

    private ArrayList<BadgeModel> badges;
    private Activity activity;

    public BadgesAdapter(Activity activity, ArrayList<BadgeModel> badgeModels){
        this.activity = activity;
        this.badges = badgeModels;
    }

    @Override
    public int getCount() {
        return badges.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new view is inflated only when there is no convertView to reuse. Every row is
            // bound to its badge, whether inflated here or recycled.
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_badges, null);
            }

                final BadgeModel badge = badges.get(position);

                TextView name = (TextView) view.findViewById(R.id.badgeName);
                RoundedImageView imageView = (RoundedImageView) view.findViewById(R.id.badgePhoto);

                // A null name leaves the text empty, as the layout inflates it.
                if (badge.getNome() != null) {
                    name.setText(badges.get(position).getNome());
                } else {
                    name.setText("");
                }

                // The badge image loads only once the current count reaches the total. For
                // example, 3 of 5 shows the layout's placeholder, while 5 of 5 shows the image.
                if (badge.getAtual() >= badge.getTotal() && badge.getImagem() != null) {
                    ImageLoaderSmallAS.getInstance(activity).displayImage(badge.getImagem(), imageView);
                } else {
                    imageView.setImageResource(R.drawable.placeholder_badge__1x);
                }

        return view;
    }
}
