/*
 * Shows the doctors bookmarked in the local SQLite database as a filterable list, with a bottom
 * navigation bar and a back button. onCreate opens the database through DataBaseHelper and calls
 * DisplayBookmarked. DisplayBookmarked either shows an empty-state layout with an animated GIF, or
 * fills two lists from the cursor: bookmarkedModels, which backs the adapter, and
 * CopyBookmarkedModels, a snapshot of every loaded row. Typing in the filter field rebuilds
 * bookmarkedModels in place from that snapshot, so the adapter keeps the same list object and only
 * needs notifyDataSetChanged.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.AnimateGifMode;

import ralvorix.samangan.ir.doctoryabappvolley.Adapters.BookmarkedAdapter;
import ralvorix.samangan.ir.doctoryabappvolley.Helpers.DataBaseHelper;
import ralvorix.samangan.ir.doctoryabappvolley.Model.BookmarkedModel;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class BookMarkedActivity extends AppCompatActivity {
    BottomNavigationView btnNavigation;
    DataBaseHelper myDB;
    LinearLayout linearLayoutNotFound, linearBookedList;
    ImageView imgCry, imgBack;
    SQLiteDatabase database;
    ListView listViewBookMarked;
    /**
     * bookmarkedModels is the list the adapter displays and is cleared and refilled on each filter
     * change; CopyBookmarkedModels holds every row read at load time and is what the filter reads
     * from. Both stay null when there is no bookmark.
     */
    ArrayList<BookmarkedModel> bookmarkedModels, CopyBookmarkedModels;
    BookmarkedAdapter bookmarkedAdapter;
    EditText txtFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_marked);
        linearLayoutNotFound = findViewById(R.id.LinearNoneBooked);
        linearBookedList = findViewById(R.id.bookedListLayout);
        listViewBookMarked = findViewById(R.id.BookedList);

        myDB = new DataBaseHelper(BookMarkedActivity.this);
        // The writable database handle is kept in a field, while the queries below go through myDB
        // itself.
        database = myDB.getWritableDatabase();
        DisplayBookmarked();

        btnNavigation = findViewById(R.id.btnNaigation);

        btnNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Item 1 opens the user panel and closes this screen. Item 2 opens the web view as
                // a new task and clears the existing task, so finish is not called here. Item 3
                // opens the web view on another page and closes this screen. Any other item
                // returns false, so its selection is not shown.
                switch (menuItem.getItemId()) {
                    case R.id.item_1:
                        Intent intent1 = new Intent(BookMarkedActivity.this, UserPanelActivity.class);
                        startActivity(intent1);
                        finish();
                        return true;
                    case R.id.item_2:
                        Intent intent2 = new Intent(BookMarkedActivity.this, WebViewActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent2.putExtra("url", "https://clinic-portal.example/?app=y");
                        startActivity(intent2);
                        return true;
                    case R.id.item_3:
                        Intent intent3 = new Intent(BookMarkedActivity.this, WebViewActivity.class);
                        intent3.putExtra("url", "https://clinic-portal.example/Users/Nobats/");
                        startActivity(intent3);
                        finish();
                        return true;
                }
                return false;
            }
        });
        // Marks the first menu item as selected when this screen opens.
        btnNavigation.getMenu().getItem(0).setChecked(true);

        imgBack = findViewById(R.id.BookedBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookMarkedActivity.this.finish();
            }
        });
        txtFilter = findViewById(R.id.txtFilterBooked);
        txtFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The adapter's own list is emptied rather than replaced, so the adapter keeps
                // pointing at the same object.
                bookmarkedModels.clear();
                // A row of the full copy is kept while it is still bookmarked and its doctor name
                // or specialty contains the typed text, matched case-sensitively; an empty field
                // keeps them all.
                for (BookmarkedModel bookmarkedModel : CopyBookmarkedModels) {
                    // Each row is checked with myDB.IsBookMarked on every keystroke, so the
                    // database decides again whether a row stays, not only the snapshot.
                    if (myDB.IsBookMarked(bookmarkedModel.getDrid())) {
                        if (bookmarkedModel.getDrName().contains(charSequence) || bookmarkedModel.getTakhasos().contains(charSequence)) {
                            bookmarkedModels.add(bookmarkedModel);
                        }
                    }
                }
                bookmarkedAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void DisplayBookmarked() {
        try {
            Cursor cursor = myDB.ShowAllBooked();
            // With no rows, the list layout is hidden and the empty-state layout is shown instead;
            // the adapter and both lists are then never created.
            if (cursor.getCount() == 0) {
                linearLayoutNotFound.setVisibility(View.VISIBLE);
                linearLayoutNotFound.setBackgroundColor(Color.parseColor("#F6FCFF"));
                linearBookedList.setVisibility(View.GONE);
                imgCry = findViewById(R.id.imgCry);
                // Ion plays the animated GIF from the app assets in imgCry and shows the warning
                // drawable if loading fails.
                Ion.with(imgCry).error(R.drawable.warning).animateGif(AnimateGifMode.ANIMATE).load("file:///android_asset/cry.gif");
            } else {
                linearLayoutNotFound.setVisibility(View.GONE);
                linearBookedList.setVisibility(View.VISIBLE);
                bookmarkedModels = new ArrayList<>();
                while (cursor.moveToNext()) {
                    // Columns 1, 2, 4 and 5 of each row are passed to the model in that order; the
                    // other columns are not read.
                    BookmarkedModel bookmarkedModel = new BookmarkedModel(cursor.getString(1), cursor.getString(2), cursor.getString(4), cursor.getString(5));
                    bookmarkedModels.add(bookmarkedModel); //Adding to arrayList
                }
                CopyBookmarkedModels = new ArrayList<>();
                // addAll copies the references, so the snapshot holds the same model objects; the
                // filter can then empty bookmarkedModels and still rebuild it from every loaded
                // row.
                CopyBookmarkedModels.addAll(bookmarkedModels);
                bookmarkedAdapter = new BookmarkedAdapter(BookMarkedActivity.this, bookmarkedModels);
                listViewBookMarked.setAdapter(bookmarkedAdapter);
            }
            cursor.close();
        } catch (Exception ex) {
            // Any exception from the query or the view setup is caught and its text is shown as a
            // long toast.
            Toast.makeText(BookMarkedActivity.this, ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, so view inflation in this activity goes through
        // ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
