/*
 * Lists a user's visit-call records and lets rows with status 2 pass their token back to the
 * owning screen. The owner supplies the abstract ShowPrereception, which is called from the button
 * that only status-2 rows show. Each bind attaches a fresh animation and clears the cost text and
 * the button. It then fills in the doctor name, date, time, a prefixed code and the status line
 * chosen by getSt().
 */
package ralvorix.samangan.ir.doctoryabappvolley.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ralvorix.samangan.ir.doctoryabappvolley.Model.MyVisitCallModel;
import ralvorix.samangan.ir.doctoryabappvolley.R;

import java.util.ArrayList;

public abstract class MyVisitCallAdeptor extends RecyclerView.Adapter<MyVisitCallAdeptor.ViewHolder>{

    /**
     * Used only to load the row animation on each bind.
     */
    Context context;
    ArrayList<MyVisitCallModel> myVisitCallModels;

    /**
     * Implemented by the owning screen; receives getToken() of the row whose button was pressed.
     */
    public abstract void ShowPrereception(String token);

    public MyVisitCallAdeptor(Context context, ArrayList<MyVisitCallModel> myVisitCallModels) {
        this.context = context;
        this.myVisitCallModels = myVisitCallModels;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_visitcall_layout,viewGroup,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int i) {
        Animation animation= AnimationUtils.loadAnimation(context,R.anim.mave_right_anim);
        // Set before any text is bound; loading a new Animation per bind makes a rebound row
        // animate again while scrolling.
        viewHolder.MyRootLayout.setAnimation(animation);

        // Read from the list at the bind position; the click listener below keeps this reference
        // rather than the position.
        final MyVisitCallModel current=myVisitCallModels.get(i);

        viewHolder.txtDrName.setText(current.getDr_username());
        viewHolder.txtDate.setText(current.getDate());
        viewHolder.txtTime.setText(current.getTime());
        // The code is the id with a fixed prefix, so id 42 is shown as VC-42.
        viewHolder.txtCode.setText("VC-" +current.getId());


        // getSt() picks the status text and colour. Only 0, 1, 2 and 4 have branches; any other
        // value, 3 included, just clears the status text. Only 1, 2 and 4 fill txtPay, and those
        // branches append a fixed suffix to getPay(). A recycled holder starts with no cost and
        // no prescription button.
        viewHolder.txtPay.setText("");
        viewHolder.btnPrereception.setVisibility(View.GONE);
        if (current.getSt()==0){
            viewHolder.txtSt.setTextColor(Color.parseColor("#ee0000"));
            viewHolder.txtSt.setText("\u26d4\ufe0f \u067e\u0631\u062f\u0627\u062e\u062a \u0646\u0634\u062f\u0647");
        }
        else if (current.getSt()==1){
            viewHolder.txtSt.setTextColor(Color.parseColor("#d621ba"));
            viewHolder.txtPay.setText(current.getPay() + " \u062a\u0648\u0645\u0627\u0646");
            viewHolder.txtSt.setText("\ud83e\udded \u062f\u0631 \u0627\u0646\u062a\u0638\u0627\u0631 \u0628\u0631\u0642\u0631\u0627\u0631\u06cc \u062a\u0645\u0627\u0633");
        }
        else if (current.getSt()==2){
            viewHolder.txtPay.setText(current.getPay() + " \u062a\u0648\u0645\u0627\u0646");
            viewHolder.btnPrereception.setVisibility(View.VISIBLE);
            // Reattached on every status-2 bind and captures this bind's model, so a recycled
            // holder reports the token of the record it now shows.
            viewHolder.btnPrereception.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowPrereception(current.getToken());
                }
            });
            viewHolder.txtSt.setTextColor(Color.parseColor("#06cc4e"));
            viewHolder.txtSt.setText("\u2705 \u0627\u0646\u062c\u0627\u0645 \u0634\u062f\u0647");
        }
        else if (current.getSt()==4){
            viewHolder.txtSt.setTextColor(Color.parseColor("#ffdce4"));
            viewHolder.txtPay.setText(current.getPay() + " \u062a\u0648\u0645\u0627\u0646");
            viewHolder.txtSt.setText("\ud83d\udeb1 \u0644\u063a\u0648 \u0634\u062f\u0647");
        }
        else {
            viewHolder.txtSt.setText("");
        }


    }

    @Override
    public int getItemCount() {
        return myVisitCallModels.size();
    }


    /**
     * Resolves the row's views once per inflation. txtPay is the view with id txtMyVisitCallCost,
     * and btnPrereception is the button that onBindViewHolder hides or shows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView txtDrName,txtDate,txtTime,txtSt,txtCode,txtPay;
        Button btnPrereception;
        LinearLayout MyRootLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtDrName=itemView.findViewById(R.id.txtMyVisitCallDrName);
            txtDate=itemView.findViewById(R.id.txtMyVisitCallDate);
            txtTime=itemView.findViewById(R.id.txtMyVisitCallTime);
            txtSt=itemView.findViewById(R.id.txtMyVisitCallSt);
            txtCode=itemView.findViewById(R.id.txtMyVisitCallCode);
            txtPay=itemView.findViewById(R.id.txtMyVisitCallCost);
            btnPrereception=itemView.findViewById(R.id.btnShowPrereception);
            MyRootLayout=itemView.findViewById(R.id.LineaMyVisitCallLayout);
        }
    }
}
