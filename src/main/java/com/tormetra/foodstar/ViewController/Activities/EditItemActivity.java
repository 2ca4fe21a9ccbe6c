/*
 * Screen for creating or editing one menu item. onCreate reads the category list, the item, the
 * establishment code, the screen title and the selected tab from the launching Intent, then fills
 * the form and live-formats the price and title fields. The confirm button copies the form back
 * into the item and passes it to EditMenuManager. Two receivers, registered in onStart and removed
 * in onStop, react to the manager's outcome. One returns to EditMenuActivity on the tab it came
 * from; the other shows the "error" message in an alert.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.tormetra.foodstar.Managers.EditMenuManager;
import com.tormetra.foodstar.Model.CategoriaMenuModel;
import com.tormetra.foodstar.Model.MenuItemModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.DialogUtils;
import com.tormetra.foodstar.Utils.Utils;
import com.google.gson.Gson;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class EditItemActivity extends AppCompatActivity {

    /**
     * Categories passed in through the "categorias" extra. They fill the spinner and are searched
     * by title to turn the spinner's text into a CategoriaMenuModel.
     */
    private ArrayList<CategoriaMenuModel> categoryList;
    private EditText tituloItem;
    private Spinner categoriaItem;
    private EditText precoItem;
    private EditText descricaoItem;
    private Switch statusItem;
    private Button EditarItemConfirmar;
    private ArrayAdapter<String> adapter;
    private int codigoEstabelecimento;
    /**
     * Set only by the spinner's selection listener; its code is sent with the item on confirm.
     */
    private CategoriaMenuModel categoriaSelecionada;
    /**
     * Item being edited, from the "itemMenu" extra; stays null for a new item until confirm
     * creates one.
     */
    private MenuItemModel item;
    private Gson gson;
    private String itemString;
    private String categoriasString;
    private Activity activity = this;
    private EditMenuManager editMenuManager;
    private TextView titleText;
    private String tituloTela;
    /**
     * Tab index from the caller. It is the spinner's first selection and is sent back as "tab"
     * when returning to EditMenuActivity.
     */
    private int selectedTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_item);

        // Must follow setContentView because it looks up views; it also assigns titleText, which
        // is used further down.
        setupTabbar();
        Utils.setColorStatusBar(activity, R.color.redCell);
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashHandler(EditItemActivity.this, SplashScreenActivity.class));

        gson = new Gson();
        editMenuManager = new EditMenuManager(activity);

        tituloItem = (EditText) findViewById(R.id.tituloItem);
        categoriaItem = (Spinner) findViewById(R.id.categoriaItem);
        precoItem = (EditText) findViewById(R.id.precoItem);
        descricaoItem = (EditText) findViewById(R.id.descricaoItem);
        statusItem = (Switch) findViewById(R.id.statusItem);
        EditarItemConfirmar = (Button) findViewById(R.id.EditarItemConfirmar);

        // Reformats the typed digits as a Brazilian real amount
        precoItem.addTextChangedListener(new TextWatcher() {
            // Last text this watcher wrote, so its own setText call is not formatted a second
            // time.
            private String current = "";

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals(current)) {
                    // Detached while rewriting, since setText would otherwise fire this listener
                    // again.
                    precoItem.removeTextChangedListener(this);

                    // Strips "R", "$", separators, spaces and no-break spaces to leave raw digits,
                    // which count cents. Typing "5" after "R$ 12,34" gives "12345", so 123.45
                    // shows as "R$ 123,45". Clearing the field gives an empty string, which is
                    // treated as 0 and shows "R$ 0,00".
                    String cleanString = s.toString().replaceAll("[R$,.\\s\\u00A0]", "");

                    double parsed = cleanString.isEmpty() ? 0 : Double.parseDouble(cleanString);
                    Locale BRAZIL = new Locale("pt", "BR");
                    String formatted = NumberFormat.getCurrencyInstance(BRAZIL).format((parsed / 100));

                    current = formatted;
                    precoItem.setText(formatted);
                    // Moves the cursor to the end so further digits are appended.
                    precoItem.setSelection(formatted.length());

                    precoItem.addTextChangedListener(this);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Keeps the title capitalized: first letter upper case, the rest lower case
        tituloItem.addTextChangedListener(new TextWatcher() {
            private String current = "";

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals(current)) {
                    tituloItem.removeTextChangedListener(this);

                    // For example "hELLO" becomes "Hello"; an empty field is left as is.
                    String tituloItemString = tituloItem.getText().toString();

                    if(tituloItemString.length() > 0) {
                        tituloItemString = tituloItemString.substring(0, 1).toUpperCase() + tituloItemString.substring(1).toLowerCase();
                    }

                    current = tituloItemString;
                    tituloItem.setText(tituloItemString);
                    tituloItem.setSelection(tituloItemString.length());

                    tituloItem.addTextChangedListener(this);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // If reading an extra throws, only a log line is written; any fields not yet read keep
        // their defaults.
        try {
            categoryList = (ArrayList<CategoriaMenuModel>)this.getIntent().<CategoriaMenuModel>getParcelableArrayListExtra("categorias");
            selectedTab = (int)this.getIntent().getIntExtra("selectedTab", 0);
            codigoEstabelecimento = (int) this.getIntent().getIntExtra("codigoEstabelecimento", 0);
            item = (MenuItemModel) this.getIntent().getParcelableExtra("itemMenu");

            tituloTela = (String) this.getIntent().getStringExtra("tituloTela");
        } catch (Exception e) {
            Log.d("Editar Item", "exception getExtra");
        }

        titleText.setText(tituloTela);

        ArrayList<String> nomesCategorias = new ArrayList<>();
        // Builds the spinner labels in list order, so spinner positions match categoryList
        // indexes.
        if (categoryList.isEmpty() == false) {
            for (CategoriaMenuModel categoria : categoryList) {
                nomesCategorias.add(categoria.getTitulo());
            }
        }

        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, nomesCategorias);
        categoriaItem.setAdapter(adapter);
        categoriaItem.setSelection(selectedTab);
        categoriaItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Matches the label to a category without regard to case. If several titles match,
                // the last one wins.
                String selectedCategory = categoriaItem.getSelectedItem().toString();

                for (CategoriaMenuModel categoria : categoryList) {
                    if (selectedCategory.equalsIgnoreCase(categoria.getTitulo())) {
                        categoriaSelecionada = categoria;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Each field uses the plain value first, then the WTE value, then an empty string for
        // price and description.
        if (item != null) {
            if (item.getTitulo() != null) {
                tituloItem.setText(item.getTitulo());
            } else if (item.getTituloWTE() != null) {
                tituloItem.setText(item.getTituloWTE());
            }

            CategoriaMenuModel itemCategoria = new CategoriaMenuModel();
            // Exact title match against the item's category; the last match wins. With no match
            // itemCategoria stays a fresh CategoriaMenuModel. This selection replaces the
            // selectedTab one set above.
            for (CategoriaMenuModel categoria : categoryList) {
                if (categoria.getTitulo().equals(item.getCategoria())) {
                    itemCategoria = categoria;
                }
            }

            categoriaItem.setSelection(categoryList.indexOf(itemCategoria));

            if (item.getPreco() != null) {
                // The stored price goes through the price watcher, so "R$ 12,34" is cleaned to
                // 1234 and shown again as "R$ 12,34".
                precoItem.setText(item.getPreco());
            } else if(item.getPrecoWTE() != null) {
                precoItem.setText(item.getPrecoWTE());
            } else {
                precoItem.setText("");
            }

            if (item.getDescricao() != null) {
                descricaoItem.setText(item.getDescricao());
            } else if(item.getDescricaoWTE() != null) {
                descricaoItem.setText(item.getDescricaoWTE());
            } else {
                descricaoItem.setText("");
            }

            statusItem.setChecked(item.isAtivo());
        }

        EditarItemConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item == null) {
                    item = new MenuItemModel();
                }

                // The price is sent as the formatted currency text, not as a number.
                item.setTitulo(tituloItem.getText().toString());
                item.setPreco(precoItem.getText().toString());
                item.setDescricao(descricaoItem.getText().toString());
                item.setAtivo(statusItem.isChecked());

                // Sends the item together with the chosen category's code and the establishment
                // code. The result arrives later through one of the broadcasts registered in
                // onStart.
                editMenuManager.editMenuItem(item, categoriaSelecionada.getCodigo(), codigoEstabelecimento);
            }
        });
    }

    private void setupTabbar() {
        ImageView back = (ImageView) findViewById(R.id.action_1);
        back.setImageResource(R.drawable.ic_back);
        back.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         // Returns to the menu screen on the same tab. finish()
                                         // closes this screen so it does not stay on the back
                                         // stack.
                                         Intent i = new Intent(activity, EditMenuActivity.class);
                                         i.putExtra("tab", selectedTab);
                                         finish();
                                         startActivity(i);
                                     }
                                 }
        );

        ImageView titleImg = (ImageView) findViewById(R.id.titleImg);
        titleImg.setVisibility(View.GONE);

        titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText(tituloTela);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered in onStart and removed in onStop, so results are handled only while the
        // screen is visible.
        Utils.registerAppReceiver(this, receiverEditDone, new IntentFilter("BROADCAST_EDIT_ITEM"));
        Utils.registerAppReceiver(this, receiverEditError, new IntentFilter("BROADCAST_SET_ITEM_MENU_DONE"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiverEditDone);
        unregisterReceiver(receiverEditError);
    }

    /**
     * Handles "BROADCAST_EDIT_ITEM" by going back to EditMenuActivity with the same "tab" extra
     * the back button uses.
     */
    private BroadcastReceiver receiverEditDone = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent i = new Intent(activity, EditMenuActivity.class);
            i.putExtra("tab", selectedTab);
            finish();
            startActivity(i);
        }
    };

    /**
     * Handles "BROADCAST_SET_ITEM_MENU_DONE" by showing its "error" extra in an alert titled
     * "Falha na Edição!".
     */
    private BroadcastReceiver receiverEditError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("error");
            DialogUtils.showAlertDialog(activity, message, "Falha na Edição!");
        }
    };

}
