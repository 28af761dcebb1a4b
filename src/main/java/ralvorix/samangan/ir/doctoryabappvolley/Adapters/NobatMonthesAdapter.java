/*
 * Lists date ranges, each with a name, a start date, an end date and a sub id. The tapped range is
 * passed back to the owning screen through the abstract GetAllDates. Binding copies the four
 * values into text views, and the click sends the same sub id and both dates, unchanged, to the
 * callback.
 */
package ralvorix.samangan.ir.doctoryabappvolley.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ralvorix.samangan.ir.doctoryabappvolley.Model.AllDates;
import ralvorix.samangan.ir.doctoryabappvolley.R;

import java.util.ArrayList;

public abstract class NobatMonthesAdapter extends RecyclerView.Adapter<NobatMonthesAdapter.MyViewHolder> {
    Context context;
    ArrayList<AllDates> nobatDatesModels;

    /**
     * Implemented by the owner; receives getSubID(), getsDate() and geteDate() of the tapped row.
     */
    public abstract void GetAllDates(Integer subID,String sDate,String eDate);

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView= LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.dates_list,viewGroup,false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int i) {

        final AllDates nobatDateModel=nobatDatesModels.get(i);
        holder.txtNobatMonthName.setText(nobatDateModel.getName());
        holder.txt_sDate.setText(nobatDateModel.getsDate());
        holder.txt_eDate.setText(nobatDateModel.geteDate());
        // getSubID() must be non-null, because toString() is called on it; the same Integer is
        // handed to the callback on click.
        holder.txtNobatDatesSubID.setText(nobatDateModel.getSubID().toString());

        // Captures this bind's model, so after recycling the listener sends the values of the row
        // now shown.
        holder.ListItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetAllDates(nobatDateModel.getSubID(),nobatDateModel.getsDate(),nobatDateModel.geteDate());
            }
        });
    }

    @Override
    public int getItemCount() {
        return nobatDatesModels.size();
    }

    public NobatMonthesAdapter(ArrayList<AllDates> nobatDatesModels, Context context) {
        this.context = context;
        this.nobatDatesModels = nobatDatesModels;
    }

    /**
     * Views are found once per inflated row from dates_list; the item view DatesListItem is the
     * click target.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        LinearLayout layoutDates;
        public TextView txtNobatMonthName,txt_sDate,txt_eDate,txtNobatDatesSubID;
        public LinearLayout ListItems;

        public MyViewHolder(@NonNull View v) {
            super(v);

            txtNobatMonthName=v.findViewById(R.id.txtNobatMonthName);
            txt_sDate=v.findViewById(R.id.txt_sDate);
            txt_eDate=v.findViewById(R.id.txt_eDate);
            txtNobatDatesSubID=v.findViewById(R.id.txtNobatDatesSubID);
            ListItems=v.findViewById(R.id.DatesListItem);
        }
    }
}
