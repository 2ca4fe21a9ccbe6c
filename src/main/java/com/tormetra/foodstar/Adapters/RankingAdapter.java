/*
 * Shows a ranking of users with position, login, points and avatar, plus a follow button on each
 * row. getView builds every row and marks it as followed when its login appears in the following
 * list. It stores that state by position in mapSeguindo, which the button's click listener then
 * reads and flips. The listener asks for confirmation before unfollowing and calls
 * ProfileManager.follow in both directions. Tapping anywhere else on a row opens ProfileActivity
 * for that row's login.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.ViewHolder.ViewHolderAdapter.ViewHolderRanking;
import com.tormetra.foodstar.Managers.ProfileManager;
import com.tormetra.foodstar.Model.RankingModel;
import com.tormetra.foodstar.Model.UserModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.DecisionListener;
import com.tormetra.foodstar.Utils.DialogUtils;
import com.tormetra.foodstar.Utils.ImageLoaderSmallAS;
import com.tormetra.foodstar.ViewController.Activities.ProfileActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class RankingAdapter extends ArrayAdapter<RankingModel> {

	private ArrayList<RankingModel> list;
	private Activity activity;

	String username;
	private ProfileManager manager;
	private ArrayList<UserModel> following;
	/**
	 * Follow state by list position, written by getView and read and flipped by the button
	 * listener; entries exist only for positions drawn while following was non-null.
	 */
	HashMap<Integer, Boolean> mapSeguindo = new HashMap<>();
	
	public RankingAdapter(Activity activity, ArrayList<RankingModel> list, ArrayList<UserModel> following, String username) {
		super(activity.getApplicationContext(), 0, list);
		this.activity = activity;
		this.list = list;
		this.following = following;
		this.username = username;
		// Built once per adapter with the activity and the viewer's username, and shared by every
		// row's button.
		manager = new ProfileManager(activity, username);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public RankingModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids can't tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final RankingModel model = list.get(position);
		
		// Rows are always inflated fresh, never recycled
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.item_ranking, null);
		
		final ViewHolderRanking viewHolder = new ViewHolderRanking();
		viewHolder.ranking = (TextView) view.findViewById(R.id.ranking);
		viewHolder.userName = (TextView) view.findViewById(R.id.userName);
		viewHolder.userPoints = (TextView) view.findViewById(R.id.userPoints);
		viewHolder.postImg = (Button) view.findViewById(R.id.postImg);
		viewHolder.profileImg = (RoundedImageView) view.findViewById(R.id.profileImg);		
		viewHolder.layout = (RelativeLayout) view.findViewById(R.id.layout);	
		viewHolder.noContentText = (TextView) view.findViewById(R.id.noContentText);	
		view.setTag(viewHolder);
	
		viewHolder.ranking.setText(model.getPosicao() + ".");
		viewHolder.userName.setText(model.getLogin());
		viewHolder.userPoints.setText(model.getPontos() + " pontos");
		
		if(model.getLowResUrl() != null){
			ImageLoaderSmallAS.getInstance(activity)
			.displayImage(
					model.getLowResUrl(),
					viewHolder.profileImg);
		} else {
			ImageLoaderSmallAS.getInstance(activity)
			.displayImage(
					null,
					viewHolder.profileImg);
		}
				
		if(following != null){
			boolean seguindo = false;
			// Linear scan without a break, so every following entry is compared; entries where
			// either login is null are skipped, and any match styles the button as following.
			for(int i=0; i< following.size(); i++){
				if(model.getLogin() != null && following.get(i).getLogin() != null)
					if(model.getLogin().equals(following.get(i).getLogin())){
						viewHolder.postImg.setBackground(activity.getResources().getDrawable(R.drawable.button_following));
						viewHolder.postImg.setText("Seguindo");
						viewHolder.postImg.setTextColor(activity.getResources().getColor(R.color.white));
						mapSeguindo.put(position, true);
						seguindo = true;
					}
			}
			// Unmatched rows are stored as false so that the click listener finds an entry for
			// this position.
			if(seguindo == false){
				mapSeguindo.put(position, false);
			}
		}
		
		// Only the first row gets the yellow name and position.
		if(position == 0){
			viewHolder.userName.setTextColor(activity.getResources().getColor(R.color.yellow));
			viewHolder.ranking.setTextColor(activity.getResources().getColor(R.color.yellow));
		}
		
		// The row at index 20 isn't drawn as a ranked entry: its normal layout is hidden and it
		// shows getFaltam instead, e.g. 15 gives "Faltam 15 pontos para você entrar no Top 20".
		if(position == 20){
			viewHolder.layout.setVisibility(View.GONE);
			viewHolder.noContentText.setVisibility(View.VISIBLE);
			viewHolder.noContentText.setText("Faltam "+ model.getFaltam() +" pontos para você entrar no Top 20");
		}
		
		viewHolder.postImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// Followed rows ask for confirmation first; on accept the button restyles to
				// "Seguir", the entry turns false, and only then is follow called. Unfollowed rows
				// call follow at once, then restyle and store true.
				if (mapSeguindo.get(position) == true){
				
					DialogUtils.showDecisionDialog(
							(Activity) activity,
							activity.getString(R.string.deixar_de_seguir_dialog),
							new DecisionListener() {

								@Override
								public void onAccept() {
									viewHolder.postImg
									.setBackground(activity
											.getResources()
											.getDrawable(
													R.drawable.button_follow));
									viewHolder.postImg.setText("Seguir");
									viewHolder.postImg.setTextColor(activity
											.getResources()
											.getColor(
													R.color.greenDefault));
									mapSeguindo.put(position, false);
									
									manager.follow(model.getLogin(), position);						
								}

								@Override
								public void onReject() {

								}
							});				
					
				} else {
					manager.follow(model.getLogin(), position);			
					viewHolder.postImg
					.setBackground(activity
							.getResources()
							.getDrawable(
									R.drawable.button_following));
					viewHolder.postImg.setText("Seguindo");
					viewHolder.postImg.setTextColor(activity
							.getResources()
							.getColor(
									R.color.white));
					mapSeguindo.put(position, true);
				}

				
			}
		});
		
		// username must be non-null here; on the viewer's own row the button is INVISIBLE, so it
		// keeps its layout space but can't be tapped.
		if(username.equals(model.getLogin())){
			viewHolder.postImg.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.postImg.setVisibility(View.VISIBLE);
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				// The profile screen receives the row's login under the "username" extra.
				Intent intent = new Intent(activity, ProfileActivity.class);
				intent.putExtra("username", model.getLogin());
				activity.startActivity(intent);
			}
		});
		
		return view;
		
	}

}
