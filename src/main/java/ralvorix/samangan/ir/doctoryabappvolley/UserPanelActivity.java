/*
 * Serves as the signed-in user's account menu. onCreate sends the user to login when the stored id
 * is shorter than ten characters, greets the user by the stored name, and wires the bottom
 * navigation and each table row. Most rows only start another screen, some passing the stored
 * mobile, name or token as extras, or a site address to WebViewActivity. The exit row asks for
 * confirmation in a custom dialog and then wipes every key in DoctorYabPref, which signs the user
 * out for every screen that reads those keys.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class UserPanelActivity extends AppCompatActivity {

    BottomNavigationView btnNavigation;

    TextView txtName;

    TableRow rowEdit,rowExit,rowBooked,rowMyWallet,rowMyComments,rowShare,rowContactUs,rowMyNobats,rowMyTellVisit;

    //user_id
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_panel);

        //user_id
        sharedPreferences = getSharedPreferences("DoctorYabPref", Context.MODE_PRIVATE);
        // Applies the same login rule as UserEditActivity: an id of nine characters or fewer opens
        // login, and onCreate still continues after finish().
        if (sharedPreferences.getString("user_id","0") == "0" || sharedPreferences.getString("user_id","0").length() <= 9 ){
            startActivity(new Intent(UserPanelActivity.this,UserLoginActivity.class));
            finish();
        }

        txtName= findViewById(R.id.txtUserNameFamily);
        // Falls back to a generic word when no name is stored. UserEditActivity writes this key
        // after a successful edit, and the greeting is built only here in onCreate.
        String name= sharedPreferences.getString("User_NameFamily","کاربر");
        txtName.setText("سلام "+name+" عــزیز");

        //navigation define
        btnNavigation= findViewById(R.id.btnNaigation);
        btnNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Returning true marks the tapped item selected, and false leaves the selection
                // unchanged. item_1 does nothing but is still reported as handled.
                switch (item.getItemId()){
                    case R.id.item_1:
                        break;
                    case R.id.item_2:
                        Intent intent1= new Intent(UserPanelActivity.this,WebViewActivity.class);
                        // CLEAR_TASK together with NEW_TASK starts the web page as the root of a
                        // fresh task, which removes this panel and everything under it from the
                        // back stack.
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent1.putExtra("url","https://medsite.example/?app=y");
                        startActivity(intent1);
                        break;
                    case R.id.item_3:
                        Intent intent2= new Intent(UserPanelActivity.this,WebViewActivity.class);
                        intent2.putExtra("url","https://medsite.example/Users/Nobats/");
                        startActivity(intent2);
                        // This item finishes the panel itself, so going back from the page does
                        // not return here.
                        finish();
                        return true;
                    default:
                        return false;
                }
                return true;
            }
        });
        // Marks the third menu entry, by position, as the current one each time the panel is
        // created.
        btnNavigation.getMenu().getItem(2).setChecked(true);

        //wallet row
        rowMyWallet= findViewById(R.id.rowMyWallet);
        rowMyWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(UserPanelActivity.this,UserWalletActivity.class);
                // Missing keys fall back to "0" for the id and the token, and to a generic word
                // for the name.
                intent.putExtra("mob",sharedPreferences.getString("user_id","0"));
                intent.putExtra("name",sharedPreferences.getString("User_NameFamily","کاربر"));
                intent.putExtra("utoken",sharedPreferences.getString("utoken","0"));
                startActivity(intent);
            }
        });

        //edit row
        rowEdit= findViewById(R.id.tblRowUserEdit);
        rowEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(UserPanelActivity.this,UserEditActivity.class);
                startActivity(intent);
            }
        });

        //exit row
        rowExit= findViewById(R.id.tblRowExit);
        rowExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //alert dialog for logout
                AlertDialog.Builder alert = new AlertDialog.Builder(UserPanelActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                final View dialoglayout = inflater.inflate(R.layout.alert_dialog, null);
                // Since the dialog is not cancelable, back and outside taps do not close it; only
                // its two buttons act.
                alert.setView(dialoglayout).setCancelable(false);
                Button btnExit= dialoglayout.findViewById(R.id.btnExitDialog);
                btnExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // commit() writes synchronously and clear() drops every key, including
                        // user_id and utoken, so the next login check on any screen finds no user.
                        sharedPreferences.edit().clear().commit();
                        Toast.makeText(UserPanelActivity.this,"شما با موفقیت از حساب کاربری خود خارج شدید",Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(UserPanelActivity.this,SelectSearch.class);
                        startActivity(intent);
                        finish();
                    }
                });

                // Created before the cancel button is wired because that listener needs this
                // dialog instance to dismiss it.
                final AlertDialog dialog = alert.create();

                //cancel dialog button
                Button btnCancelDialog= dialoglayout.findViewById(R.id.btnCancelDialog);
                btnCancelDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });

        //booked row
        rowBooked= findViewById(R.id.rowBooked);
        rowBooked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(UserPanelActivity.this,WebViewActivity.class);
                intent.putExtra("url","https://medsite.example/Users/Booked/");
                startActivity(intent);
            }
        });

        //row my tell visit
        rowMyTellVisit=findViewById(R.id.rowMyTellVisit);
        rowMyTellVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(UserPanelActivity.this,MyVisitCallActivity.class);
                startActivity(intent);
            }
        });

        //row my comments
        rowMyComments= findViewById(R.id.rowMyComments);
        rowMyComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This row only shows a toast; no screen is opened.
                Toast.makeText(UserPanelActivity.this,"این گزینه در حال حاضر غیر فعال است",Toast.LENGTH_SHORT).show();
            }
        });

        //row my nobat
        rowMyNobats= findViewById(R.id.rowMyNobats);
        rowMyNobats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(UserPanelActivity.this,MyNobatActivity.class);
                // MyNobatActivity receives the stored id as "mob", or "0" when none is stored.
                intent.putExtra("mob",sharedPreferences.getString("user_id","0"));
                startActivity(intent);
            }
        });

        //share
        rowShare= findViewById(R.id.rowShareUserPanel);
        rowShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares plain text through the system chooser, so the user picks the target app
                // each time.
                Intent intent= new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT,"دکتریاب ، معرفی و نوبت دهی پزشکان کشور");
                intent.putExtra(Intent.EXTRA_TEXT,"https://medsite.example");
                startActivity(Intent.createChooser(intent, "اشتراک گذاری :"));
            }
        });

        //row contact us
        rowContactUs= findViewById(R.id.rowContactUs);
        rowContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(UserPanelActivity.this,WebViewActivity.class);
                intent.putExtra("url","https://medsite.example/ContactUs/?fromApp=yes");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // Applies the same ViewPump wrapping as UserEditActivity so that inflated views pass
        // through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
