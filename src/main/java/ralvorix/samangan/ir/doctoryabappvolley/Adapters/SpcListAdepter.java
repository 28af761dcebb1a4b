/*
 * Binds a list of SpcListViewItems to list-view rows, one row per element. getCount and getItem
 * read the list given to the constructor. getView either inflates spc_list_items and caches its
 * child views in a ViewHolder kept as the row's tag, or reuses the holder of a recycled row. It
 * then copies the name, sub, city, id and street of the item at that position into the row.
 */
package ralvorix.samangan.ir.doctoryabappvolley.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import ralvorix.samangan.ir.doctoryabappvolley.Calligraphy;
import ralvorix.samangan.ir.doctoryabappvolley.Model.SpcListViewItems;
import ralvorix.samangan.ir.doctoryabappvolley.R;

import java.util.ArrayList;

@SuppressWarnings({"JavaDoc", "SimplifiableIfStatement", "unused", "CanBeFinal", "WeakerAccess"})
public class SpcListAdepter extends BaseAdapter {

    Context context;
    // This is the same list object the caller passed in, not a copy, so whatever that list holds
    // is what getCount and getView read.
    ArrayList<SpcListViewItems> spcItems;

    ImageLoader imageLoader = Calligraphy.getInstance().getImageLoader();


    public SpcListAdepter(Context context, ArrayList<SpcListViewItems> data) {
        this.context = context;
        spcItems = data;
    }

    @Override
    public int getCount() {
        return spcItems.size();
    }

    @Override
    public Object getItem(int position) {
        return spcItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so the id belongs to a slot rather than to an item, and
        // it changes if items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A null convertView means there is no row to recycle. A new row is inflated and its
        // holder is stored with setTag, so later reuse of the row skips the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.spc_list_items, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The cast holds because the list's generic type admits only SpcListViewItems.
        SpcListViewItems spcItem = (SpcListViewItems) this.getItem(position);

        holder.txtName.setText(spcItem.getName());
        holder.txtSub.setText(spcItem.getSubDr());
        holder.txtCity.setText(spcItem.getCity());
        holder.ID.setText(spcItem.getId());
        holder.txtStreet.setText(spcItem.getStreet());

        return convertView;
    }

    private class ViewHolder {
        TextView txtName;
        TextView txtSub;
        TextView txtCity;
        TextView ID;
        TextView txtStreet;
        TextView txtLocationIcon;
        RatingBar ratingBar;


        /**
         * Looks up each child view once per inflated row, which is what makes recycled rows cheap
         * to rebind.
         */
        public ViewHolder(View v) {
            txtName = v.findViewById(R.id.txt_name);
            txtSub = v.findViewById(R.id.txt_sub);
            txtCity = v.findViewById(R.id.txt_city);
            ID = v.findViewById(R.id.txtID);
            txtStreet = v.findViewById(R.id.txt_street);
            ratingBar = v.findViewById(R.id.spc_Rating);
        }
    }
}
