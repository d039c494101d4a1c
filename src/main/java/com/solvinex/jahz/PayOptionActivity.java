/*
 * Lets the user pick cash or online payment. The choice is stored as "Cash" or "Online" under
 * Constants.PAYMENT_TYPE, and a check mark shows on the chosen row. init() restores the mark from
 * the stored value and routes the three clickable views to onClick. onClick updates both the mark
 * and the preference together.
 */
package com.solvinex.jahz;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.solvinex.jahz.Constant.Constants;
import com.solvinex.jahz.CustomViews.CustomTextView;
import com.solvinex.jahz.CustomViews.MyDialog;
import com.solvinex.jahz.Utility.Utility;

public class PayOptionActivity extends AppCompatActivity implements View.OnClickListener {
    ActionBar actionBar;
    Toolbar mToolbar;
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_optionment);
        overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
        context=this;
        setupToolbar();
        init();
    }

    public void init() {

        // The match ignores case. Any other stored value shows cash as the chosen option.
        if(Utility.getStringSharedPreferences(context, Constants.PAYMENT_TYPE).equalsIgnoreCase("Online")){
            findViewById(R.id.cash_check).setVisibility(View.GONE);
            findViewById(R.id.online_check).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.cash_check).setVisibility(View.VISIBLE);
            findViewById(R.id.online_check).setVisibility(View.GONE);
        }

        // This activity listens for all three views, and onClick branches on the view id.
        findViewById(R.id.case_layout).setOnClickListener(PayOptionActivity.this);
        findViewById(R.id.online_layout).setOnClickListener(PayOptionActivity.this);
        findViewById(R.id.save_card).setOnClickListener(PayOptionActivity.this);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide after super finishes the activity.
        overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
    }

    public void setupToolbar() {
        mToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_choose_jahz_back);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        ((CustomTextView)findViewById(R.id.headet_text)).setText("HOW WOULD YOU LIKE TO PAY");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.case_layout){
            // Both marks are set on every choice, so exactly one check mark is visible.
            findViewById(R.id.cash_check).setVisibility(View.VISIBLE);
            findViewById(R.id.online_check).setVisibility(View.GONE);
            Utility.setStringSharedPreference(context, Constants.PAYMENT_TYPE,"Cash");
        }else if(v.getId()==R.id.online_layout){
            findViewById(R.id.cash_check).setVisibility(View.GONE);
            findViewById(R.id.online_check).setVisibility(View.VISIBLE);
            Utility.setStringSharedPreference(context, Constants.PAYMENT_TYPE,"Online");
        }else if(v.getId()==R.id.save_card){
            // Only shows a confirmation dialog; no preference is written in this branch.
            MyDialog.iPhone("Your card saved successfully",context);
        }
    }
}
