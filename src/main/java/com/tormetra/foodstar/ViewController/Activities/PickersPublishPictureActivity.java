/*
 * Shows one step of a picker chosen by the pickerPhase extra: 0 lists cities, 1 establishment
 * types, 2 establishments of a type in a city, 3 an establishment's menu categories and 4 a
 * category's items. setupView picks the step. Phases 0, 2 and 3 request data from a manager and
 * get it later through broadcast receivers registered in onStart and removed in onStop; phases 1
 * and 4 fill the list at once. The search bar filters phases 2 to 4 by emptying the shown list and
 * refilling it from an unfiltered Aux copy.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.PickersCategoriesAdapter;
import com.tormetra.foodstar.Adapters.PickersCitiesAdapter;
import com.tormetra.foodstar.Adapters.PickersEstablishmentAdapter;
import com.tormetra.foodstar.Adapters.PickersItemAdapter;
import com.tormetra.foodstar.Adapters.PickersTipoAdapter;
import com.tormetra.foodstar.Managers.CityManager;
import com.tormetra.foodstar.Managers.PhotoUploadManager;
import com.tormetra.foodstar.Model.CategoriaComItensModel;
import com.tormetra.foodstar.Model.CityModel;
import com.tormetra.foodstar.Model.ItemMenuModel;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.Utils;
import com.google.gson.Gson;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PickersPublishPictureActivity extends AppCompatActivity {

	private Activity activity = this;

	private ListView pickerPublishPictureListView;
	private TextView activityPickersPublishTitleTxt;
	private EditText establishmentsSearchBarTextView;

	private LinearLayout searchBarPublish;

	/**
	 * Lists bound to the ListView; the search watcher empties and refills them in place.
	 */
	private ArrayList<CityModel> cityList = new ArrayList<>();
	private ArrayList<RestaurantModel> restauranteList = new ArrayList<>();
	private ArrayList<String> titlesList = new ArrayList<>();
	private ArrayList<CategoriaComItensModel> categorias = new ArrayList<>();
	private ArrayList<ItemMenuModel> itens = new ArrayList<>();

	/**
	 * Unfiltered copies the search watcher matches against; each is appended to when its data
	 * arrives.
	 */
	private ArrayList<RestaurantModel> restauranteListAux = new ArrayList<>();
	private ArrayList<CategoriaComItensModel> categoriasAux = new ArrayList<>();
	private ArrayList<ItemMenuModel> itensAux = new ArrayList<>();


	private PhotoUploadManager photoUploadManager;
	private CityManager cityManager;
	PickersCategoriesAdapter categoriesAdapter;
	PickersItemAdapter itemAdapter;
	PickersCitiesAdapter citiesAdapter;
	PickersEstablishmentAdapter establishmentAdapter;

	private ImageView publicarActionVoltarImg;
	private ImageView loaderPublishPicture;
	private Gson gson;
	
	private String establishmentType;
	private RestaurantModel establishment;
	private CategoriaComItensModel categoria;
	/**
	 * Picker step from 0 to 4; it selects both the view built in setupView and which list the
	 * search bar filters.
	 */
	private int phase;
	/**
	 * City id sent with the establishments request; 0 when the extra is absent.
	 */
	private long cidadeId;

	private BroadcastReceiver receiverGetCidadesDone = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Replaces the city list and its adapter with the broadcast's cities; the search
			// watcher has no case for phase 0, so this list is never filtered.
			cityList = new ArrayList<>();
			cityList.addAll(intent.<CityModel>getParcelableArrayListExtra("cities"));
			citiesAdapter = new PickersCitiesAdapter(activity, cityList);
			pickerPublishPictureListView.setAdapter(citiesAdapter);
		}
	};


	private BroadcastReceiver getEstablishmentsForTypeListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Getting all restaurants
			ArrayList<RestaurantModel> restauranteResponse = intent.getParcelableArrayListExtra("restaurantes");
			// restauranteList is refilled in place because it is the list handed to
			// establishmentAdapter in onCreate, which is then only notified rather than rebuilt;
			// the same entries are appended to restauranteListAux as the search source.
			restauranteList.clear();
			restauranteList.addAll(restauranteResponse);
			restauranteResponse.clear();
			restauranteListAux.addAll(restauranteList);

			if (restauranteList != null) {
				loaderPublishPicture.setVisibility(View.GONE);
			}
			establishmentAdapter.notifyDataSetChanged();
		}
	};
	
	private BroadcastReceiver getMenuForEstablishmentListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Getting all categories from the restaurant
			categorias = intent.getParcelableArrayListExtra("categorias");
			
			// Orders categories by ascending getOrdem, e.g. orders 3, 1, 2 become 1, 2, 3, before
			// the search copy and the adapter are made.
			Collections.sort(categorias, new Comparator<CategoriaComItensModel>() {
				
				@Override
				public int compare(CategoriaComItensModel lhs,
						CategoriaComItensModel rhs) {
					
					return Integer.valueOf(lhs.getOrdem()).compareTo(Integer.valueOf(rhs.getOrdem()));
				}
			});

			categoriasAux.addAll(categorias);

			if (categorias != null) {
				loaderPublishPicture.setVisibility(View.GONE);
				// Binds a new adapter over the received list, replacing establishmentAdapter from
				// onCreate; phase 3 search then edits this same list.
				categoriesAdapter = new PickersCategoriesAdapter(activity, categorias);
				pickerPublishPictureListView.setAdapter(categoriesAdapter);
			}

		}
	};
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler( this,  SplashScreenActivity.class));
		setContentView(R.layout.activity_pickers_publish_picture);
		Utils.setColorStatusBar(activity, R.color.redCell);

		pickerPublishPictureListView = (ListView) findViewById(R.id.pickerPublishPictureListView);
		activityPickersPublishTitleTxt = (TextView) findViewById(R.id.activityPickersPublishTitleTxt);
		establishmentsSearchBarTextView = (EditText) findViewById(R.id.establishmentsSearchBarTextView);
		publicarActionVoltarImg = (ImageView) findViewById(R.id.publicarActionVoltarImg);
		loaderPublishPicture = (ImageView) findViewById(R.id.loaderPublishPicture);
		searchBarPublish = (LinearLayout) findViewById(R.id.searchBarPublish);

		// Tapping anywhere on the search bar container focuses the text field and asks the input
		// method to show the keyboard.
		searchBarPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				establishmentsSearchBarTextView.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(establishmentsSearchBarTextView, InputMethodManager.SHOW_IMPLICIT);
			}
		});

		publicarActionVoltarImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// finish does not end this method, so the keyboard is still hidden afterwards.
				activity.finish();
				Utils.hideKeyboard(activity);
			}
		});
		
		photoUploadManager  = new PhotoUploadManager(activity);
		cityManager = new CityManager(activity);
		gson = new Gson();
		titlesList = new ArrayList<String>();

		// These extras must be read before setupView, which branches on phase and closes the
		// activity when the object a phase needs is missing.
		phase = getIntent().getIntExtra("pickerPhase", 0);
		establishmentType = getIntent().getStringExtra("establishmentType");
		establishment = getIntent().getParcelableExtra("establishment");
		cidadeId = getIntent().getLongExtra("cidadeId", 0l);
		categoria = getIntent().getParcelableExtra("categoria");
		
		
		// Bound before setupView so phase 2, which only notifies this adapter when restaurants
		// arrive, already has it on the ListView; other phases replace it.
		establishmentAdapter = new PickersEstablishmentAdapter(activity, restauranteList);
		pickerPublishPictureListView.setAdapter(establishmentAdapter);
		
		setupView();


		establishmentsSearchBarTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empties the shown list so afterTextChanged can refill it with matches; every
				// keystroke rebuilds the filtered view from scratch.
				switch (phase) {
				case 2:
					restauranteList.clear();
					break;
				case 3:
					categorias.clear();
					break;
				case 4:
					itens.clear();
					break;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s) {

				switch (phase) {
				case 2:
					if(restauranteList != null) {
						for(RestaurantModel restaurant : restauranteListAux ) {
							// Substring test after uppercasing and stripping accents on both
							// sides, e.g. typing "cafe" gives "CAFE", contained in "CAFÉ BRASIL"
							// reduced to "CAFE BRASIL"; an empty query matches every entry.
							if (removeaccents(restaurant.getNome().toUpperCase()).contains(removeaccents(establishmentsSearchBarTextView.getText().toString().toUpperCase()))) {
								restauranteList.add(restaurant);
							}
						}
						establishmentAdapter.notifyDataSetChanged();
					}
					break;
				case 3:
					if(categorias != null) {
						for(CategoriaComItensModel categoriasList : categoriasAux) {
							if (removeaccents(categoriasList.getTitulo().toUpperCase()).contains(removeaccents(establishmentsSearchBarTextView.getText().toString().toUpperCase()))) {
								categorias.add(categoriasList);
							}
						}
						// categoriesAdapter only exists once the menu broadcast has arrived, so
						// typing before then skips the notify.
						if (categoriesAdapter != null) {
							categoriesAdapter.notifyDataSetChanged();
						}
					}
					break;
				case 4:
					if(itens != null) {
						for(ItemMenuModel itensList : itensAux) {
							if (removeaccents(itensList.getTitulo().toUpperCase()).contains(removeaccents(establishmentsSearchBarTextView.getText().toString().toUpperCase()))) {
								itens.add(itensList);
							}
						}
						itemAdapter.notifyDataSetChanged();
					}
					break;
				}
			}
		});


	}

	/**
	 * NFD splits an accented letter into its base letter plus combining marks and the regex
	 * deletes those marks, so "Ação" becomes "Acao".
	 */
	public static String removeaccents(String string)
	{
		return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}



	/**
	 * Shows the layout according to the phase of the picker
	 */
	private void setupView()
	{
		switch (phase) {
		case 0:
			activityPickersPublishTitleTxt.setText(R.string.pickersPublishPictureTitleCidade);
			// The cities come back later through receiverGetCidadesDone, not as a return value.
			cityManager.getCidades();
			break;
		case 1:
			activityPickersPublishTitleTxt.setText(R.string.pickersPublishPictureTitleTipo);
			getTypesList();
			break;
		// Phases 2 to 4 need the type, establishment or category extra respectively and close the
		// activity without it; an unknown phase keeps only the empty establishment list from
		// onCreate.
		case 2: 
			if(establishmentType != null) {
				activityPickersPublishTitleTxt.setText(R.string.estabelecimentos);
				getEstablishmentsForType(establishmentType);
			} else {
				this.finish();
			}
			break;
		case 3:
			if(establishment != null) {
				activityPickersPublishTitleTxt.setText(establishment.getNome());
				getMenuForEstablishment(establishment);
			} else {
				this.finish();
			}
			
			break;
		case 4:
			if(categoria != null) {
				activityPickersPublishTitleTxt.setText(categoria.getTitulo());
				getItensFromCategory(categoria);
			} else {
				this.finish();
			}
			break;
		default:
			break;
		}
	}




	/**
	 * Inflates the pickers with the correct list of Types
	 */
	private void getTypesList()
	{
		// Cleared first so the three titles are not appended twice if this runs again.
		titlesList.clear();
		
		titlesList.add(activity.getString(R.string.title_rataurantes));
		titlesList.add(activity.getString(R.string.title_bares));
		titlesList.add(activity.getString(R.string.title_comidinhas));
		
		PickersTipoAdapter adapter = new PickersTipoAdapter(activity, titlesList);
		pickerPublishPictureListView.setAdapter(adapter);
	}


	/**
	 * Requests the list of restaurants based on the option chosen by the user
	 * @param establishmentType The option chosen by the user
	 */
	private void getEstablishmentsForType(String establishmentType)
	{
		// The result arrives through the BROADCAST_RESTAURANT_WITH_TYPE receiver, which fills the
		// list and hides the loader.
		photoUploadManager.getRestaurantesPorTipo(establishmentType, cidadeId);
	}
	
	
	

	/**
	 * Requests the menu/list of categories of the restaurant chosen by the user
	 * @param establishment
	 */
	private void getMenuForEstablishment(RestaurantModel establishment)
	{
		// Categories arrive through the BROADCAST_RESTAURANT_MENU receiver, requested by the
		// establishment's getCodigo.
		photoUploadManager.getMenuPorRestaurante(establishment.getCodigo());
	}
	
	

	/**
	 * Inflates the list of items from the category chosen by the user
	 * @param category
	 */
	private void getItensFromCategory(CategoriaComItensModel category)
	{
		// Items come straight from the category extra, so no request or receiver is involved; the
		// shown list and the search copy both start with every item.
		itens.addAll(category.getItens());
		itensAux.addAll(itens);
		
		if (itens != null) {
			loaderPublishPicture.setVisibility(View.GONE);
		}
		itemAdapter = new PickersItemAdapter(activity, itens);
		pickerPublishPictureListView.setAdapter(itemAdapter);
	}





	@Override
	protected void onStart() {
		super.onStart();
		// Registered here and removed in onStop, so broadcasts are handled only while the activity
		// is started.
		Utils.registerAppReceiver(activity, getEstablishmentsForTypeListener, new IntentFilter("BROADCAST_RESTAURANT_WITH_TYPE"));
		Utils.registerAppReceiver(activity, getMenuForEstablishmentListener, new IntentFilter("BROADCAST_RESTAURANT_MENU"));
		Utils.registerAppReceiver(activity, receiverGetCidadesDone, new IntentFilter("BROADCAST_GET_CIDADES_DONE"));
	}






	@Override
	public void onStop() {
		super.onStop();
		// Must match the three registrations in onStart one for one; unregistering a receiver that
		// is not registered throws IllegalArgumentException.
		activity.unregisterReceiver(getEstablishmentsForTypeListener);
		activity.unregisterReceiver(getMenuForEstablishmentListener);
		activity.unregisterReceiver(receiverGetCidadesDone);
	}








}
