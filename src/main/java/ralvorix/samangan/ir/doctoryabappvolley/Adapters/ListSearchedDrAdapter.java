/*
 * Binds doctor search results into a RecyclerView and leaves two actions to a subclass. load_more
 * is requested when binding reaches the last five rows, and DisplayDrInfo is called with a doctor
 * id when a row is tapped. Each bind fills the text fields, parses the rating, sets the
 * verification badge, photo and appointment icon, and attaches the click listener and an entry
 * animation. Any exception during a bind is caught and shown as a toast.
 */
package ralvorix.samangan.ir.doctoryabappvolley.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;

import ralvorix.samangan.ir.doctoryabappvolley.Calligraphy;
import ralvorix.samangan.ir.doctoryabappvolley.CircularNetworkImageView;
import ralvorix.samangan.ir.doctoryabappvolley.Model.SearchDrModel;
import ralvorix.samangan.ir.doctoryabappvolley.R;

import java.util.ArrayList;

public abstract class ListSearchedDrAdapter extends RecyclerView.Adapter<ListSearchedDrAdapter.ViewHolder> {

    /**
     * Fetched once when the adapter is created, and fetched again in onBindViewHolder if it was
     * null at that point.
     */
    ImageLoader imageLoader = Calligraphy.getInstance().getImageLoader();
    Context context;
    ArrayList<SearchDrModel> searchDrModels;
    String idC, idT, q;

    public ListSearchedDrAdapter(Context context, ArrayList<SearchDrModel> searchDrModels) {
        this.context = context;
        this.searchDrModels = searchDrModels;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.spc_list_items, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {
        try {
            final SearchDrModel currentItem = searchDrModels.get(i);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.mave_right_anim);
            viewHolder.txtName.setText(currentItem.getName());
            viewHolder.txtSub.setText(currentItem.getSub_dr());
            viewHolder.txtCity.setText(currentItem.getCity());
            viewHolder.ID.setText(currentItem.getId());
            viewHolder.txtStreet.setText(currentItem.getStreet());
            try {
                // A slash is read as a decimal point, so "4/5" becomes 4.5 stars. A null rating or
                // text that cannot be parsed falls into the catch and shows 0 stars.
                viewHolder.ratingBar.setRating(Float.parseFloat(currentItem.getRating().replace("/", ".")));
            } catch (Exception e) {
                viewHolder.ratingBar.setRating(0);
            }
            // The null check comes first, so length() is never called on null. The badge shows
            // only for a username longer than three characters that is not the text "null": "abc"
            // hides it and "abcd" shows it.
            if (currentItem.getUsername() == null || "null".equals(currentItem.getUsername()) || currentItem.getUsername().length() <= 3) {
                viewHolder.Verify.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.Verify.setVisibility(View.VISIBLE);
            }
            if (imageLoader == null) {
                imageLoader = Calligraphy.getInstance().getImageLoader();
            }

            // A doctor without a picture clears the photo a recycled row may still show.
            if (currentItem.isHasPic()) {
                // The photo URL is a fixed base followed by the doctor id and .jpg, so id 42 loads
                // a file named 42.jpg.
                viewHolder.img.setImageUrl("https://clinic-directory.example/img/drsimg/" + currentItem.getId() + ".jpg", imageLoader);
            } else {
                viewHolder.img.setImageUrl(null, imageLoader);
            }

            if (currentItem.isHasNobat()) {
                // getIdentifier looks the drawable up by name at runtime. A missing name yields 0,
                // getDrawable then throws, and the outer catch turns that into a toast.
                Drawable d = ResourcesCompat.getDrawable(context.getResources(),
                        context.getResources().getIdentifier("@drawable/yes_nobat", null, context.getPackageName()), null);
                viewHolder.Appointment.setImageDrawable(d);
            } else {
                Drawable d = ResourcesCompat.getDrawable(context.getResources(),
                        context.getResources().getIdentifier("@drawable/not_nobat", null, context.getPackageName()), null);
                viewHolder.Appointment.setImageDrawable(d);
            }


            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DisplayDrInfo(currentItem.getId());
                }
            });

            // ask for the next page when the list is close to its end
            if (i >= (getItemCount() - 5)) {
                // Each bind of a row in that range calls again, so one page end can call load_more
                // several times. With fewer than five items every row qualifies: 3 items give 3 -
                // 5 = -2, and every position is at least that. The subclass must cope with repeat
                // calls.
                load_more(i);
            }

             // A new animation is loaded and attached on every bind, including binds of recycled
             // rows.
             viewHolder.root.setAnimation(animation);

        } catch (Exception e) {
            // The toast shows the exception's class and message. Fields set before the failure
            // keep their new values, and the rest keep whatever the row showed before.
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public int getItemCount() {
        return searchDrModels.size();
    }

    /**
     * position is the adapter position whose bind triggered the call.
     */
    public abstract void load_more(int position);

    public abstract void DisplayDrInfo(String drID);

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtName, txtSub, txtCity, ID, txtStreet;
        LinearLayout root;
        ImageView Appointment, Verify;
        RatingBar ratingBar;
        CircularNetworkImageView img;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.rootListSearchDr);
            txtName = itemView.findViewById(R.id.txt_name);
            txtSub = itemView.findViewById(R.id.txt_sub);
            txtCity = itemView.findViewById(R.id.txt_city);
            ID = itemView.findViewById(R.id.txtID);
            txtStreet = itemView.findViewById(R.id.txt_street);
            ratingBar = itemView.findViewById(R.id.spc_Rating);
            Verify = itemView.findViewById(R.id.Search_Verify);
            Appointment = itemView.findViewById(R.id.imgAppointment);
            img = itemView.findViewById(R.id.thumbnail);
        }
    }

}
