/*
 * Shows recommendation texts as list rows. A tip with a non-zero code is drawn in red and, when
 * tapped, opens DishesGridActivity. It passes the code, the tip text as title and a MenuItemModel
 * built from the tip's menu item.
 */
package com.tormetra.foodstar.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormetra.foodstar.Model.MenuItemModel;
import com.tormetra.foodstar.Model.RecommendationModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.ViewController.Activities.DishesGridActivity;

import java.util.ArrayList;

public class TipsAdapter extends BaseAdapter {

	private ArrayList<RecommendationModel> tips;
	private Activity activity;

	public TipsAdapter(Activity activity, ArrayList<RecommendationModel> tips) {
		this.activity = activity;
		this.tips = tips;
		
	}

	@Override
	public int getCount() {
		return tips.size();
	}

	@Override
	public Object getItem(int position) {
		return tips.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		
		// Text, color and click handling are set only when a new view is inflated; a passed
		// convertView is returned without rebinding it to this position's tip.
		if(convertView == null){
			
			final RecommendationModel tip = tips.get(position);
			view = layoutInflater.inflate(R.layout.item_tips, parent, false);
			TextView txt = (TextView) view.findViewById(R.id.tipsItemTxt);
			
			// A tip with null text keeps the layout's default text and gets no listener.
			if(tip.getRecomendacao() != null){
				txt.setText(tip.getRecomendacao());
				
				// With code 0 the tip keeps the default color and gets no click listener.
				if(tip.getCodigo() != 0){					
					txt.setTextColor(activity.getResources().getColor(R.color.redCell));
					
					txt.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							Intent it = new Intent(activity, DishesGridActivity.class);
							it.putExtra("codigoItemMenuGrid", tip.getCodigo());		
							
							it.putExtra("titulo", tip.getRecomendacao());		
							it.putExtra("item", new MenuItemModel(tip.getItemMenu()));
							
							activity.startActivity(it);		
						}
					});	
				}
			}
			
			
		} else {
			view = convertView;
		}
		
		
		
		return view;
	}

}
