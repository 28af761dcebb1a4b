/*
 * Lists appointment time slots, each with a capacity line. A tapped slot's time and that same
 * capacity text go to the owning screen through the abstract GoToGetReception. getCount() selects
 * one of three displays: above 50, 1 to 50, or zero and below. Every row stays clickable whatever
 * its count.
 */
package ralvorix.samangan.ir.doctoryabappvolley.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ralvorix.samangan.ir.doctoryabappvolley.Model.NobatTimeModel;
import ralvorix.samangan.ir.doctoryabappvolley.R;

import java.util.ArrayList;

public abstract class NobatTimeAdapter extends RecyclerView.Adapter<NobatTimeAdapter.MyViewHolder>{

    Context context;
    ArrayList<NobatTimeModel> nobatTimeModels;

    public abstract void GoToGetReception(String time, String capacity);

    public NobatTimeAdapter(Context context, ArrayList<NobatTimeModel> nobatTimeModels) {
        this.context = context;
        this.nobatTimeModels = nobatTimeModels;
    }

    @NonNull
    @Override
    public NobatTimeAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v= LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.nobat_time_layout,viewGroup,false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull NobatTimeAdapter.MyViewHolder myViewHolder, int i) {
        final NobatTimeModel current=nobatTimeModels.get(i);
        myViewHolder.txtTime.setText(current.getTime());
        // Declared final and assigned exactly once in each branch, which Java requires for the
        // click listener to capture it. It always holds the same text that is put in txtCount.
        final String capacity;

        // A count over 50 takes this red fixed text, so 51 lands here. A count from 1 to 50 shows
        // the count in grey, so 12 gives a label containing 12. A count of 0 or below takes the
        // other red fixed text.
        if (current.getCount()>50){
            myViewHolder.txtCount.setText("\u063a\u06cc\u0631 \u0642\u0627\u0628\u0644 \u067e\u0630\u06cc\u0631\u0634");
            myViewHolder.txtCount.setTextColor(Color.RED);
            capacity="\u063a\u06cc\u0631 \u0642\u0627\u0628\u0644 \u067e\u0630\u06cc\u0631\u0634";
        }
        else{
            if (current.getCount() > 0) {
                myViewHolder.txtCount.setText("\u0638\u0631\u0641\u06cc\u062a : " + current.getCount() + " \u0646\u0641\u0631");
                myViewHolder.txtCount.setTextColor(Color.parseColor("#888888"));
                capacity = "\u0638\u0631\u0641\u06cc\u062a : " + current.getCount() + " \u0646\u0641\u0631";
            } else {
                myViewHolder.txtCount.setText("\u0638\u0631\u0641\u06cc\u062a \u062a\u06a9\u0645\u0640\u0640\u06cc\u0644 \u0634\u0640\u062f");
                myViewHolder.txtCount.setTextColor(Color.RED);
                capacity = "\u0638\u0631\u0641\u06cc\u062a \u062a\u06a9\u0645\u0640\u0640\u06cc\u0644 \u0634\u0640\u062f";
            }
        }
        // Concatenating with an empty string turns getSubid() into text for setText.
        myViewHolder.txtSubID.setText(current.getSubid()+"");
        // Captures current and capacity from this bind, so the callback gets the time and capacity
        // text the row is showing.
        myViewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoToGetReception(current.getTime(), capacity);
            }
        });
    }

    @Override
    public int getItemCount() {
        return nobatTimeModels.size();
    }

    /**
     * Views are found once per inflated row; root is the click target that onBindViewHolder wires.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView txtTime,txtCount,txtSubID;
        LinearLayout root;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            txtTime=itemView.findViewById(R.id.txtTimeInList);
            txtCount=itemView.findViewById(R.id.txtReceptionLimit);
            txtSubID=itemView.findViewById(R.id.txtSubNobatId);
            root=itemView.findViewById(R.id.rootNobatTimesLayout);
        }
    }
}
