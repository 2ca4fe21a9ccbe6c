/*
 * Backs a profile list of dishes with sticky headers: one shared header holds the four-tab bar,
 * and each dish row carries an establishment heading. getView binds each row through a view
 * holder. It picks the icon, the counter and the remove action from the current tab and from
 * whether the profile is the signed-in user's. Accepting the remove dialog calls PostManager for
 * that list and then drops the row through removeItem, which refreshes the list. getHeaderView
 * rebuilds the tab bar and sends taps to the parent MainProfileFragment, or else to the
 * ProfileActivity. Both methods read the tab field, which setTab changes in place, so a new value
 * shows only once the list redraws its rows and header.
 */
package com.tormetra.foodstar.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.ViewHolder.ViewHolderAdapter;
import com.tormetra.foodstar.Managers.PostManager;
import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Model.PostModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.DecisionListener;
import com.tormetra.foodstar.Utils.DialogUtils;
import com.tormetra.foodstar.Utils.ImageLoaderAS;
import com.tormetra.foodstar.ViewController.Activities.PostActivity;
import com.tormetra.foodstar.ViewController.Activities.ProfileActivity;
import com.tormetra.foodstar.ViewController.Fragments.Main.MainProfileFragment;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ProfileDishesListAdapter extends ArrayAdapter<PostModel> implements StickyListHeadersAdapter {

    /**
     * Establishment name of the row most recently bound in getView. It is set from that row's
     * dish on every bind and fills its group header text.
     */
    String nomeEstabelecimento;
    /**
     * The tab labels and underline views are overwritten each time getHeaderView inflates a new
     * header, so they point at the most recently built tab bar; nothing else in this class reads
     * them.
     */
    TextView tabFavorite;
    TextView tabPosted;
    TextView tabTasted;
    View underline;
    View underlineFavorite;
    View underlineTasted;
    View underlineWanted;
    TextView tabWanted;
    /**
     * True when the list shows the signed-in user's own profile; it decides how getView maps tab
     * to a row kind and, when false, makes getHeaderView relabel three tabs.
     */
    boolean isMeuPerfil;
    private Activity activity;
    private String username;
    private ArrayList<PostModel> dishes;
    private PostManager postManager;
    private String user;
    /**
     * Selected tab index, read by both getView and getHeaderView; setTab changes it without
     * redrawing anything.
     */
    private int tab;
    /**
     * When this fragment has a parent, header taps go to that parent cast to MainProfileFragment;
     * otherwise the activity is cast to ProfileActivity, so the adapter must be hosted in one of
     * those two or the cast throws ClassCastException.
     */
    private Fragment fragment;

    /**
     * tab is the highlighted tab. On the user's own profile, 1, 2 and 3 map to the tasted, wanted
     * and favourite rows; on someone else's, 1 and 2 map to the wanted and favourite rows. Any
     * other value leaves the icon, counter and remove listener as the layout or a recycled view
     * had them. user is the profile being shown, and username is the signed-in user read from
     * shared preferences.
     */
    public ProfileDishesListAdapter(Activity activity, ArrayList<PostModel> dishes, String user, int tab, Fragment fragment, boolean isMeuPerfil) {
        super(activity, 0, dishes);

        this.activity = activity;
        // Read once here, so a sign-in change after construction is not seen; every remove action
        // posts under this name, and it is compared with user to hide remove buttons.
        username = new UserManager(activity).getUsernameOnSharedPreferences();
        this.dishes = dishes;
        postManager = new PostManager(activity);
        this.user = user;
        this.tab = tab;
        this.fragment = fragment;
        this.isMeuPerfil = isMeuPerfil;
    }

    @Override
    public int getCount() {
        // An empty list still reports one row so getView can show the item_empty placeholder
        // instead of a blank list; with three dishes this returns 3, with none it returns 1.
        return dishes.isEmpty() ? 1 : dishes.size();
    }

    @Override
    public PostModel getItem(int position) {
        // Returns null for the lone placeholder row, so callers must check before using the item.
        return dishes.isEmpty() ? null : dishes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows carry no identity of their own across data changes.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (dishes.isEmpty()) {
            // The placeholder is inflated fresh each time and has no tag, which is why the reuse
            // check below treats a tagless convertView as unusable.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_empty, parent, false);
        } else {

            final PostModel dish = dishes.get(position);
            ViewHolderAdapter.ViewHolderProfileDishesList viewHolder;

            // A view is reused only if it carries a view holder; a new view or a recycled
            // placeholder gets the dish layout inflated, with its holder stored as the tag.
            if (convertView == null || convertView.getTag() == null) {

                convertView = LayoutInflater.from(activity).inflate(R.layout.item_profile_dish, parent, false);

                viewHolder = new ViewHolderAdapter.ViewHolderProfileDishesList();

                viewHolder.dishHeader = (LinearLayout) convertView.findViewById(R.id.dishHeader);
                viewHolder.dishHeaderText = (TextView) convertView.findViewById(R.id.dishHeaderText);
                viewHolder.dishPhoto = (ImageView) convertView.findViewById(R.id.dishPhoto);
                viewHolder.dishName = (TextView) convertView.findViewById(R.id.dishName);
                viewHolder.dishQntPhoto = (ImageView) convertView.findViewById(R.id.dishQntPhoto);
                viewHolder.dishQnt = (TextView) convertView.findViewById(R.id.dishQnt);
                viewHolder.removeDish = (TextView) convertView.findViewById(R.id.removeDish);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderAdapter.ViewHolderProfileDishesList) convertView.getTag();
            }

            // headers

            viewHolder.dishHeader.setVisibility(View.VISIBLE);
            // The header is first reset to visible because recycled views may carry a hidden one.
            // It is hidden only when this row's establishment equals the one at the previous
            // position, so consecutive dishes of one place share a header.
            String anterior = position > 0 ? dishes.get(position - 1).getMenuItemModel().getNomeEstabelecimento() : null;
            nomeEstabelecimento = dish.getMenuItemModel().getNomeEstabelecimento();
            if (nomeEstabelecimento != null && nomeEstabelecimento.equals(anterior)) {
                viewHolder.dishHeader.setVisibility(View.GONE);
            }
            viewHolder.dishHeaderText.setText(nomeEstabelecimento);

            // Setting UI with Model data

            viewHolder.dishName.setText(dish.getMenuItemModel().getTituloWTE());

            // Rows without an image or a low-res URL get the placeholder drawable, which also
            // replaces any photo left on a recycled view.
            if (dish.getImagem() != null && dish.getImagem().getLowResUrl() != null) {
                try {
                    ImageLoaderAS.getInstance(activity)
                            .displayImage(
                                    dish.getImagem().getLowResUrl(), viewHolder.dishPhoto
                            );
                } catch (OutOfMemoryError e) {
                    // If loading the image runs out of memory, the row falls back to the
                    // placeholder drawable instead of letting the error escape getView.
                    viewHolder.dishPhoto.setImageResource(R.drawable.placeholder_no_photos_clean_1);
                }

            } else {
                viewHolder.dishPhoto.setImageResource(R.drawable.placeholder_no_photos_clean_1);
            }

            // Icon, counter and listener are set again on every bind because the row views are
            // recycled. Someone else's tab bar has no "Já provei", so there the row kind is the
            // tab's index plus one.
            switch (isMeuPerfil ? tab : tab + 1) {
                // Tasted rows, reached only on the user's own profile with tab 1. The icon shows
                // the flag on the menu item, and the counter shows its total. On someone else's
                // profile, tab 2 maps to 3 below and tab 3 maps to 4, which matches no case.
                case 1:
                    if (dish.getMenuItemModel().isJaProvei()) {
                        viewHolder.dishQntPhoto.setImageResource(R.drawable.japrovei_on);
                    } else {
                        viewHolder.dishQntPhoto.setImageResource(R.drawable.japrovei_off);
                    }

                    viewHolder.dishQnt.setText(Integer.toString(dish.getMenuItemModel().getTotalJaProvei()));

                    viewHolder.removeDish.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            DialogUtils.showDecisionDialog((Activity) activity, activity.getString(R.string.excluir), new DecisionListener() {
                                @Override
                                public void onAccept() {
                                    // The PostManager call comes first, then the row is removed by
                                    // the position captured at bind time; removeItem refreshes the
                                    // list, so rows are rebound and later taps use current
                                    // positions.
                                    postManager.postJaProvei(username, dish);
                                    removeItem(position);
                                }

                                @Override
                                public void onReject() {
                                }
                            });
                        }
                    });
                    break;
                case 2:
                    if (dish.getMenuItemModel().isQuero()) {
                        viewHolder.dishQntPhoto.setImageResource(R.drawable.quero_on);
                    } else {
                        viewHolder.dishQntPhoto.setImageResource(R.drawable.quero_off);
                    }
                    // When the profile belongs to someone else the remove button is hidden; with a
                    // null user the check is skipped and the button keeps whatever visibility it
                    // had.
                    if (user != null && !user.equals(username)) {
                        viewHolder.removeDish.setVisibility(View.GONE);
                    }
                    viewHolder.dishQnt.setText(Integer.toString(dish.getMenuItemModel().getTotalQuero()));

                    viewHolder.removeDish.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            DialogUtils.showDecisionDialog((Activity) activity, "Tem certeza?", new DecisionListener() {
                                @Override
                                public void onAccept() {
                                    postManager.postQuero(username, dish);
                                    removeItem(position);
                                }

                                @Override
                                public void onReject() {
                                }
                            });
                        }
                    });
                    break;
                case 3:
                    if (dish.getMenuItemModel().isFavorito()) {
                        viewHolder.dishQntPhoto.setImageResource(R.drawable.favorito_on);
                    } else {
                        viewHolder.dishQntPhoto.setImageResource(R.drawable.favorito_off);
                    }
                    if (user != null && !user.equals(username)) {
                        viewHolder.removeDish.setVisibility(View.GONE);
                    }
                    viewHolder.dishQnt.setText(Integer.toString(dish.getMenuItemModel().getTotalFavorito()));

                    viewHolder.removeDish.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            DialogUtils.showDecisionDialog((Activity) activity, "Tem certeza?", new DecisionListener() {
                                @Override
                                public void onAccept() {
                                    postManager.postFavorito(username, dish);
                                    removeItem(position);
                                }

                                @Override
                                public void onReject() {
                                }
                            });
                        }
                    });
                    break;
            }

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, PostActivity.class);
                    // A codigoItemMenu of 0 is taken as unset, and the menu item's own code is
                    // sent instead: codigoItemMenu 0 with menu code 57 sends 57, while
                    // codigoItemMenu 12 sends 12.
                    intent.putExtra("codigoItemMenu",
                            dish.getCodigoItemMenu() == 0 ? dish.getMenuItemModel().getCodigo() : dish.getCodigoItemMenu()
                    );
                    activity.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    /**
     * Removes from the same list the adapter was built with, then notifies; removing the last dish
     * makes getCount return 1, so the empty placeholder appears. position must still be a valid
     * index or remove throws.
     */
    private void removeItem(int position) {
        dishes.remove(position);
        this.notifyDataSetChanged();
    }

    /**
     * Inflates a new tab bar on each call, ignoring any view passed in for reuse, and wires each
     * of the four tabs to selectProfileTab with its index, 0 to 3.
     */
    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.profile_tab, null, false);
        tabPosted = (TextView) view.findViewById(R.id.profileTab0);
        tabTasted = (TextView) view.findViewById(R.id.profileTab1);
        tabWanted = (TextView) view.findViewById(R.id.profileTab2);
        tabFavorite = (TextView) view.findViewById(R.id.profileTab3);
        underline = view.findViewById(R.id.profileUnderline);
        underlineTasted = view.findViewById(R.id.profileUnderlineTasted);
        underlineFavorite = view.findViewById(R.id.profileUnderlineFavorite);
        underlineWanted = view.findViewById(R.id.profileUnderlineWanted);

        tabPosted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment.getParentFragment() != null) {
                    ((MainProfileFragment) fragment.getParentFragment()).selectProfileTab(0);
                } else {
                    ((ProfileActivity) activity).selectProfileTab(0);
                }
            }
        });
        tabTasted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment.getParentFragment() != null) {
                    ((MainProfileFragment) fragment.getParentFragment()).selectProfileTab(1);
                } else {
                    ((ProfileActivity) activity).selectProfileTab(1);
                }
            }
        });
        tabWanted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment.getParentFragment() != null) {
                    ((MainProfileFragment) fragment.getParentFragment()).selectProfileTab(2);
                } else {
                    ((ProfileActivity) activity).selectProfileTab(2);
                }
            }
        });
        tabFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment.getParentFragment() != null) {
                    ((MainProfileFragment) fragment.getParentFragment()).selectProfileTab(3);
                } else {
                    ((ProfileActivity) activity).selectProfileTab(3);
                }
            }
        });

        // Tab 0 keeps the layout's own colours and underline, and so does any value above 3. Tabs
        // 1, 2 and 3 paint the chosen tab redCell and the rest shadowDefault, and show only the
        // chosen tab's underline.
        switch (tab) {
            case 0:
                break;
            case 1:
                tabPosted.setTextColor(ContextCompat.getColor(getContext(), R.color.shadowDefault));
                tabTasted.setTextColor(ContextCompat.getColor(getContext(), R.color.redCell));
                tabWanted.setTextColor(ContextCompat.getColor(getContext(), R.color.shadowDefault));
                tabFavorite.setTextColor(ContextCompat.getColor(getContext(), R.color.shadowDefault));
                underline.setVisibility(View.INVISIBLE);
                underlineTasted.setVisibility(View.VISIBLE);
                underlineWanted.setVisibility(View.INVISIBLE);
                underlineFavorite.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tabPosted.setTextColor(ContextCompat.getColor(getContext(), R.color.shadowDefault));
                tabTasted.setTextColor(ContextCompat.getColor(getContext(), R.color.shadowDefault));
                tabWanted.setTextColor(ContextCompat.getColor(getContext(), R.color.redCell));
                tabFavorite.setTextColor(ContextCompat.getColor(getContext(), R.color.shadowDefault));
                underline.setVisibility(View.INVISIBLE);
                underlineTasted.setVisibility(View.INVISIBLE);
                underlineWanted.setVisibility(View.VISIBLE);
                underlineFavorite.setVisibility(View.INVISIBLE);
                break;
            case 3:
                tabPosted.setTextColor(ContextCompat.getColor(getContext(), R.color.shadowDefault));
                tabTasted.setTextColor(ContextCompat.getColor(getContext(), R.color.shadowDefault));
                tabWanted.setTextColor(ContextCompat.getColor(getContext(), R.color.shadowDefault));
                tabFavorite.setTextColor(ContextCompat.getColor(getContext(), R.color.redCell));
                underline.setVisibility(View.INVISIBLE);
                underlineTasted.setVisibility(View.INVISIBLE);
                underlineWanted.setVisibility(View.INVISIBLE);
                underlineFavorite.setVisibility(View.VISIBLE);
                break;
        }

        // Only the labels change, not the indexes. On someone else's profile, tab 1 now reads as
        // wanted and tab 2 as favourites, matching the rows that the shifted switch in getView
        // binds for them.
        if (!isMeuPerfil) {
            tabTasted.setText(R.string.quero);
            tabWanted.setText(R.string.favoritos);
            tabFavorite.setText(R.string.recomendo);
        }

        return view;
    }

    /**
     * Every row shares header id 1, so the whole list has a single sticky header, the tab bar; the
     * per-establishment headings are drawn inside the rows instead.
     */
    @Override
    public long getHeaderId(int i) {
        return 1;
    }
}
