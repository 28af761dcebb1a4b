/*
 * Supplies CityModel items to a spinner, with one layout for the closed field and another for each
 * drop-down row. getView and getDropDownView both pass a mode tag to getCustomView, which inflates
 * the matching layout, writes the item's name and, in drop-down mode only, its id.
 */
package ralvorix.samangan.ir.doctoryabappvolley.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ralvorix.samangan.ir.doctoryabappvolley.Model.CityModel;
import ralvorix.samangan.ir.doctoryabappvolley.R;

import java.util.ArrayList;

@SuppressWarnings({"SameParameterValue", "SimplifiableIfStatement", "StringConcatenationMissingWhitespace", "All"})
public class SnipperAdapterCity extends ArrayAdapter<CityModel> {

    // Fetched once in the constructor from the context's layout-inflater service and reused for
    // every row.
    private LayoutInflater inflater;
    // OPEN and CLOSE serve only as mode tags compared by equality, so their values just need to
    // differ.
    private static final int OPEN = 974;
    private static final int CLOSE = 645;

    public SnipperAdapterCity(Context context, ArrayList<CityModel> items) {
        super(context, R.layout.spinner_custom_name_id, items);
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, parent, CLOSE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, parent, OPEN);
    }

    // Each call inflates a fresh view and ignores any recycled one. In CLOSE mode the id TextView
    // is looked up but left unset, so the closed spinner shows the name alone.
    public View getCustomView(int position, ViewGroup parent, int what) {

        View view = null;

        if (what == OPEN) {
            view = inflater.inflate(R.layout.spinner_custom_name_id, parent, false);
        } else if (what == CLOSE) {
            view = inflater.inflate(R.layout.spinner_close, parent, false);
        }

        TextView tvName = view.findViewById(R.id.txtName);
        tvName.setText(getItem(position).getName());
        TextView txtId = view.findViewById(R.id.txtId_spinner);
        if (what == OPEN) {
            txtId.setText(getItem(position).getId());
        }
        return view;
    }

}
