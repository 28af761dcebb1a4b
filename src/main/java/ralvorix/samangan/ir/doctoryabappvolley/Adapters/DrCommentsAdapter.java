/*
 * Binds a RecyclerView of doctor comments whose text and doctor answers arrive as HTML fragments.
 * Before rendering, a few entities and one character are replaced in each fragment, and the result
 * goes through Html.fromHtml. The rating bar and the answer view are hidden when their values
 * contain the text "null", and the rating is also hidden when it is "0".
 */
package ralvorix.samangan.ir.doctoryabappvolley.Adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ralvorix.samangan.ir.doctoryabappvolley.Model.DrCommentsModel;
import ralvorix.samangan.ir.doctoryabappvolley.R;

import java.util.ArrayList;

public class DrCommentsAdapter extends RecyclerView.Adapter<DrCommentsAdapter.ViewHolder> {
    ArrayList<DrCommentsModel> drCommentsModels;
    Context context;

    public DrCommentsAdapter(ArrayList<DrCommentsModel> drCommentsModels, Context context) {
        this.drCommentsModels = drCommentsModels;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dr_comments_item_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final DrCommentsModel current = drCommentsModels.get(position);
        // FROM_HTML_MODE_COMPACT exists only from API 24 (N). Older devices use the
        // single-argument fromHtml, after the same replacements.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String txt = current.getText();
            // &nbsp;, &ndash; and &zwnj; become a space, a hyphen and a space, and U+064A is
            // swapped for the yeh given in the literal. For example, "a&nbsp;b" renders as "a b".
            txt = txt.replace("&nbsp;", " ").replace("\u064A", "ی").replace("&ndash;", "-").replace("&zwnj;", " ");
            holder.txtText.setText(Html.fromHtml(txt, Html.FROM_HTML_MODE_COMPACT));
        } else {
            String txt = current.getText();
            txt = txt.replace("&nbsp;", " ").replace("\u064A", "ی").replace("&ndash;", "-").replace("&zwnj;", " ");
            holder.txtText.setText(Html.fromHtml(txt));
        }

        holder.txtName.setText(current.getUser_Name());

        // contains is used rather than equals, so any value holding the text null counts as
        // missing. GONE frees the rating bar's space in the row.
        if (current.getRating().contains("null") || "0".equals(current.getRating())) {
            holder.rating.setVisibility(View.GONE);
        } else {
            // Expects a whole number such as "4", which fills 4 stars. parseInt throws
            // NumberFormatException on text like "3.5".
            holder.rating.setRating(Integer.parseInt(current.getRating()));
            holder.rating.setVisibility(View.VISIBLE);
        }

        if (!current.getAnsDr().contains("null")) {
            holder.txtAnsDr.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String txt = current.getAnsDr();
                txt = txt.replace("&nbsp;", " ").replace("\u064A", "ی").replace("&ndash;", "-").replace("&zwnj;", " ");
                // A fixed label and an HTML line break go before the answer, so the answer starts
                // on the line below the label.
                txt = "پاسخ پزشک <br />" + txt;
                holder.txtAnsDr.setText(Html.fromHtml(txt, Html.FROM_HTML_MODE_COMPACT));
            } else {
                String txt = current.getAnsDr();
                txt = txt.replace("&nbsp;", " ").replace("\u064A", "ی").replace("&ndash;", "-").replace("&zwnj;", " ");
                txt = "پاسخ پزشک <br />" + txt;
                holder.txtAnsDr.setText(Html.fromHtml(txt));
            }
        } else {
            holder.txtAnsDr.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return drCommentsModels.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, and it only matters if stable ids are switched on.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtName, txtText, txtAnsDr;
        RatingBar rating;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.lblDrCommentUserMob);
            txtAnsDr = itemView.findViewById(R.id.lblDrCommentAnsDr);
            txtText = itemView.findViewById(R.id.lblDrCommentText);
            rating = itemView.findViewById(R.id.ratingDrComment);
        }
    }
}
