/*
 * Shows a restaurant's details: opening hours, phone, address and accepted payment. The model
 * arrives as the "establishment" extra of a "BROADCAST_ESTABLISHMENT" broadcast received while the
 * fragment is started. The model is kept in a field, and onCreateView applies it again, so a
 * recreated view is filled from the last model. updateEstablishment only ever makes sections
 * visible and hides the loader. The payment section is shown in both branches, so the loader is
 * hidden whenever a non-null model is applied.
 */
package com.tormetra.foodstar.ViewController.Fragments.Establishment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.Utils;

public class EstablishmentInfoFragment extends Fragment {

    private Context context;
    private Activity activity;

    /**
     * The last model received; it is null until the first broadcast, and a broadcast without the
     * extra sets it back to null.
     */
    private RestaurantModel restaurantModel;

    private ImageView loaderEstabInfo;

    private TextView establishmentDescription, establishmentDescriptionText;
    private TextView establishmentOpeningTitle, establishmentOpening;
    private TextView establishmentContactTitle, establishmentContact;
    private TextView establishmentAddressInfoTitle, establishmentAddressInfo;
    private TextView establishmentPaymentTitle, establishmentPayment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured in onCreate, so context is set before onStart registers the receiver with it.
        activity = getActivity();
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_establishment_info, container, false);

        loaderEstabInfo = (ImageView) rootView.findViewById(R.id.loaderEstabInfo);

        establishmentDescription = (TextView) rootView.findViewById(R.id.establishmentDescription);
        establishmentDescriptionText = (TextView) rootView.findViewById(R.id.establishmentDescriptionText);

        establishmentOpeningTitle = (TextView) rootView.findViewById(R.id.establishmentOpeningTitle);
        establishmentOpening = (TextView) rootView.findViewById(R.id.establishmentOpening);

        establishmentContactTitle = (TextView) rootView.findViewById(R.id.establishmentContactTitle);
        establishmentContact = (TextView) rootView.findViewById(R.id.establishmentContact);

        establishmentAddressInfoTitle = (TextView) rootView.findViewById(R.id.establishmentAddressInfoTitle);
        establishmentAddressInfo = (TextView) rootView.findViewById(R.id.establishmentAddressInfo);

        establishmentPaymentTitle = (TextView) rootView.findViewById(R.id.establishmentPaymentTitle);
        establishmentPayment = (TextView) rootView.findViewById(R.id.establishmentPayment);

        // On first creation the field is still null and nothing changes. After a broadcast, a
        // rebuilt view is filled from the stored model.
        updateEstablishment(restaurantModel);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the details only update while the fragment is
        // started.
        Utils.registerAppReceiver(context, broadcastReceiver, new IntentFilter("BROADCAST_ESTABLISHMENT"));
    }

    @Override
    public void onStop() {
        super.onStop();
        context.unregisterReceiver(broadcastReceiver);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The field is overwritten even when the extra is missing; only a non-null model is
            // drawn.
            restaurantModel = intent.getParcelableExtra("establishment");
            if (restaurantModel!=null) {
                updateEstablishment(restaurantModel);
            }

        }
    };

    /**
     * Public, so callers can push a model directly. It shows each section only when its data is
     * present and never hides one that was shown earlier. A null argument does nothing.
     */
    public void updateEstablishment(RestaurantModel restaurantModel) {
        if (restaurantModel!=null) {
            if (restaurantModel.getHorarioFuncionamento()!=null && restaurantModel.getHorarioFuncionamento().size()>0) {
                loaderEstabInfo.setVisibility(View.GONE);
                establishmentOpeningTitle.setVisibility(View.VISIBLE);
                establishmentOpening.setVisibility(View.VISIBLE);
                String stringFinal = "";
                // Joins the entries with newlines and no trailing newline: entries "A" and "B"
                // give "A\nB".
                for(int i=0; i<restaurantModel.getHorarioFuncionamento().size(); i++) {
                    stringFinal += restaurantModel.getHorarioFuncionamento().get(i);
                    if (restaurantModel.getHorarioFuncionamento().size()>i+1) stringFinal +="\n";
                }
                establishmentOpening.setText(stringFinal);
            }
            // The literal text "null" counts as no phone, the same as null or an empty string.
            if (restaurantModel.getTelefone()!=null && restaurantModel.getTelefone().length()>0 && !restaurantModel.getTelefone().equals("null")) {
                loaderEstabInfo.setVisibility(View.GONE);
                establishmentContactTitle.setVisibility(View.VISIBLE);
                establishmentContact.setVisibility(View.VISIBLE);
                establishmentContact.setText(restaurantModel.getTelefone());
            }
            // The address is skipped by the same rule: null, empty, or the text "null".
            if (restaurantModel.getEndereco()!=null && restaurantModel.getEndereco().length()>0 && !restaurantModel.getEndereco().equals("null")){
                loaderEstabInfo.setVisibility(View.GONE);
                establishmentAddressInfoTitle.setVisibility(View.VISIBLE);
                establishmentAddressInfo.setVisibility(View.VISIBLE);
                establishmentAddressInfo.setText(Utils.convertEndereco(Utils.convertEndereco(restaurantModel.getEndereco())));
            }
            // Each flag adds its name followed by a space, except Amex, which adds a period.
            // Trimming then drops the last space, and each remaining space becomes ", ".
            // Mastercard and Visa give "Mastercard, Visa", and Visa and Amex give "Visa, Amex.".
            if (restaurantModel.isPagamentoMastercard() || restaurantModel.isPagamentoVisa() || restaurantModel.isPagamentoDinners() || restaurantModel.isPagamentoAmex()) {
                loaderEstabInfo.setVisibility(View.GONE);
                establishmentPaymentTitle.setVisibility(View.VISIBLE);
                establishmentPayment.setVisibility(View.VISIBLE);
                String stringFinal = "";
                if (restaurantModel.isPagamentoMastercard()) stringFinal+="Mastercard ";
                if (restaurantModel.isPagamentoVisa()) stringFinal+="Visa ";
                if (restaurantModel.isPagamentoDinners()) stringFinal+="Dinners ";
                if (restaurantModel.isPagamentoAmex()) stringFinal+="Amex.";
                establishmentPayment.setText(stringFinal.trim().replace(" ", ", "));
            } else {
                loaderEstabInfo.setVisibility(View.GONE);
                establishmentPaymentTitle.setVisibility(View.VISIBLE);
                establishmentPayment.setVisibility(View.VISIBLE);
                establishmentPayment.setText("Dinheiro.");
            }
        }
    }
}
