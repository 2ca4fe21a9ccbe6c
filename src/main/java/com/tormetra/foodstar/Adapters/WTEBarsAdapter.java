/*
 * Feeds a sticky-header list of establishments grouped by category. getView draws section entries
 * as a header layout with its content hidden. It draws all other entries as a restaurant row with
 * ranked name, address, icon strip, avatar and up to three most-liked photos, which opens
 * EstablishmentMenuActivity on tap. getHeaderView and getHeaderId cast each entry to
 * RestaurantModel and use its category list as header text and, through hashCode, as the grouping
 * key. The model field is reassigned at the start of each of these methods, so its value holds
 * only within the call that set it.
 */
package com.tormetra.foodstar.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.ViewHolder.ViewHolderAdapter.ViewHolderWhatToEatHeader;
import com.tormetra.foodstar.Adapters.ViewHolder.ViewHolderAdapter.ViewHolderWhereToEat;
import com.tormetra.foodstar.Model.ImageModel;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.Model.WhatToEatSection;
import com.tormetra.foodstar.Model.WhereToEatModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.ImageLoaderAS;
import com.tormetra.foodstar.Utils.ImageLoaderSmallAS;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.ViewController.Activities.EstablishmentMenuActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class WTEBarsAdapter extends ArrayAdapter<WhatToEatSection> implements
		StickyListHeadersAdapter {

	/**
	 * Scratch reference to the current entry, overwritten by getView, getHeaderView and
	 * getHeaderId before each use.
	 */
	private WhatToEatSection model;
	private Context context;
	private ArrayList<WhatToEatSection> listWTEBars;
	String TAG = "WTEBarsAdapter, ImageLoader";

	/**
	 * Rebuilt from scratch for each restaurant row in getView.
	 */
	SpannableStringBuilder strBuilder = null;
	TextView WTEText;

	public WTEBarsAdapter(Context context,
			ArrayList<WhatToEatSection> listWTEBars) {
		super(context, 0, listWTEBars);

		this.context = context;
		this.listWTEBars = listWTEBars;

	}

	@Override
	public int getCount() {
		return listWTEBars.size();
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever entries are inserted or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		model = listWTEBars.get(position);
		boolean isHeader = listWTEBars.get(position).getSection();

		// Section entries are always inflated anew as a header layout whose content block is
		// hidden; no tag is set on them.
		if (isHeader) {

			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_wte_header, parent,
					false);
			convertView.findViewById(R.id.WTEHeaderLinearLayout).setVisibility(
					View.GONE);

		} else {
			
			final ViewHolderWhereToEat viewHolder;

			// Requiring a tag keeps those untagged header views from being reused as restaurant
			// rows.
			if (convertView != null && convertView.getTag() != null) {
				viewHolder = (ViewHolderWhereToEat) convertView.getTag();

			} else {
				LayoutInflater inflater = (LayoutInflater) this.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_where_to_eat,
						parent, false);
				viewHolder = new ViewHolderWhereToEat();
				viewHolder.nomeText = (TextView) convertView
						.findViewById(R.id.WTEEstablishmentName);
				viewHolder.enderecoText = (TextView) convertView
						.findViewById(R.id.WTEEstablishmentAddress);
				viewHolder.photo1 = (ImageView) convertView
						.findViewById(R.id.WTEEstablishmentPhoto1);
				viewHolder.photo2 = (ImageView) convertView
						.findViewById(R.id.WTEEstablishmentPhoto2);
				viewHolder.photo3 = (ImageView) convertView
						.findViewById(R.id.WTEEstablishmentPhoto3);
				viewHolder.icones = (LinearLayout) convertView
						.findViewById(R.id.WTEEstablishmentIcons);
				viewHolder.profileRoundedImage = (RoundedImageView) convertView
						.findViewById(R.id.WTEEstablishmentProfilePhoto);
				viewHolder.separator = convertView.findViewById(R.id.WTEEstablishmentSeparator);

				convertView.setTag(viewHolder);
			}

			// Resetting to the loading placeholder keeps a recycled row from showing the previous
			// avatar while the new one loads.
			viewHolder.profileRoundedImage.setImageDrawable(ContextCompat
					.getDrawable(this.context, R.drawable.loading_picture));

			// Non-section entries must be RestaurantModel instances, or this cast throws.
			final RestaurantModel restaurantModel = (RestaurantModel) model;
			OnClickListener onClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(
							WTEBarsAdapter.this.context,
							EstablishmentMenuActivity.class);
					it.putExtra("establishment", restaurantModel);
					context.startActivity(it);

				}
			};

			strBuilder = new SpannableStringBuilder();
			int lenghtPosicaoNaLista = 0;

			// Hidden ranking spreads to the neighbouring rows
			if (model.isHideRanking()) {
				
				// Neighbours are flagged in the shared list, so the change shows only when those
				// rows are bound again; the bounds checks skip the missing neighbour at the first
				// and last positions.
				if (position + 1 < listWTEBars.size()) {
					(listWTEBars.get(position + 1)).setHideRanking(true);
				}
				
				if (position - 1 >= 0) {
					(listWTEBars.get(position - 1)).setHideRanking(true);
				}
				
			} else {
				strBuilder.append(restaurantModel.getPosicaoNaLista() + ". ");
				// For list position 3 the prefix is "3. ", so the length is 3 and those three
				// characters are later spanned black; a hidden ranking leaves it 0 and no span is
				// set.
				lenghtPosicaoNaLista = strBuilder.length();
			}

			strBuilder.append(restaurantModel.getNome() + "  ");

			int iconesSize = restaurantModel.getIconesAndroid().size();
			// Old icons are removed first because a recycled row still holds the image views added
			// for its previous restaurant.
			viewHolder.icones.removeAllViews();

			for (int k = 0; k < iconesSize; k++) {

				ImageModel imageModel = restaurantModel.getIconesAndroid().get(
						k);
				ImageView imageView = new ImageView(this.context);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(layoutParams);
				ImageLoaderAS.getInstance(this.context).displayImage(
						imageModel.getHighResUrl(), imageView);

				viewHolder.icones.addView(imageView);
			}

			if(lenghtPosicaoNaLista > 0){				  
				strBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
						lenghtPosicaoNaLista, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			viewHolder.nomeText.setText(strBuilder);
			viewHolder.enderecoText
					.setText(Utils.convertEndereco(restaurantModel.getEndereco()));

			// The avatar URL is the environment base from Utils.getEnvironment joined with the
			// medium-res path, while icon and liked-photo URLs are used as given.
			String envUrl = Utils.getEnvironment(context);

			ImageModel imageModel = restaurantModel.getImagemAvatar();

			ImageLoaderSmallAS.getInstance(this.context).displayImage(
					envUrl + imageModel.getMediumResUrl(),
					viewHolder.profileRoundedImage);

			int itensMenuSize = restaurantModel
					.getImagensComMaisLike().size();
			// Photo slots fill in order: with two liked images photo1 and photo2 load them and
			// photo3 is cleared; with none, all three are cleared, some of them more than once by
			// the later checks.
			if (itensMenuSize > 0) {

				ImageModel imageModel1 = restaurantModel
						.getImagensComMaisLike().get(0);
				ImageLoaderAS.getInstance(this.context).displayImage(
						imageModel1.getMediumResUrl(), viewHolder.photo1);

			} else {
				ImageLoaderAS.getInstance(this.context).displayImage(null,
						viewHolder.photo1);
				ImageLoaderAS.getInstance(this.context).displayImage(null,
						viewHolder.photo2);
				ImageLoaderAS.getInstance(this.context).displayImage(null,
						viewHolder.photo3);
			}

			if (itensMenuSize > 1) {

				ImageModel imageModel1 = restaurantModel
						.getImagensComMaisLike().get(1);
				ImageLoaderAS.getInstance(this.context).displayImage(
						imageModel1.getMediumResUrl(), viewHolder.photo2);

			} else {

				ImageLoaderAS.getInstance(this.context).displayImage(null,
						viewHolder.photo2);
				ImageLoaderAS.getInstance(this.context).displayImage(null,
						viewHolder.photo3);
			}

			if (itensMenuSize > 2) {

				ImageModel imageModel1 = restaurantModel
						.getImagensComMaisLike().get(2);
				ImageLoaderAS.getInstance(this.context).displayImage(
						imageModel1.getMediumResUrl(), viewHolder.photo3);

			} else {
				ImageLoaderAS.getInstance(this.context).displayImage(null,
						viewHolder.photo3);
			}

			try {	
				// At position 0, get(-1) throws IndexOutOfBoundsException, which is caught below,
				// so the first row keeps its separator; otherwise a preceding section named with
				// the literal text "null" hides this row's separator.
				if (listWTEBars.get(position - 1).getSection()) {
		
						// A section entry preceding a row must be a WhereToEatModel, or this cast
						// throws.
						WhereToEatModel eatModel = (WhereToEatModel) listWTEBars.get(position - 1);
						if(eatModel.getNome().equalsIgnoreCase("null")){
							viewHolder.separator.setVisibility(View.INVISIBLE);
						}					
					
				}	
				
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

			// The listener captures this bind's restaurantModel, so it is replaced on every bind
			// of a recycled row.
			convertView.setOnClickListener(onClickListener);

		}

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		ViewHolderWhatToEatHeader holder;

		// Recycled header views already carry a ViewHolderWhatToEatHeader tag, so only a null
		// convertView is inflated.
		if (convertView == null) {
			holder = new ViewHolderWhatToEatHeader();
			convertView = ((LayoutInflater) (this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)))
					.inflate(R.layout.item_wte_header, parent, false);

			holder.WTEHeaderLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.WTEHeaderLinearLayout);
			holder.item_wte_header_separator = convertView
					.findViewById(R.id.item_wte_header_separator);
			holder.WTEHeader = (TextView) convertView
					.findViewById(R.id.WTEHeader);
			holder.header_separator = convertView
					.findViewById(R.id.header_separator);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolderWhatToEatHeader) convertView.getTag();
		}

		model = listWTEBars.get(position);
		final RestaurantModel restaurantModel = (RestaurantModel) model;
		holder.WTEHeader.setVisibility(View.VISIBLE);
		try {
			// Any exception from reading or setting the category list is printed, and the header
			// keeps whatever text it had.
			holder.WTEHeader.setText(restaurantModel.getCategoriaList());
		} catch (Exception e) {
			e.printStackTrace();
		}

		holder.header_separator.setVisibility(View.VISIBLE);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {				
		model = listWTEBars.get(position);
		final RestaurantModel restaurantModel = (RestaurantModel) model;
		// The header id is derived from the whole category list, so consecutive rows share one
		// sticky header only when their categories are equal.
		return restaurantModel.getCategoriaList().hashCode();
	}

}
