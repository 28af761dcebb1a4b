/*
 * Adapts a list of Takhasos items for a spinner, using spinner_close for the collapsed field and
 * spinner_custom_name_id for drop-down rows. getView and getDropDownView differ only in the mode
 * tag they hand to getCustomView. That method inflates the chosen layout, fills the name and, in
 * drop-down mode, the id.
 */
package ralvorix.samangan.ir.doctoryabappvolley.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ralvorix.samangan.ir.doctoryabappvolley.Model.Takhasos;
import ralvorix.samangan.ir.doctoryabappvolley.R;

import java.util.ArrayList;

@SuppressWarnings({"JavaDoc", "SameParameterValue", "SimplifiableIfStatement", "StringConcatenationMissingWhitespace", "All"})
public class SpinnerAdapterTakhasos extends ArrayAdapter<Takhasos> {

    // Created once in the constructor from the layout-inflater system service; every row inflation
    // goes through it.
    private LayoutInflater inflater;
    // OPEN and CLOSE act as two mode markers checked with ==; nothing depends on their actual
    // values beyond being different.
    private static final int OPEN = 974;
    private static final int CLOSE = 645;

    public SpinnerAdapterTakhasos(Context context, ArrayList<Takhasos> items) {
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

    // A fresh view is inflated on each call. The id TextView is looked up in both modes but filled
    // only when what equals OPEN, leaving the closed field showing just the name.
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
