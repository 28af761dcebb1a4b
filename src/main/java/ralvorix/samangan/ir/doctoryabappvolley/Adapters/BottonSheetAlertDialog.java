/*
 * Shows a bottom sheet built from the dialog layout that displays the "message" argument string,
 * as the success sheet does with its own layout.
 */
package ralvorix.samangan.ir.doctoryabappvolley.Adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ralvorix.samangan.ir.doctoryabappvolley.R;

public class BottonSheetAlertDialog extends BottomSheetDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_dialog, container, false);
        TextView txt = v.findViewById(R.id.txtAlertBottonSheet);
        // Arguments must be set before the sheet is shown. A missing Bundle makes getArguments()
        // null and this call throws NullPointerException.
        txt.setText(getArguments().getString("message"));
        return v;
    }
}
