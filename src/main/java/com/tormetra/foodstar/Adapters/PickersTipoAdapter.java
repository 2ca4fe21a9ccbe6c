/*
 * Lists plain type strings one per row, and tapping a row returns that string to the opening
 * activity under the extra "tipo" with RESULT_OK, then finishes the picker.
 */
package com.tormetra.foodstar.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormetra.foodstar.R;

import java.util.ArrayList;

public class PickersTipoAdapter extends ArrayAdapter<String> {

    private Activity activity;
    private ArrayList<String> tiposList;

    public PickersTipoAdapter(Activity activity, ArrayList<String> tiposList) {
        // The resource id 0 is never used, because getView inflates android's simple_list_item_1
        // itself.
        super(activity, 0, tiposList);
        this.activity = activity;
        this.tiposList = tiposList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call and convertView is ignored, so no view recycling
        // happens.
        TextView vi = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);

        String item = tiposList.get(position);

        vi.setText(item);
        vi.setTextColor(ContextCompat.getColor(getContext(), R.color.shadowDefault));

        // Return the picked type to the calling activity
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnIntent = new Intent();
                // position is captured when the row is bound, but the list is read at tap time, so
                // edits to tiposList in between change which string comes back.
                returnIntent.putExtra("tipo", tiposList.get(position));
                activity.setResult(Activity.RESULT_OK, returnIntent);
                activity.finish();
            }
        });
        return vi;
    }
}
