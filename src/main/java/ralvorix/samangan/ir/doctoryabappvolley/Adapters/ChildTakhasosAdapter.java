/*
 * Binds a RecyclerView of child takhasos entries, showing each entry's name and its two ids. The
 * class is abstract: a subclass supplies LoadSpecialTakhasos, which a tap on a row calls with that
 * row's IdC and IdT. The adapter itself only displays rows and forwards clicks.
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

import ralvorix.samangan.ir.doctoryabappvolley.Model.ChildTakhasosModel;
import ralvorix.samangan.ir.doctoryabappvolley.R;

import java.util.ArrayList;

public abstract class ChildTakhasosAdapter extends RecyclerView.Adapter<ChildTakhasosAdapter.MyViewHolder> {

    Context context;
    ArrayList<ChildTakhasosModel> childTakhasosModels;

    public ChildTakhasosAdapter(Context context, ArrayList<ChildTakhasosModel> childTakhasosModels) {
        this.context = context;
        this.childTakhasosModels = childTakhasosModels;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The row is inflated with the parent for its layout params but not attached (false),
        // because RecyclerView attaches it itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.child_takhasos_list, viewGroup, false);
        MyViewHolder holder = new MyViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        // final so the click listener captures this binding's item. Binding a recycled holder
        // again replaces the listener, so a tap always reports the ids now shown.
        final ChildTakhasosModel current = childTakhasosModels.get(i);

        myViewHolder.lblTakhasosName.setText(current.getName());
        myViewHolder.lblIdC.setText(current.getIdC());
        myViewHolder.lblIdT.setText(current.getIdT());
        myViewHolder.ListItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadSpecialTakhasos(current.getIdC(), current.getIdT());
            }
        });
    }

    @Override
    public int getItemCount() {
        return childTakhasosModels.size();
    }

    /**
     * Called on the UI thread from the row click with the bound item's IdC and IdT. The subclass
     * decides what loading means.
     */
    public abstract void LoadSpecialTakhasos(String IdC, String IdT);

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView lblTakhasosName;
        public TextView lblIdC;
        public TextView lblIdT;
        public LinearLayout ListItems;

        public MyViewHolder(@NonNull View view) {
            super(view);
            lblTakhasosName = view.findViewById(R.id.lblTakhaososName);
            lblIdC = view.findViewById(R.id.lblIdC);
            lblIdT = view.findViewById(R.id.lblIdT);
            ListItems = view.findViewById(R.id.ChildTakhasosListItem);
        }
    }
}
