/*
 * Lists establishments that can be booked and lets the user filter them by name before opening a
 * booking screen. onCreate asks ReservationManager for restaurants. The result arrives only
 * through broadcastReceiver, which is registered between onStart and onStop. The receiver fills
 * two lists: list is what the adapter shows, and aux is an unfiltered copy. The search field
 * rebuilds list from aux on every edit, and tapping a row starts NewBookingActivity with that
 * row's model.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.foodstar.Adapters.RestaurantBookingAdapter;
import com.tormetra.foodstar.Managers.ReservationManager;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.Utils;

import java.util.ArrayList;

public class RestaurantBookingActivity extends Activity {

	//elements
	private Activity activity;
	private Context context;
	private ImageView actionBarAction1, actionBarAction2, actionBarAction3;
	private ImageView actionBarTitleimg;
	private TextView actionBarTitletxt;
	private TextView siglaCidade;
	private ListView establishmentType;
	private ImageView loaderRestaurantBooking;
	private EditText establishmentSearch;
	private LinearLayout searchBarBooking;
	private RestaurantBookingAdapter adapter;
	/**
	 * Rows shown by the adapter, which is built over this list. All changes clear and refill it in
	 * place and then call notifyDataSetChanged; the field is never reassigned.
	 */
	private ArrayList<RestaurantModel> list = new ArrayList<>();
	/**
	 * Full copy of the last broadcast result, used as the source that every search pass filters
	 * from.
	 */
	private ArrayList<RestaurantModel> aux = new ArrayList<>();
	private ReservationManager reservationManager;

	/**
	 * Both fields point at this instance so the anonymous listeners below can reach the activity
	 * without qualifying this.
	 */
	public RestaurantBookingActivity() {
		this.activity = this;
		this.context = this;
	}

	//onCreate
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Replaces the default uncaught-exception handler for all threads with a CrashHandler that
		// is given SplashScreenActivity.
		Thread.setDefaultUncaughtExceptionHandler(
				new CrashHandler(this, SplashScreenActivity.class));
		setContentView(R.layout.activity_restaurant_booking);
		Utils.setColorStatusBar(activity, R.color.redCell);

		reservationManager = new ReservationManager(context);
		// No result is taken from this call; list and aux are filled only when broadcastReceiver
		// gets a "BROADCAST_RESTAURANTBOOKING" intent.
		reservationManager.getRestaurants();

		actionBarTitletxt = (TextView) findViewById(R.id.titleText);
		actionBarTitletxt.setText(getIntent().getStringExtra("nome"));

		actionBarTitleimg = (ImageView) findViewById(R.id.titleImg);
		actionBarTitleimg.setVisibility(View.GONE);

		actionBarAction1 = (ImageView) findViewById(R.id.action_1);
		actionBarAction1.setImageResource(R.drawable.ic_back);

		actionBarAction2 = (ImageView) findViewById(R.id.action_2);
		actionBarAction2.setVisibility(View.GONE);

		actionBarAction3 = (ImageView) findViewById(R.id.action_3);
		actionBarAction3.setVisibility(View.GONE);

		loaderRestaurantBooking = (ImageView) findViewById(R.id.loaderRestaurantBooking);

		actionBarAction1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		establishmentSearch = (EditText) findViewById(R.id.searchField);

		searchBarBooking = (LinearLayout) findViewById(R.id.searchBarBooking);
		// The whole bar is clickable, not just the field: a tap moves focus to the field and asks
		// the input method to show the keyboard.
		searchBarBooking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				establishmentSearch.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(establishmentSearch, InputMethodManager.SHOW_IMPLICIT);
			}
		});

		adapter = new RestaurantBookingAdapter(activity, list);
		establishmentType = (ListView) findViewById(R.id.establishmentsList);
		establishmentType.setAdapter(adapter);

		establishmentType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent (activity, NewBookingActivity.class);
				// The model is passed through putExtra, so RestaurantModel must be Serializable or
				// Parcelable for this to compile and reach NewBookingActivity.
				intent.putExtra("establishment", adapter.getItem(position));
				startActivity(intent);
			}
		});

		establishmentSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing here and refilling in afterTextChanged means each edit rebuilds the
				// filtered list from scratch instead of narrowing the previous result.
				list.clear();
			}

			@Override
			public void afterTextChanged(Editable s) {
				for (RestaurantModel restaurant : aux) {
					// This is a case-insensitive substring match on the name. For example, the
					// query "piz" matches "Pizza Nova" because both become "PIZ..." in upper case.
					// An empty query matches every entry in aux.
					if (restaurant.getNome().toUpperCase().contains(establishmentSearch.getText().toString().toUpperCase())) {
						list.add(restaurant);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});

    }

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and unregistered in onStop, so the list updates only while the
		// screen is visible.
		Utils.registerAppReceiver(this, broadcastReceiver, new IntentFilter("BROADCAST_RESTAURANTBOOKING"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(broadcastReceiver);
	}

	private BroadcastReceiver broadcastReceiver =  new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			list.clear();
			// The payload comes as a Serializable ArrayList under the key "lista".
			ArrayList<RestaurantModel> lista = (ArrayList<RestaurantModel>) intent.getSerializableExtra("lista");
			list.addAll(lista);
			// aux is refreshed from the new data so that later searches filter the latest result.
			aux.clear();
			aux.addAll(list);
			adapter.notifyDataSetChanged();

			// Both branches hide the loader; an empty result also shows an error toast.
			if (list.isEmpty()) {
				Toast.makeText(activity, R.string.erro_estabelecimentos_reservar, Toast.LENGTH_SHORT).show();
				loaderRestaurantBooking.setVisibility(View.GONE);
			}
			else {
				loaderRestaurantBooking.setVisibility(View.GONE);
			}
		}
	};
}
