/*
 * Displays a fixed screen whose only behaviour is closing itself.
 */
package com.mx.torvazo.ngt.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.campus.activity.BaseActivity;
import com.mx.torvazo.ngt.R;

public class AcceptanceReportActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_satisfaction_evaluation);
        initView();
    }

    private void initView(){
        // All three back views share this activity as their click listener, so onClick tells them
        // apart by view id.
        findViewById(R.id.train_backll).setOnClickListener(this);
        findViewById(R.id.train_back).setOnClickListener(this);
        findViewById(R.id.train_backText).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any of the three back views finishes the activity; clicks on other views do nothing.
        switch (id){
            case R.id.train_backll:
            case R.id.train_back:
            case R.id.train_backText:
                finish();
                break;
        }
    }
}
