/*
 * Lists the establishments passed in by the caller, with the title taken from the "nome" extra,
 * and lets the user narrow them by name. Two lists share the work: aux keeps the full set and list
 * holds the matches, which is the list the adapter is given. Each edit of the search field clears
 * list and refills it from aux, and tapping a row opens EstablishmentActivity for that
 * establishment.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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

import com.tormetra.foodstar.Adapters.EstablishmentTypeAdapter;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.Utils;

import java.util.ArrayList;

public class EstablishmentTypeActivity extends AppCompatActivity {

    private TextView actionBarTitletxt;
    private TextView siglaCidade;
    private ImageView actionBarTitleimg;
    private ImageView actionBarAction1;
    private ImageView actionBarAction2;
    private ImageView actionBarAction3;

    private ListView establishmentType;

    private LinearLayout searchBar;
    private EditText establishmentSearch;

    private EstablishmentTypeAdapter adapter;
    private Activity activity = this;
    private Context context = this;

    /**
     * list is the filtered list the adapter is built on; aux is the unfiltered set that each
     * search is run against.
     */
    private ArrayList<RestaurantModel> list = new ArrayList<>();
    private ArrayList<RestaurantModel> aux = new ArrayList<>();

    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_establishment_type);

        Utils.setColorStatusBar(activity, R.color.redCell);
        Utils.hideKeyboard(activity);

        // Replaces the process-wide default uncaught exception handler with a CrashHandler that is
        // given SplashScreenActivity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, SplashScreenActivity.class));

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

        actionBarAction1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
                Utils.hideKeyboard(activity);
            }
        });

        // The establishments come in as a Serializable ArrayList under "estabelecimento"; aux
        // starts as a copy of the same items, so nothing is filtered at first.
        list.addAll((ArrayList<RestaurantModel>) getIntent().getSerializableExtra("estabelecimento"));
        aux.addAll(list);

        searchBar = (LinearLayout) findViewById(R.id.searchBar);
        establishmentSearch = (EditText) findViewById(R.id.searchField);

        // Tapping anywhere on the search bar focuses the field and asks the input method to show
        // the keyboard.
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                establishmentSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(establishmentSearch, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // Filters the full list (aux) by name into the displayed list
        establishmentSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // list is emptied while the text changes, and afterTextChanged then fills it again
                // from aux.
                list.clear();
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (RestaurantModel restaurant : aux) {
                    // The match is a case-insensitive substring test: "pi" matches "Pizzaria"
                    // because both sides are upper-cased. An empty query matches every name, so
                    // clearing the field shows all establishments again.
                    if (restaurant.getNome().toUpperCase().contains(establishmentSearch.getText().toString().toUpperCase()))
                        list.add(restaurant);
                }
                adapter.notifyDataSetChanged();
            }
        });

        adapter = new EstablishmentTypeAdapter(activity, list);
        establishmentType = (ListView) findViewById(R.id.establishmentType);

        establishmentType.setAdapter(adapter);

        establishmentType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, EstablishmentActivity.class);
                // The item is taken from the adapter, so the position refers to the filtered list
                // that is currently shown.
                intent.putExtra("establishment", adapter.getItem(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
