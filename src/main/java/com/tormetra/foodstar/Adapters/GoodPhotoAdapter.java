/*
 * Shows a list of users with avatar, login, full name and a follow button, and opens the tapped
 * user's profile. The button's state comes from matching logins against the following list, and
 * each row's shown state is stored by position in mapSeguindo. Button clicks read that map:
 * unfollowing asks for confirmation first, following happens at once. Both paths update the
 * button, the map and the following list through setFollowing, and call SearchManager.follow.
 * setSeguindoFalse flips a position from outside and then redraws the list.
 */
package com.tormetra.foodstar.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.ViewHolder.ViewHolderAdapter;
import com.tormetra.foodstar.Managers.FeedManager;
import com.tormetra.foodstar.Managers.SearchManager;
import com.tormetra.foodstar.Model.UserModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.DecisionListener;
import com.tormetra.foodstar.Utils.DialogUtils;
import com.tormetra.foodstar.Utils.ImageLoaderSmallAS;
import com.tormetra.foodstar.ViewController.Activities.ProfileActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class GoodPhotoAdapter extends ArrayAdapter<UserModel>{

	Context context;
	private Activity activity;
	private ArrayList<UserModel> title;
	private ArrayList<UserModel> following;
	Boolean show_separator = true;
	/**
	 * Position to shown follow state. It is filled only in getView and only when a following list
	 * was given, and the button click depends on this entry.
	 */
	HashMap<Integer,Boolean> mapSeguindo = new HashMap<>();
	private FeedManager feedManager;
	private SearchManager manager;
	/**
	 * The current user's login; the row with the same login hides its follow button.
	 */
	String login;


	public GoodPhotoAdapter(Activity a, ArrayList<UserModel> title, String login, ArrayList<UserModel> following, Boolean show_separator) {
		super(a, 0,title);
		this.login = login;
		activity = a;
		this.title = title;
		this.following = following;
		this.show_separator = show_separator;
		manager = new SearchManager(a.getApplicationContext());
	}
	@Override
	public int getCount() {
		return this.title.size();
	}

	@Override
	public UserModel getItem(int position) {
		return this.title.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View root, ViewGroup parent) {
		final UserModel model = (UserModel) this.getItem(position);
        ViewHolderAdapter.ViewHolderProfileCell viewHolder;

		if (root!=null&&root.getTag()!= null) {
            viewHolder = (ViewHolderAdapter.ViewHolderProfileCell)root.getTag();
        }else{
            LayoutInflater inflater = ((LayoutInflater) this.activity.getSystemService(this.activity.LAYOUT_INFLATER_SERVICE));
            root = inflater.inflate(R.layout.item_good_photo, null);

            viewHolder = new ViewHolderAdapter.ViewHolderProfileCell();
			viewHolder.photo =  (RoundedImageView) root.findViewById(R.id.goodPhotoProfileImg);
            viewHolder.loginText =  (TextView) root.findViewById(R.id.goodPhotoUsername);
            viewHolder.nomeText =  (TextView) root.findViewById(R.id.goodPhotoName);
            viewHolder.seguir =  (Button) root.findViewById(R.id.goodPhotoPostImg);
			viewHolder.goodphoto_separator = root.findViewById(R.id.goodphoto_separator);

            root.setTag(viewHolder);
        }

		viewHolder.loginText.setText(model.getLogin());
		viewHolder.nomeText.setText(model.getNome() + " " + model.getSobrenome());

		if(model.getAvatar()!=null) {
			ImageLoaderSmallAS.getInstance(activity).displayImage(model.getAvatar().getMediumResUrl(),viewHolder.photo);
		} else {
			ImageLoaderSmallAS.getInstance(activity).displayImage(null,viewHolder.photo);
		}

		// Checks every entry of the following list, so a login listed twice still gives one
		// following state. With a null list the button keeps its layout or recycled style and no
		// map entry is written.
		if(this.following!=null) {
			boolean seguindo = false;
			for(int i=0;i<this.following.size();i++) {
				if(model.getLogin().equals(this.following.get(i).getLogin())) {
					viewHolder.seguir.setBackground(activity.getResources().getDrawable(R.drawable.button_following));
					viewHolder.seguir.setText("Seguindo");
					viewHolder.seguir.setTextColor(activity.getResources().getColor(R.color.white));
					mapSeguindo.put(position, true);
					seguindo = true;
				}
			}
			if(!seguindo) {
				viewHolder.seguir.setBackground(activity.getResources().getDrawable(R.drawable.button_follow));
				viewHolder.seguir.setText("Seguir");
				viewHolder.seguir.setTextColor(activity.getResources().getColor(R.color.greenDefault));
				mapSeguindo.put(position, false);
			}
		}
		// Only a false flag hides the separator; a true flag leaves the view as it already is.
		if(!this.show_separator) {
			if(this.show_separator!=null)
				viewHolder.goodphoto_separator.setVisibility(View.GONE);
		}

        // Final copy of the holder so the click listener can restyle this row's button.
        final ViewHolderAdapter.ViewHolderProfileCell cell = viewHolder;
        
		viewHolder.seguir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The shown state decides the action. Following shows a confirm dialog, and only
				// onAccept restyles the button, updates the map and list, and calls follow. Not
				// following calls follow right away and updates the state.
				if(mapSeguindo.get(position)) {
					DialogUtils.showDecisionDialog((Activity)activity, activity.getString(R.string.deixar_de_seguir_dialog), new DecisionListener() {

						@Override
						public void onReject() {

						}
						@Override
						public void onAccept() {
							cell.seguir.setBackground(activity.getResources().getDrawable(R.drawable.button_follow));
							cell.seguir.setText("Seguir");
							cell.seguir.setTextColor(activity.getResources().getColor(R.color.greenDefault));
							mapSeguindo.put(position, false);
							setFollowing(model, false);
							// The same follow call with login and position is made for both
							// following and unfollowing.
							manager.follow(model.getLogin(), position);
						}
					});
				} else {
					manager.follow(model.getLogin(), position);
					cell.seguir.setBackground(activity.getResources().getDrawable(R.drawable.button_following));
					cell.seguir.setText("Seguindo");
					cell.seguir.setTextColor(activity.getResources().getColor(R.color.white));
					mapSeguindo.put(position, true);
					setFollowing(model, true);
				}
			}
		});
		// INVISIBLE rather than GONE keeps the button's space, so the own row lines up with the
		// others.
		if(login.equals(model.getLogin())) {
			viewHolder.seguir.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.seguir.setVisibility(View.VISIBLE);
		}

		// The whole row opens ProfileActivity with the user model as the "user" extra.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity,ProfileActivity.class);
				i.putExtra("user", model);
				activity.startActivity(i);
			}
		});
		return root;


	}
	/**
	 * Builds a row for this position and flips its button text and style. mapSeguindo follows the
	 * new state: "Seguir" becomes following, anything else becomes not following. The built row is
	 * not the one on screen, so the shown rows are then drawn again from the following list.
	 */
	public void setSeguindoFalse(int position) {
		// With null root and parent a new row is inflated, so its text reflects the following list
		// as it was before this flip.
		Button seguir = (Button)getView(position, null, null).findViewById(R.id.goodPhotoPostImg);
		if(seguir.getText().toString().equals("Seguir")) {
			seguir.setBackground(activity.getResources().getDrawable(R.drawable.button_following));
			seguir.setText("Seguindo");
			seguir.setTextColor(activity.getResources().getColor(R.color.white));
			mapSeguindo.put(position, true);
			setFollowing(getItem(position), true);
		} else {
			seguir.setBackground(activity.getResources().getDrawable(R.drawable.button_follow));
			seguir.setText("Seguir");
			seguir.setTextColor(activity.getResources().getColor(R.color.greenDefault));
			mapSeguindo.put(position, false);
			setFollowing(getItem(position), false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Does nothing without a following list. Otherwise it removes every entry with the model's
	 * login, walking backward so removals do not shift entries not yet checked, then appends the
	 * model once when following. For example, [a, b, a] with a set to following becomes [b, a].
	 */
	private void setFollowing(UserModel model, boolean seguindo) {
		if(this.following==null) return;
		for(int i=this.following.size()-1;i>=0;i--) {
			if(model.getLogin().equals(this.following.get(i).getLogin())) this.following.remove(i);
		}
		if(seguindo) this.following.add(model);
	}
}
