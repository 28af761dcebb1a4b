/*
 * Binds a list of takhasos entries into a RecyclerView, showing each name and ID beside the same
 * dot icon. The adapter holds the caller's list, and uses its Context only to resolve the icon by
 * name. It attaches no click handling.
 */
package ralvorix.samangan.ir.doctoryabappvolley.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import ralvorix.samangan.ir.doctoryabappvolley.Model.StaticTakhasosModel;
import ralvorix.samangan.ir.doctoryabappvolley.R;

import java.util.ArrayList;

public class MyListTakhasosAdapter extends RecyclerView.Adapter<MyListTakhasosAdapter.MyViewHolder> {

    ArrayList<StaticTakhasosModel> staticTakhasosModels;
    Context context;

    public MyListTakhasosAdapter(ArrayList<StaticTakhasosModel> staticTakhasosModels, Context context) {
        this.staticTakhasosModels = staticTakhasosModels;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is inflated against the parent for its layout params but not attached, because
        // RecyclerView adds it itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_takhasos, viewGroup, false);

        MyViewHolder holder = new MyViewHolder(v);

        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
        // Rows are read by position, so the list must not change without notifying the adapter.
        StaticTakhasosModel current = staticTakhasosModels.get(i);
        myViewHolder.txtName.setText(current.getName());
        myViewHolder.txtID.setText(current.getID());
        // Both branches load the same drawable, so even and odd rows look the same.
        if (i % 2 == 0) {
            // getIdentifier finds the drawable by name at runtime and returns 0 when no such
            // resource exists. In that case getDrawable throws Resources.NotFoundException.
            int drawImgId = context.getResources().getIdentifier("@drawable/dot", null, context.getPackageName());
            // A null theme loads the drawable without theme attributes.
            Drawable d = ResourcesCompat.getDrawable(context.getResources(), drawImgId, null);
            myViewHolder.img.setImageDrawable(d);
        } else {
            int drawImgId = context.getResources().getIdentifier("@drawable/dot", null, context.getPackageName());
            Drawable d = ResourcesCompat.getDrawable(context.getResources(), drawImgId, null);
            myViewHolder.img.setImageDrawable(d);

        }
    }

    @Override
    public int getItemCount() {
        return staticTakhasosModels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtName, txtID;
        public ImageView img;

        public MyViewHolder(final View view) {
            super(view);
            txtID = view.findViewById(R.id.txtTakhasosID);
            txtName = view.findViewById(R.id.Takhasostitle);
            img = view.findViewById(R.id.Takhasosicon);


        }
    }
}
