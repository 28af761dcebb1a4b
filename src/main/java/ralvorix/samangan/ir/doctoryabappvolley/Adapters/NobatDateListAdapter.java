/*
 * Shows the available appointment days as date cards and reports the picked day to the owning
 * screen. Each bind splits the model's date string at fixed character positions into year, month
 * and day. ReturnMonthName turns the two-digit month into a name. The owner supplies the abstract
 * LoadTimes, which is called with the full date string and the day name when a card is tapped.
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

import ralvorix.samangan.ir.doctoryabappvolley.Model.NobatDateModel;
import ralvorix.samangan.ir.doctoryabappvolley.R;

import java.util.ArrayList;

public abstract class NobatDateListAdapter extends RecyclerView.Adapter<NobatDateListAdapter.MyViewHolder>
{
    Context context;
    ArrayList<NobatDateModel> nobatDateModels;
    /**
     * Implemented by the owner; gets getDate() unchanged, together with getDayName() of the tapped
     * card.
     */
    public abstract void LoadTimes(String nobatDate,String nobatName);

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView= LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.nobat_date_list,viewGroup,false);
        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int i) {
        final NobatDateModel nobatDateModel=nobatDateModels.get(i);
        holder.txtDateName.setText(nobatDateModel.getDayName());
        // Assumes a date string at least ten characters long: four-digit year, separator,
        // two-digit month, separator, two-digit day. Characters 8–9 become the day, 5–6 the month
        // and 0–3 the year. A shorter string makes substring throw
        // StringIndexOutOfBoundsException.
        holder.txtDateDay.setText(nobatDateModel.getDate().substring(8,10));
        holder.txtDateMonth.setText(ReturnMonthName(nobatDateModel.getDate().substring(5,7)));
        holder.txtDateYaer.setText(nobatDateModel.getDate().substring(0,4));

        // Captures this bind's model, so a recycled card reports the date it currently shows, not
        // the one it was first bound to.
        holder.ListItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadTimes(nobatDateModel.getDate(),nobatDateModel.getDayName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return nobatDateModels.size();
    }

    public NobatDateListAdapter(ArrayList<NobatDateModel> nobatDateModels, Context context) {
        this.context = context;
        this.nobatDateModels = nobatDateModels;
    }

    /**
     * Views are found once per inflated card; ListItems, the view with id DateListItem, is the
     * click target set in onBindViewHolder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        LinearLayout layoutDates;
        public TextView txtDateName,txtDateDay,txtDateMonth,txtDateYaer;
        public LinearLayout ListItems;

        public MyViewHolder(@NonNull View v) {
            super(v);

            txtDateDay=v.findViewById(R.id.txtNobatDateDay);
            txtDateName=v.findViewById(R.id.txtNobatDateDayName);
            txtDateMonth=v.findViewById(R.id.txtNobatDateMonth);
            txtDateYaer=v.findViewById(R.id.txtNobatDateYear);
            ListItems=v.findViewById(R.id.DateListItem);
            layoutDates=v.findViewById(R.id.linearNobatDateLayout);
        }
    }

    /**
     * Maps a two-digit month string from "01" to "12" onto one of twelve fixed names. Matching is
     * on exact text, so "1" or "13" falls to the default. The default returns the four-letter
     * string "null" rather than a null reference, so no path returns null.
     */
    private String ReturnMonthName(String monthNumber) {
        String monthName = null;
        switch (monthNumber) {
            case "01":
                monthName = "\u0641\u0631\u0648\u0631\u062f\u06cc\u0646";
                break;
            case "02":
                monthName = "\u0627\u0631\u062f\u06cc\u0628\u0647\u0634\u062a";
                break;
            case "03":
                monthName = "\u062e\u0640\u0631\u062f\u0627\u062f";
                break;
            case "04":
                monthName = "\u062a\u0640\u0640\u06cc\u0631";
                break;
            case "05":
                monthName = "\u0645\u0640\u0640\u0631\u062f\u0627\u062f";
                break;
            case "06":
                monthName = "\u0634\u0647\u0631\u06cc\u0648\u0631";
                break;
            case "07":
                monthName = "\u0645\u0647\u0640\u0640\u0631";
                break;
            case "08":
                monthName = "\u0622\u0628\u0640\u0627\u0646";
                break;
            case "09":
                monthName = "\u0622\u0630\u0631";
                break;
            case "10":
                monthName = "\u062f\u06cc";
                break;
            case "11":
                monthName = "\u0628\u0647\u0645\u0646";
                break;
            case "12":
                monthName = "\u0627\u0633\u0641\u0646\u062f";
                break;
            default:
                monthName = "null";
                break;
        }
        return monthName;
    }
}
