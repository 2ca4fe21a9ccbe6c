/*
 * Lays out a list of posts as rows of three square thumbnails under one sticky tab header, for the
 * StickyListHeaders list. getCount turns the post count into a row count, and getView maps row n
 * to posts 3n to 3n+2. It loads each post's medium-resolution image and opens PostActivity with
 * the tapped post. The header's four tabs forward taps to selectProfileTab, on the parent
 * MainProfileFragment when the fragment has a parent and otherwise on the ProfileActivity context.
 * An empty list produces a single placeholder row.
 */
package com.tormetra.foodstar.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetra.foodstar.Model.PostModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.ImageLoaderAS;
import com.tormetra.foodstar.ViewController.Activities.PostActivity;
import com.tormetra.foodstar.ViewController.Activities.ProfileActivity;
import com.tormetra.foodstar.ViewController.Fragments.Main.MainProfileFragment;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ProfileDishesGridAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private Context context;
    private ArrayList<PostModel> dishes;
    private int size;
    private Fragment fragment;

    /**
     * These are reassigned on every getHeaderView call, so they always point at the most recently
     * inflated header.
     */
    TextView tabPosted, tabTasted, tabWanted, tabFavorite;
    View underline, underlineTasted, underlineFavorite, underlineWanted;

    /**
     * When false, the labels of tabs 1 to 3 are replaced in getHeaderView, while the tab indexes
     * sent on tap stay 0 to 3.
     */
    boolean isMeuPerfil;

    public ProfileDishesGridAdapter(Context context, ArrayList<PostModel> dishes, int size, Fragment fragment, boolean isMeuPerfil) {
        this.context = context;
        this.size = size;
        this.dishes = dishes;
        this.fragment = fragment;
        this.isMeuPerfil = isMeuPerfil;
    }

    public int getCount() {
        // There is one row per three posts, rounded up. For example, 7 posts give 7 % 3 = 1, so 7
        // / 3 + 1 = 3 rows, and 6 posts give 2 rows. An empty list still counts 1 row so the
        // placeholder can show.
        int count;
        if (dishes.isEmpty()) {
            count = 1;
        } else {
            count = dishes.size() % 3 == 0 ? dishes.size() / 3 : dishes.size() / 3 + 1;
        }
        return count;
    }

    /**
     * A row stands for up to three posts, so there is no single item to return here. Clicks are
     * wired directly on the images instead.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi;

        if (dishes.isEmpty()) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_empty, parent, false);
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent drops the root's XML layout params, but the three cells
            // are sized explicitly below.
            vi = inflater.inflate(R.layout.item_3_photos, null);
            FrameLayout gridItem1 = (FrameLayout) vi.findViewById(R.id.gridItem1);
            FrameLayout gridItem2 = (FrameLayout) vi.findViewById(R.id.gridItem2);
            FrameLayout gridItem3 = (FrameLayout) vi.findViewById(R.id.gridItem3);

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point actualSize = new Point();
            display.getSize(actualSize);

            int width = actualSize.x;
            // The screen width minus 3 pixels is split into three, so a 1080-pixel-wide display
            // gives (1080 - 3) / 3 = 359 pixels per cell.
            width = (width - 3) / 3;

            // Each cell gets the same value for width and height, which makes the thumbnails
            // square.
            gridItem1.setLayoutParams(new LinearLayout.LayoutParams(width, width));
            gridItem2.setLayoutParams(new LinearLayout.LayoutParams(width, width));
            gridItem3.setLayoutParams(new LinearLayout.LayoutParams(width, width));

            ImageView photo1 = (ImageView) vi.findViewById(R.id.img1);
            ImageView photo2 = (ImageView) vi.findViewById(R.id.img2);
            ImageView photo3 = (ImageView) vi.findViewById(R.id.img3);

            // Row n covers posts 3n, 3n+1 and 3n+2, so row 2 shows posts 6, 7 and 8.
            final int position1 = position * 3;
            final int position2 = (position * 3) + 1;
            final int position3 = (position * 3) + 2;

            // The first slot always exists for any row below getCount, because 3n < size whenever
            // n < ceil(size / 3). The image is skipped when the post has no image or no medium
            // URL.
            if (dishes.get(position1).getImagem() != null && dishes.get(position1).getImagem().getMediumResUrl() != null) {
                ImageLoaderAS.getInstance(context).displayImage(dishes.get(position1).getImagem().getMediumResUrl(), photo1);
            }
            // The listener is set even without an image, so tapping an empty thumbnail still opens
            // the post. The cast requires PostModel to be Parcelable.
            photo1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PostActivity.class);
                    intent.putExtra("foto", (Parcelable) dishes.get(position1));
                    context.startActivity(intent);
                }
            });

            // The second and third slots are filled only when those posts exist. With 7 posts, row
            // 2 holds only post 6, and its other two images stay blank with no click listener.
            if (dishes.size() > position2) {
                if (dishes.get(position2).getImagem() != null && dishes.get(position2).getImagem().getMediumResUrl() != null) {
                    ImageLoaderAS.getInstance(context).displayImage(dishes.get(position2).getImagem().getMediumResUrl(), photo2);
                }

                photo2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, PostActivity.class);
                        intent.putExtra("foto", (Parcelable) dishes.get(position2));
                        context.startActivity(intent);
                    }
                });
            }

            if (dishes.size() > position3) {
                if (dishes.get(position3).getImagem() != null && dishes.get(position3).getImagem().getMediumResUrl() != null) {
                    ImageLoaderAS.getInstance(context).displayImage(dishes.get(position3).getImagem().getMediumResUrl(), photo3);
                }
                photo3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, PostActivity.class);
                        intent.putExtra("foto", (Parcelable) dishes.get(position3));
                        context.startActivity(intent);
                    }
                });
            }
        }
        return vi;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = inflater.inflate(R.layout.profile_tab, null, false);

        tabPosted = (TextView) vi.findViewById(R.id.profileTab0);
        tabTasted = (TextView) vi.findViewById(R.id.profileTab1);
        tabWanted = (TextView) vi.findViewById(R.id.profileTab2);
        tabFavorite = (TextView) vi.findViewById(R.id.profileTab3);
        underline = (View) vi.findViewById(R.id.profileUnderline);
        underlineTasted = (View) vi.findViewById(R.id.profileUnderlineTasted);
        underlineFavorite = (View) vi.findViewById(R.id.profileUnderlineFavorite);
        underlineWanted = (View) vi.findViewById(R.id.profileUnderlineWanted);

        tabPosted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the adapter's fragment is nested in MainProfileFragment, the tap goes
                // there. Otherwise the context must be a ProfileActivity, or the cast throws
                // ClassCastException.
                if (fragment.getParentFragment() != null) {
                    ((MainProfileFragment) fragment.getParentFragment()).selectProfileTab(0);
                } else {
                    ((ProfileActivity) context).selectProfileTab(0);
                }
            }
        });
        tabTasted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment.getParentFragment() != null) {
                    ((MainProfileFragment) fragment.getParentFragment()).selectProfileTab(1);
                } else {
                    ((ProfileActivity) context).selectProfileTab(1);
                }
            }
        });
        tabWanted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment.getParentFragment() != null) {
                    ((MainProfileFragment) fragment.getParentFragment()).selectProfileTab(2);
                } else {
                    ((ProfileActivity) context).selectProfileTab(2);
                }
            }
        });
        tabFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment.getParentFragment() != null) {
                    ((MainProfileFragment) fragment.getParentFragment()).selectProfileTab(3);
                } else {
                    ((ProfileActivity) context).selectProfileTab(3);
                }
            }
        });

        // Every freshly built header marks tab 0 as selected: it gets the highlight color and the
        // only visible underline, whichever tab was chosen before.
        tabPosted.setTextColor(ContextCompat.getColor(context, R.color.redCell));
        tabTasted.setTextColor(ContextCompat.getColor(context, R.color.shadowDefault));
        tabWanted.setTextColor(ContextCompat.getColor(context, R.color.shadowDefault));
        tabFavorite.setTextColor(ContextCompat.getColor(context, R.color.shadowDefault));
        underline.setVisibility(View.VISIBLE);
        underlineTasted.setVisibility(View.INVISIBLE);
        underlineWanted.setVisibility(View.INVISIBLE);
        underlineFavorite.setVisibility(View.INVISIBLE);

        // On another user's profile, tabs 1 to 3 show the quero, favoritos and recomendo strings
        // in place of their layout labels.
        if (!isMeuPerfil) {
            tabTasted.setText(R.string.quero);
            tabWanted.setText(R.string.favoritos);
            tabFavorite.setText(R.string.recomendo);
        }
        return vi;
    }

    @Override
    public long getHeaderId(int i) {
        // The constant id puts every row under one header group, so one sticky header stays pinned
        // above the whole grid.
        return 1;
    }
}
