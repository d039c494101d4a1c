/*
 * Lets the user pick one of four vehicle layouts. Each click stores a fixed car-type code under
 * `Constants.CAR_TYPE` and then opens the next booking step. Where that step goes depends on the
 * booking type saved earlier: "Later" (in any letter case) opens `TimeOptionActivity` to choose a
 * time, and anything else opens `SendJahzRequestActivity` directly. The toolbar's up arrow behaves
 * like the back key, including the reverse slide animation.
 */
package com.solvinex.jahz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.solvinex.jahz.Constant.Constants;
import com.solvinex.jahz.CustomViews.CustomTextView;
import com.solvinex.jahz.Utility.Utility;

public class ChooseCarActivity extends AppCompatActivity implements View.OnClickListener {
    Context context;
    Toolbar mToolbar;
    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_car);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        context=this;
        setupToolbar();
        init();
    }
    /**
     * All four layouts share this activity as their click listener, and `onClick` tells them apart
     * by view id.
     */
    public void init(){
        RelativeLayout r =(RelativeLayout)findViewById(R.id.lay1);
        r.setOnClickListener(this);
        r =(RelativeLayout)findViewById(R.id.lay2);
        r.setOnClickListener(this);
        r =(RelativeLayout)findViewById(R.id.lay3);
        r.setOnClickListener(this);
        r =(RelativeLayout)findViewById(R.id.lay4);
        r.setOnClickListener(this);




    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the right-slide animation when leaving, mirroring the left-slide entry set in
        // `onCreate`.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
    public void setupToolbar(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_choose_jahz_back);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        CustomTextView headet_text =(CustomTextView) findViewById(R.id.headet_text);
        headet_text.setText("CHOOSE YOUR JAHZ");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up arrow goes through `onBackPressed`, so it finishes the activity with the
        // same exit animation as the hardware back key.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Each branch writes its code (lay1 → "3", lay2 → "8", lay3 → "7", lay4 → "6") before
        // starting the next screen, so that screen can read the choice from preferences. For
        // example, tapping lay2 with `BOOK_TYPE` "later" stores "8" and opens
        // `TimeOptionActivity`.
        if(view.getId()==R.id.lay1){
            Utility.setStringSharedPreference(context, Constants.CAR_TYPE,"3");

            // The booking type is read on each click, not cached, so it always reflects the
            // current stored value.
            if (Utility.getStringSharedPreferences(context, Constants.BOOK_TYPE).equalsIgnoreCase("Later")) {
                Intent intent2 = new Intent(this, TimeOptionActivity.class);
                startActivity(intent2);
            } else {

                    Intent intent = new Intent(context, SendJahzRequestActivity.class);
                    startActivity(intent);

            }

        } else if(view.getId()==R.id.lay2){
            Utility.setStringSharedPreference(context, Constants.CAR_TYPE,"8");
            if (Utility.getStringSharedPreferences(context, Constants.BOOK_TYPE).equalsIgnoreCase("Later")) {
                Intent intent2 = new Intent(this, TimeOptionActivity.class);
                startActivity(intent2);
            } else {

                    Intent intent = new Intent(context, SendJahzRequestActivity.class);
                    startActivity(intent);


            }

        } else if(view.getId()==R.id.lay3){
            Utility.setStringSharedPreference(context, Constants.CAR_TYPE,"7");
            if (Utility.getStringSharedPreferences(context, Constants.BOOK_TYPE).equalsIgnoreCase("Later")) {
                Intent intent2 = new Intent(this, TimeOptionActivity.class);
                startActivity(intent2);
            } else {

                    Intent intent = new Intent(context, SendJahzRequestActivity.class);
                    startActivity(intent);


            }

        } else if(view.getId()==R.id.lay4){
            Utility.setStringSharedPreference(context, Constants.CAR_TYPE,"6");
            if (Utility.getStringSharedPreferences(context, Constants.BOOK_TYPE).equalsIgnoreCase("Later")) {
                Intent intent2 = new Intent(this, TimeOptionActivity.class);
                startActivity(intent2);
            } else {

                    Intent intent = new Intent(context, SendJahzRequestActivity.class);
                    startActivity(intent);


            }

        }
    }
}
