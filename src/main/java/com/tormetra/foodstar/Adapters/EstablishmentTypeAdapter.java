/*
 * Lists establishments with name, converted address and avatar, reusing rows through a tagged view
 * holder. By default each name is prefixed with its 1-based position, with the number span colored
 * black. The three-argument constructor can turn that numbering off. Avatar URLs are built from
 * the avatar id through Utils.getUrlPhotoFromCode and loaded with the small image loader.
 */
package com.tormetra.foodstar.Adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.ViewHolder.ViewHolderAdapter;
import com.tormetra.foodstar.Managers.EstablishmentManager;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.ImageLoaderSmallAS;
import com.tormetra.foodstar.Utils.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class EstablishmentTypeAdapter extends ArrayAdapter<RestaurantModel> {

	private Activity activity;
	private ArrayList<RestaurantModel> list;
	private EstablishmentManager manager;
	/**
	 * True unless the three-argument constructor is given false.
	 */
	Boolean showNumber = true;
	/**
	 * Reused as a field but replaced with a new builder on every numbered bind, so nothing carries
	 * over between rows.
	 */
	SpannableStringBuilder strBuilder = null;

	public EstablishmentTypeAdapter(Activity a, ArrayList<RestaurantModel> list) {
		super(a.getApplicationContext(), 0,list);
		this.activity = a;
		this.list = list;
		manager = new EstablishmentManager(a.getApplicationContext());
	}
	public EstablishmentTypeAdapter(Activity a, ArrayList<RestaurantModel> list, Boolean numberMe) {
		super(a.getApplicationContext(), 0,list);
		this.activity = a;
		this.list = list;
		manager = new EstablishmentManager(a.getApplicationContext());
		showNumber = numberMe;
	}
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public RestaurantModel getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View root, ViewGroup parent) {
		RestaurantModel model = this.getItem(position);
		ViewHolderAdapter.ViewHolderEstablishmentType viewHolder;

		if (root != null && root.getTag() != null) {
			viewHolder = (ViewHolderAdapter.ViewHolderEstablishmentType)root.getTag();
		}else{
			LayoutInflater layoutInflater = ((LayoutInflater) this.activity.getSystemService(this.activity.LAYOUT_INFLATER_SERVICE));
			// Inflated with a null parent, so the layout's root layout params are not applied.
			root = layoutInflater.inflate(R.layout.item_establishment, null);

			viewHolder = new ViewHolderAdapter.ViewHolderEstablishmentType();
			viewHolder.nomeText = (TextView) root.findViewById(R.id.bookingEstablishmentName);
			viewHolder.enderecoText = (TextView) root.findViewById(R.id.bookingEstablishmentAddress);
			viewHolder.photo = (RoundedImageView) root.findViewById(R.id.bookingEstablishmentProfilePhoto);

			root.setTag(viewHolder);
		}

		if(!showNumber) {
			viewHolder.nomeText.setText(model.getNome());
		}else{
			// For position 2 the text becomes "3. " colored black followed by the name and two
			// spaces; only the number part carries the span.
			strBuilder = new SpannableStringBuilder();
			strBuilder.append((position+1)+". ");
			strBuilder.setSpan(new ForegroundColorSpan(Color.BLACK),0, strBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			strBuilder.append(model.getNome()+"  ");
			viewHolder.nomeText.setText(strBuilder);
		}


		viewHolder.enderecoText.setText(Utils.convertEndereco(model.getEndereco()));
        // Stays empty when there is no avatar, and the empty string is passed to the loader for
        // that row.
        String url = "";
        if(model.getImagemAvatar()!=null) {
            url = Utils.getUrlPhotoFromCode(activity, model.getImagemAvatar().getId());
        }

		ImageLoaderSmallAS.getInstance(activity).displayImage(url,viewHolder.photo);

		return root;
	}

}
