/*
 * Fills an AdapterView with comments, reusing rows through a ViewHolder kept in each view's tag.
 * Each row shows the comment text and date, an optional doctor answer behind a fixed prefix, and
 * an optional star rating parsed from text.
 */
package ralvorix.samangan.ir.doctoryabappvolley.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import ralvorix.samangan.ir.doctoryabappvolley.Model.DrComments;
import ralvorix.samangan.ir.doctoryabappvolley.R;

import java.util.ArrayList;

public class DrCommentAdapter extends BaseAdapter {
    Context context;
    ArrayList<DrComments> drComments;

    public DrCommentAdapter(Context context, ArrayList<DrComments> drComments) {
        this.context = context;
        this.drComments = drComments;
    }

    @Override
    public int getCount() {
        return drComments.size();
    }

    @Override
    public Object getItem(int i) {
        return drComments.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.comments_list, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        DrComments currentItem = (DrComments) getItem(i);
        holder.txtComment.setText(currentItem.getContent());
        holder.txtDate.setText(currentItem.getDate());
        // Both branches set the visibility, so a recycled row shows or hides for its own item.
        if (currentItem.getAns_dr() != null) {
            // The prefix and a newline go in front of the answer, so the answer starts on its own
            // line.
            holder.txtDrAns.setText("پاسخ پزشک: \n" + currentItem.getAns_dr());
            holder.txtDrAns.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, keeps the space the answer would take in the row.
            holder.txtDrAns.setVisibility(View.INVISIBLE);
        }
        if (currentItem.getRateStar() != null) {
            // The slash stands in for a decimal point, so "3/5" becomes "3.5" and sets 3.5 stars.
            // Text that is still not a number after the swap throws NumberFormatException out of
            // getView.
            holder.rate.setRating(Float.parseFloat(currentItem.getRateStar().replace("/", ".")));
            holder.rate.setVisibility(View.VISIBLE);
        } else {
            // The rating is reset to 0 as well as hidden, so a recycled row keeps no stars from
            // its previous item.
            holder.rate.setRating(0);
            holder.rate.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    private class ViewHolder {
        TextView txtComment, txtDate, txtDrAns;
        RatingBar rate;

        public ViewHolder(View v) {
            txtDate = v.findViewById(R.id.txtDateComment);
            txtComment = v.findViewById(R.id.txtComment);
            txtDrAns = v.findViewById(R.id.txtdrAnsToComment);
            rate = v.findViewById(R.id.commentRating);
        }
    }
}
