/*
 * Supplies Ostan items to a spinner, drawing the closed field with spinner_close and each open row
 * with spinner_custom_name_id. Both adapter callbacks route into getCustomView with a mode tag.
 * That method picks the layout, sets the name and, only for drop-down rows, sets the id as well.
 */
package ralvorix.samangan.ir.doctoryabappvolley.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ralvorix.samangan.ir.doctoryabappvolley.Model.Ostan;
import ralvorix.samangan.ir.doctoryabappvolley.R;

import java.util.ArrayList;

@SuppressWarnings("JavaDoc")
public class SpinnerAdapter extends ArrayAdapter<Ostan> {

    /**
     * Taken from the context's layout-inflater service once and shared by all row inflations.
     */
    private LayoutInflater inflater;
    /**
     * Used purely as a tag compared by equality against CLOSE; the values only need to be
     * distinct.
     */
    private static final int OPEN = 974;
    private static final int CLOSE = 645;

    public SpinnerAdapter(Context context, ArrayList<Ostan> items) {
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

    /**
     * Inflates a new view on every call without reusing convertView. For CLOSE the id TextView is
     * found but never written, so only the name appears in the closed spinner.
     */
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
