/*
 * Backs a list of SearchModel rows: getView reuses a row through its ViewHolderSearch tag, writes
 * the guide's name into the platform's one-line layout and rebinds a click listener that starts
 * EstablishmentTypeActivity from the Activity held here. The list field is the same list handed to
 * ArrayAdapter, and the count and items are read from it directly.
 */
package com.tormetra.foodstar.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.ViewHolder.ViewHolderAdapter;
import com.tormetra.foodstar.Model.SearchModel;
import com.tormetra.foodstar.ViewController.Activities.EstablishmentTypeActivity;

import java.util.ArrayList;

/**
 * Lists the search guides by name. Tapping a guide opens its establishments in
 * EstablishmentTypeActivity.
 */
public class SearchAdapter extends ArrayAdapter<SearchModel> {

	private Activity activity;
	private ArrayList<SearchModel> list;

	public SearchAdapter(Activity a, ArrayList<SearchModel> list) {
		super(a.getApplicationContext(), 0, list);
		this.activity = a;
		this.list = list;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public SearchModel getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows can only be told apart by position.
		return 0;
	}

	@Override
	public View getView(int position, View root, ViewGroup parent) {
		final SearchModel model = this.getItem(position);
		ViewHolderAdapter.ViewHolderSearch viewHolder;

		// A recycled view without a ViewHolderSearch tag is inflated afresh.
		if (root != null && root.getTag() != null) {
			viewHolder = (ViewHolderAdapter.ViewHolderSearch) root.getTag();
		} else {
			// Inflation goes through the Activity, not the application context given to super.
			LayoutInflater layoutInflater = ((LayoutInflater) this.activity.getSystemService(this.activity.LAYOUT_INFLATER_SERVICE));
			root = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);

			viewHolder = new ViewHolderAdapter.ViewHolderSearch();
			viewHolder.nomeText = (TextView) root.findViewById(android.R.id.text1);

			root.setTag(viewHolder);
		}

		// Set on every call, since a recycled row still shows the text of its previous guide.
		viewHolder.nomeText.setText(model.getNome());

		// The guide's establishments travel under the keys EstablishmentTypeActivity reads:
		// "nome" for its title and "estabelecimento" for the list.
		root.setOnClickListener(new View.OnClickListener() {
			// The listener is rebound on each getView, so a recycled row opens the guide now shown
			// in it rather than the one it held before.
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, EstablishmentTypeActivity.class);
				intent.putExtra("nome", model.getNome());
				intent.putExtra("estabelecimento", model.getEstabelecimentos());
				activity.startActivity(intent);
			}
		});

		return root;
	}

}
