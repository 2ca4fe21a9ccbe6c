/*
 * Lists establishments with name, formatted address and avatar, reusing rows through a
 * ViewHolderEstablishmentType kept as the view tag. On every bind the avatar is cleared first. It
 * is then loaded only when the model has an avatar image and EstablishmentManager returns a URL
 * for that image's id.
 */
package com.tormetra.foodstar.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.ViewHolder.ViewHolderAdapter.ViewHolderEstablishmentType;
import com.tormetra.foodstar.Managers.EstablishmentManager;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.ImageLoaderSmallAS;
import com.tormetra.foodstar.Utils.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class RestaurantBookingAdapter extends ArrayAdapter<RestaurantModel>{

	private ArrayList<RestaurantModel> list;
	private Activity activity;
	/**
	 * Built from the application context and shared by all rows for the avatar URL check.
	 */
	private EstablishmentManager manager;

	public RestaurantBookingAdapter(Activity activity, ArrayList<RestaurantModel> list) {
		super(activity.getApplicationContext(), 0, list);
		this.activity = activity;
		this.list = list;
		manager = new EstablishmentManager(activity
				.getApplicationContext());
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public RestaurantModel getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Row ids are the establishment ids taken from the model, not positions.
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RestaurantModel model = list.get(position);		
		// ViewHolder will buffer the access to the individual fields of the row
		// layout
		ViewHolderEstablishmentType viewHolder;

		// Recycle existing view if passed as parameter
		if (convertView != null && convertView.getTag() != null) {
			// A passed view without a tag is treated as unusable and a new one is inflated, so
			// only views built here are reused.
			viewHolder = (ViewHolderEstablishmentType) convertView
					.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_establishment, null);
			viewHolder = new ViewHolderEstablishmentType();
			viewHolder.nomeText = (TextView) convertView
					.findViewById(R.id.bookingEstablishmentName);
			viewHolder.enderecoText = (TextView) convertView
					.findViewById(R.id.bookingEstablishmentAddress);
			viewHolder.photo = (RoundedImageView) convertView
					.findViewById(R.id.bookingEstablishmentProfilePhoto);
			
			convertView.setTag(viewHolder);
		}
		
		viewHolder.nomeText.setText(model.getNome());
		viewHolder.enderecoText.setText(Utils.convertEndereco(model
				.getEndereco()));
		// Clearing first means a recycled row never keeps the previous establishment's avatar when
		// this model has no avatar or no URL is found.
		ImageLoaderSmallAS.getInstance(activity).displayImage(null, viewHolder.photo);
		if(model.getImagemAvatar() != null){
			// The returned URL only decides whether to load; the URL actually displayed is rebuilt
			// from the avatar id by Utils.getUrlPhotoFromCode.
			String imageUrl = manager.getImageUrl(activity.getApplicationContext(), model.getImagemAvatar().getId());
			if(imageUrl != null){				
				String url = Utils.getUrlPhotoFromCode(activity, model.getImagemAvatar().getId());
				ImageLoaderSmallAS.getInstance(activity)
				.displayImage(
						url,
						viewHolder.photo);	
			}			
		}			
		
		return convertView;
	}
}
