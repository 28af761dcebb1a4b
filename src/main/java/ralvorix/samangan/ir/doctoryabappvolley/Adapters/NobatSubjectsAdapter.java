/*
 * Lists appointment subjects and forwards a tapped subject's details to the owning screen through
 * the abstract GetNobatDates. Each row shows only the subject text. The click passes the subject,
 * its sub id, the isAllowNextMonth() flag and the getLimitNextMonth() value.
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

import ralvorix.samangan.ir.doctoryabappvolley.Model.NobatSubjectsModel;
import ralvorix.samangan.ir.doctoryabappvolley.R;

import java.util.ArrayList;

public abstract class NobatSubjectsAdapter extends RecyclerView.Adapter<NobatSubjectsAdapter.ViewHolder>{

    Context context;
    ArrayList<NobatSubjectsModel> Subjects;

    /**
     * Implemented by the owner; the arguments come in this order: subject text, sub id, the
     * isAllowNextMonth() result, then getLimitNextMonth().
     */
    public abstract void GetNobatDates(String subName, String subID, boolean allow,Integer limitNextMonth);

    public NobatSubjectsAdapter(Context context,ArrayList<NobatSubjectsModel> subjectsModels) {
        this.context = context;
        this.Subjects = subjectsModels;
    }

    @NonNull
    @Override
    public NobatSubjectsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v= LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.nobat_subjects_layout,viewGroup,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull NobatSubjectsAdapter.ViewHolder viewHolder, int i) {

        final NobatSubjectsModel currentItem=Subjects.get(i);

        viewHolder.txtSubject.setText(currentItem.getSubject());

        // Reattached on each bind with this bind's model captured, so a recycled row reports the
        // subject it now shows.
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetNobatDates(currentItem.getSubject(),currentItem.getSubID(),
                        currentItem.isAllowNextMonth(),currentItem.getLimitNextMonth());
            }
        });

    }

    @Override
    public int getItemCount() {
        return Subjects.size();
    }


    /**
     * Uses the position as the id. RecyclerView reads ids only when stable ids are turned on, and
     * with this mapping an id follows the slot in the list rather than the subject.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView txtSubject;
        LinearLayout root;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtSubject=itemView.findViewById(R.id.txtNobatSubject);
            root=itemView.findViewById(R.id.rootNobatSubjects);
        }
    }
}
