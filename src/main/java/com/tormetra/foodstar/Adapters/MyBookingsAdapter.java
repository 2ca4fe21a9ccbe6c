/*
 * Flattens reservations into a list of strings for a grid whose cells are small, centered
 * TextViews. The constructor formats each reservation's date and time once. getView only recycles
 * a TextView, sets its text, and gives all four cells of a reservation the same banded background.
 */
package com.tormetra.foodstar.Adapters;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormetra.foodstar.Model.ReservationModel;
import com.tormetra.foodstar.R;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MyBookingsAdapter extends BaseAdapter {
    private Activity activity;
    private ReservationModel reservationModel;

    ArrayList<ReservationModel> list = new ArrayList<>();
    ArrayList<String> listStrings = new ArrayList<>();

    public MyBookingsAdapter(Activity activity, ArrayList<ReservationModel> lista) {
        this.activity = activity;

        // Each reservation contributes four cells: date/time, restaurant, people, code
        for (ReservationModel reserva : lista) {
            // The date and time fields are joined before parsing, so the date must be in yyyyMMdd
            // form and the time in HH:mm. Any other shape makes Joda-Time throw
            // IllegalArgumentException, and construction fails.
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMddHH:mm");
            DateTime dt = formatter.parseDateTime(reserva.getMetaDataReserva() + reserva.getMetaHorarioReserva());

            DateTimeFormatter formatter2 = DateTimeFormat.forPattern("dd/MM/yyyy - HH:mm");
            listStrings.add(formatter2.print(dt));
            listStrings.add(reserva.getMetaNomeRestaurante());
            listStrings.add(reserva.getMetaNumPessoas());
            // The reservation code must be non-null, since toString is called on it.
            listStrings.add(reserva.getMetaCodigoReserva().toString());
        }
    }

    @Override
    public int getCount() {
        return listStrings.size();
    }

    @Override
    public Object getItem(int position) {
        return listStrings.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;

        if (convertView == null) {
            textView = new TextView(activity);
            textView.setTextSize(10.0f);
            textView.setPadding(3, 3, 3, 3);
            textView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        } else {
            textView = (TextView)convertView;
        }

        // Odd-numbered reservations get a light gray background; even-numbered ones get none.
        if (((int)(position / 4) % 2) != 0) {
            textView.setBackgroundColor(activity.getResources().getColor(R.color.lightGray));
        } else {
            // The background is reset because a recycled cell may still carry the gray from
            // another position.
            textView.setBackgroundResource(0);
        }

        textView.setText(listStrings.get(position));

        return textView;
    }
}
