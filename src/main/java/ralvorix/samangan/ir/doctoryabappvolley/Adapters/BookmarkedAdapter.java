/*
 * Feeds an AdapterView with bookmarked doctors held in an ArrayList that the caller passes in and
 * that this adapter edits in place. getView inflates a row or recycles one through a ViewHolder
 * stored as the view's tag, fills four text fields from the model, and rebinds both button
 * listeners to that row's item. The view button opens the doctor screen with the doctor id and
 * then closes the current activity.
 */
package ralvorix.samangan.ir.doctoryabappvolley.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ralvorix.samangan.ir.doctoryabappvolley.Helpers.DataBaseHelper;
import ralvorix.samangan.ir.doctoryabappvolley.Model.BookmarkedModel;
import ralvorix.samangan.ir.doctoryabappvolley.R;
import ralvorix.samangan.ir.doctoryabappvolley.ShowSingleDrInfo;

import java.util.ArrayList;

public class BookmarkedAdapter extends BaseAdapter {

    Context context;
    /**
     * Kept by reference, so a doctor removed here also disappears from the caller's list.
     */
    ArrayList<BookmarkedModel> bookmarkedModels;

    public BookmarkedAdapter(Context context, ArrayList<BookmarkedModel> bookmarkedModels) {
        this.context = context;
        this.bookmarkedModels = bookmarkedModels;

    }

    @Override
    public int getCount() {
        return bookmarkedModels.size();
    }

    @Override
    public Object getItem(int i) {
        return bookmarkedModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so later rows get new ids after a delete.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means there is nothing to recycle, so a new row is inflated and its holder
        // is saved as the tag. Otherwise the saved holder is reused and the findViewById lookups
        // are skipped.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.bookmarked_list_layout, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // final so the listeners below capture the item bound now. Each getView call replaces both
        // listeners, so a recycled row never acts on its previous doctor.
        final BookmarkedModel current = (BookmarkedModel) getItem(i);
        holder.txtName.setText(current.getDrName());
        holder.txtTakhasos.setText(current.getTakhasos());
        holder.txtCity.setText(current.getCity());
        holder.txtID.setText(current.getDrid());

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DataBaseHelper helper = new DataBaseHelper(context);
                // Deleting removes the row from the database and then from the shown list.
                Boolean isDel = helper.RemoveBooked(current.getDrid());
                if (isDel) {
                    // The row leaves the list, so a reused row view never stays hidden.
                    bookmarkedModels.remove(current);
                    notifyDataSetChanged();

                    Toast.makeText(context, "دکتر " + current.getDrName() + " از لیست علاقه مندی حذف شد", Toast.LENGTH_SHORT).show();
                } else {
                    // Reached when the database call reports failure, in which case the list and
                    // the row stay as they were.
                    Toast.makeText(context, "متاسفانه از لیست علاقه مندی حذف نشد", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShowSingleDrInfo.class);
                // The doctor id travels as an extra under the key "id".
                intent.putExtra("id", current.getDrid());
                context.startActivity(intent);
                // The cast needs the adapter's context to be an Activity. Any other Context throws
                // ClassCastException here, after the new screen has already been started.
                Activity activity = (Activity) context;
                activity.finish();
            }
        });

        return view;
    }

    private class ViewHolder {
        TextView txtName, txtID, txtCity, txtTakhasos;
        Button btnView, btnDelete;
        ImageView img;

        public ViewHolder(View v) {
            txtName = v.findViewById(R.id.txtDrNameListBooked);
            txtCity = v.findViewById(R.id.txtDrCityListBooked);
            txtID = v.findViewById(R.id.txtDrIDListBooked);
            txtTakhasos = v.findViewById(R.id.txtDrTakhasosListBooked);
            btnView = v.findViewById(R.id.btnShowFromBooked);
            btnDelete = v.findViewById(R.id.btnDeletFromBooked);
            img = v.findViewById(R.id.imgBooked);
        }
    }

}
