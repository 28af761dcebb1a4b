/*
 * Shows a user's booked appointments as a list of rows and hands cancellation back to the screen
 * that owns the list. The adapter is abstract: the owner subclasses it and supplies
 * UserNobatCancelRequest, which a row's cancel button calls. The type flag is fixed at
 * construction and picks one look for every row. That look is either red text with the cancel
 * button hidden, or blue text with the button wired to the callback. Each bind copies the model's
 * fields into the row's text views and then attaches a slide-in animation to the row root.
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

import ralvorix.samangan.ir.doctoryabappvolley.Model.MyNobatsModel;
import ralvorix.samangan.ir.doctoryabappvolley.R;

import java.util.ArrayList;

public abstract class MyNobatsAdapter extends RecyclerView.Adapter<MyNobatsAdapter.ViewHolder>{

    /**
     * Used only to load the slide-in animation on each bind.
     */
    Context context;
    ArrayList<MyNobatsModel> myNobatsModels;
    /**
     * Never changes after construction, so every row of one adapter takes the same branch in
     * onBindViewHolder.
     */
    boolean type;
    /**
     * Implemented by the owning screen and called from a row's cancel button when type is true. It
     * receives getId() as text, getMelliCode(), getMob() and the adapter position the row was
     * bound at.
     */
    public abstract void UserNobatCancelRequest(String receptionId,String melli,String mob,int position);

    public MyNobatsAdapter(Context context, ArrayList<MyNobatsModel> myNobatsModels, boolean type) {
        this.context = context;
        this.myNobatsModels = myNobatsModels;
        this.type=type;
    }

    @NonNull
    @Override
    public MyNobatsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_nobat_layout,viewGroup,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyNobatsAdapter.ViewHolder viewHolder, final int i) {
        Animation animation= AnimationUtils.loadAnimation(context,R.anim.mave_right_anim);
        // getId() must be non-null, because toString() is called on it below and again in the
        // click handler.
        final MyNobatsModel current=myNobatsModels.get(i);

        viewHolder.txtDrName.setText(current.getDrName());
        viewHolder.txtSub.setText(current.getSubject());
        viewHolder.txtDate.setText(current.getDate());
        viewHolder.txtTime.setText(current.getTime());
        viewHolder.txtName.setText(current.getName());
        viewHolder.txtMelli.setText(current.getMelliCode());
        viewHolder.txtRequested.setText(current.getRequested());
        viewHolder.txtCode.setText(current.getCode());
        viewHolder.txtActiveNobatID.setText((current.getId()).toString());

        // When type is false, every text is red and there is no cancel button. When type is true,
        // the text is blue and the button is live; its handler captures current and i from this
        // bind.
        if (!type){
                viewHolder.txtDrName.setTextColor(Color.RED);
                viewHolder.txtSub.setTextColor(Color.RED);
                viewHolder.txtDate.setTextColor(Color.RED);
                viewHolder.txtTime.setTextColor(Color.RED);
                viewHolder.txtName.setTextColor(Color.RED);
                viewHolder.txtMelli.setTextColor(Color.RED);
                viewHolder.txtRequested.setTextColor(Color.RED);
                viewHolder.txtCode.setTextColor(Color.RED);
                viewHolder.btnUserNobatCancel.setVisibility(View.GONE);
        }
        else {
            viewHolder.txtDrName.setTextColor(Color.parseColor("#0075ac"));
            viewHolder.txtSub.setTextColor(Color.parseColor("#0075ac"));
            viewHolder.txtDate.setTextColor(Color.parseColor("#0075ac"));
            viewHolder.txtTime.setTextColor(Color.parseColor("#0075ac"));
            viewHolder.txtName.setTextColor(Color.parseColor("#0075ac"));
            viewHolder.txtMelli.setTextColor(Color.parseColor("#0075ac"));
            viewHolder.txtRequested.setTextColor(Color.parseColor("#0075ac"));
            viewHolder.txtCode.setTextColor(Color.parseColor("#0075ac"));
            viewHolder.btnUserNobatCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserNobatCancelRequest(current.getId().toString(),current.getMelliCode(),current.getMob(),i);
                }
            });
        }


        // Attached after the text is set; a new Animation is loaded per bind, so a row slides in
        // again whenever it is rebound while scrolling.
        viewHolder.myRootLayout.setAnimation(animation);

    }

    @Override
    public int getItemCount() {
        return myNobatsModels.size();
    }

    /**
     * Looks each child view up once when the row is inflated, so binds reuse the references. An id
     * missing from my_nobat_layout leaves its field null, and the bind then throws.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        TextView txtDrName,txtDate,txtTime,txtMelli,txtName,txtRequested,txtCode,txtSub,txtActiveNobatID;
        Button btnUserNobatCancel;
        LinearLayout myRootLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txtDate=itemView.findViewById(R.id.txtMyNobatDate);
            txtDrName=itemView.findViewById(R.id.txtMyNobatDrName);
            txtMelli=itemView.findViewById(R.id.txtMyNobatNationalCode);
            txtName=itemView.findViewById(R.id.txtMyNobatName);
            txtSub=itemView.findViewById(R.id.txtMyNobatSubject);
            txtTime=itemView.findViewById(R.id.txtMyNobatTime);
            txtRequested=itemView.findViewById(R.id.txtMyNobatDateRequested);
            txtCode=itemView.findViewById(R.id.txtMyNobatCode);
            myRootLayout=itemView.findViewById(R.id.linearRootMyNobats);
            txtActiveNobatID=itemView.findViewById(R.id.txtActiveNobatID);
            btnUserNobatCancel=itemView.findViewById(R.id.btnUserNobatCancel);

        }
    }
}
