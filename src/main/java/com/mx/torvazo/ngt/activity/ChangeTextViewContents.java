/*
 * Edits one text value, picked by the int extra "type", and hands it back to the caller through
 * setResult. onCreate reads the type and the starting text from the intent, hides the layouts for
 * the other types and fills the matching field. One TextWatcher, shared by all four inputs, keeps
 * the matching character counter up to date. On commit, onClick trims the field, removes newlines
 * for types 0 to 2, and finishes with result code 101, 102, 103 or 101 + type, putting the value
 * under a key set by the type.
 */
package com.mx.torvazo.ngt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.mx.torvazo.ngt.R;

public class ChangeTextViewContents extends BaseActivity implements View.OnClickListener {
    /**
     * Picks the field: 0 is the name, 1 the signature, 2 the age, and 3 or 4 the 500-character
     * box. It stays 0 until onCreate reads the intent.
     */
    private int type = 0;
    /**
     * Starting text from the intent; every branch in onCreate calls length() on it.
     */
    private String contents;
    private EditText nameTextView;
    private EditText signatureTextView;
    private TextView nameTextViewCounts;
    private TextView signatureTextViewCounts;
    private EditText ageEditText;
    private TextView ageTextViewCounts;
    private EditText etContent; // 编辑学习收获、建议的输入框
    private TextView tvCounts;
    private TextView titleTextView;
    /**
     * The counter to refresh is chosen from type, not from which EditText fired, so all four
     * fields can share this one instance.
     */
    public TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (type == 0) {
                // Below the limit the counter shows the real length in grey; at or over it the
                // counter is pinned to the limit in red, so 12 characters shows "10/10".
                if (s.toString().length() < 10) {
                    int counts = s.toString().length();
                    nameTextViewCounts.setText(counts + "/10");
                    nameTextViewCounts.setTextColor(0xff8E8E8E);
                } else {
                    nameTextViewCounts.setTextColor(0xffff0000);
                    nameTextViewCounts.setText("10/10");
                }
            } else if (type == 1) {
                if (s.toString().length() < 100) {
                    int counts = s.toString().length();
                    signatureTextViewCounts.setText(counts + "/100");
                    signatureTextViewCounts.setTextColor(0xff8E8E8E);
                } else {
                    signatureTextViewCounts.setTextColor(0xffff0000);
                    signatureTextViewCounts.setText("100/100");
                }
            } else if (type == 2) {
                if (s.toString().length() < 3) {
                    int counts = s.toString().length();
                    ageTextViewCounts.setText(counts + "/3");
                    ageTextViewCounts.setTextColor(0xff8E8E8E);
                } else {
                    ageTextViewCounts.setTextColor(0xffff0000);
                    ageTextViewCounts.setText("3/3");
                }
            } else if (type == 3 || type == 4) {
                if (s.toString().length() < 500) {
                    int counts = s.toString().length();
                    tvCounts.setText(counts + "/500");
                    tvCounts.setTextColor(0xff8E8E8E);
                } else {
                    tvCounts.setTextColor(0xffff0000);
                    tvCounts.setText("500/500");
                }
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_textview_contents);
        super.onCreate(savedInstanceState);
        nameTextView = ((EditText) findViewById(R.id.name_contents));
        nameTextViewCounts = ((TextView) findViewById(R.id.words_counts));
        titleTextView = ((TextView) findViewById(R.id.content_info));
        signatureTextView = ((EditText) findViewById(R.id.sig_contents));
        signatureTextViewCounts = ((TextView) findViewById(R.id.sig_counts));
        ageEditText = ((EditText) findViewById(R.id.age_contents));
        ageTextViewCounts = ((TextView) findViewById(R.id.age_counts));
        etContent = (EditText) findViewById(R.id.et_contents);
        tvCounts = (TextView) findViewById(R.id.tv_counts);
        // The listeners are attached and type is read before the setText calls below. Each
        // setText(contents) therefore fires the watcher, which recomputes the counter text set
        // just before it.
        etContent.addTextChangedListener(watcher);
        ageEditText.addTextChangedListener(watcher);
        signatureTextView.addTextChangedListener(watcher);
        nameTextView.addTextChangedListener(watcher);
        // A missing "type" extra falls back to 0, the name editor.
        type = getIntent().getIntExtra("type", 0);
        contents = getIntent().getStringExtra("contents");
        if (type == 0) {
            nameTextView.setSelectAllOnFocus(true);
            nameTextViewCounts.setText(contents.length() + "/10");
            nameTextView.setText(contents);
            titleTextView.setText("修改名字");
            findViewById(R.id.layout_sig).setVisibility(View.GONE);
            findViewById(R.id.layout_age).setVisibility(View.GONE);
            // The cursor goes to the trimmed length, which is the end only when there are no
            // surrounding spaces; for "Ann  " it lands at 3, before the trailing spaces.
            int position = contents.trim().length();
            nameTextView.setSelection(position);
        } else if (type == 1) {
            signatureTextView.setSelectAllOnFocus(true);
            signatureTextViewCounts.setText(contents.length() + "/100");
            signatureTextView.setText(contents);
            titleTextView.setText("修改个性签名");
            int position = contents.trim().length();
            signatureTextView.setSelection(position);
            findViewById(R.id.layout_name).setVisibility(View.GONE);
            findViewById(R.id.layout_age).setVisibility(View.GONE);
        } else if (type == 2) {
            ageEditText.setSelectAllOnFocus(true);
            ageTextViewCounts.setText(contents.length() + "/3");
            ageEditText.setText(contents);
            titleTextView.setText("修改年龄");
            findViewById(R.id.layout_name).setVisibility(View.GONE);
            findViewById(R.id.layout_sig).setVisibility(View.GONE);
            int position = contents.trim().length();
            ageEditText.setSelection(position);
        } else if (type == 3 || type == 4) { // 编辑 学习收获， 编辑建议
            etContent.setSelectAllOnFocus(true);
            tvCounts.setText(contents.length() + "/500");
            etContent.setText(contents);
            if(type == 3)
            titleTextView.setText("编辑学习收获");
            else titleTextView.setText("编辑建议");
            int position = contents.trim().length();
            etContent.setSelection(position);
            findViewById(R.id.layout_name).setVisibility(View.GONE);
            findViewById(R.id.layout_age).setVisibility(View.GONE);
            findViewById(R.id.layout_sig).setVisibility(View.GONE);
            // Only this branch makes rl_edit visible explicitly; the other branches only hide
            // layouts.
            findViewById(R.id.rl_edit).setVisibility(View.VISIBLE);
        }
        // Both buttons are routed to onClick below.
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                // No result is set here, so the caller gets the default cancelled result and no
                // data.
                finish();
                break;
            case R.id.commit:
                if (type == 0) {
                    // Only the name is checked for blank input; a whitespace-only name shows a
                    // toast and keeps the screen open.
                    if ("".equals(nameTextView.getText().toString().trim())) {
                        Toast.makeText(this, "姓名不允许为空，请补充", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Newlines are removed after trimming, so "  Li\nMing " comes back as
                    // "LiMing".
                    String name = nameTextView.getText().toString().trim().replace("\n", "");
                    Intent intent = new Intent();
                    intent.putExtra("name", name);
                    setResult(101, intent);
                    finish();
                } else if (type == 1) {
                    String signature = signatureTextView.getText().toString().trim().replace("\n", "");
                    Intent intent = new Intent();
                    intent.putExtra("signature", signature);
                    setResult(102, intent);
                    finish();
                } else if (type == 2) {
                    // The age is returned as a string with no numeric check; only its length is
                    // shown by the counter.
                    String age = ageEditText.getText().toString().trim().replace("\n", "");
                    Intent intent = new Intent();
                    intent.putExtra("age", age);
                    setResult(103, intent);
                    finish();
                } else if (type == 3 || type == 4) {
                    // The long text keeps its inner line breaks; only the ends are trimmed.
                    String content = etContent.getText().toString().trim();
                    Intent intent = new Intent();
                    intent.putExtra("content", content);
                    // This gives 104 for learning gains (type 3) and 105 for suggestions (type 4),
                    // which keeps them apart from codes 101 to 103.
                    setResult(101 + type, intent);
                    finish();
                }
                break;
            default:
                break;
        }

    }

}
