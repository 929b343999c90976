/*
 * Comment bar that inflates the bottom layout into itself and switches between an add button and
 * an input row with a keyboard. Tapping add asks a logged-out user whether to open LoginActivity,
 * and otherwise opens the input row. Focus changes on the edit field then show or hide the row and
 * the keyboard. showEditView sets isShow, which keeps the inflated layout visible when the field
 * later loses focus.
 */
package com.sydevio.datebox.ui.collect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sydevio.datebox.R;
import com.sydevio.datebox.ui.user.LoginActivity;
import com.sydevio.datebox.ui.user.UserHelper;

public class DateCommentButtomView extends LinearLayout implements View.OnClickListener {


    private DateCommentButtomListener listener;

    private Context context;

    private   Button btn_add;
    private   RelativeLayout rl_add_comment;
    private   Button ib_submit;
    private   EditText et_comment;
    private View layout;
    private boolean isShow;

    /**
     * Builds the children and wires the listeners at once through initView.
     */
    public DateCommentButtomView(Context context) {
        super(context);
        initView(context);
    }

    public DateCommentButtomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initView(Context context){

        this.context=context;
        // Horizontal, so the inflated layout, added at index 0 at full width, fills the bar.
        setOrientation(LinearLayout.HORIZONTAL);

        layout = LayoutInflater.from(context)
                .inflate(R.layout.date_comment_bottom, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Must come before the findViewById calls below: they search this view's subtree, which
        // holds the buttons only after the inflated layout is added.
        addView(layout, 0, params);

        btn_add = (Button) findViewById(R.id.btn_add);
        rl_add_comment = (RelativeLayout)findViewById(R.id.rl_add_comment);
        ib_submit = (Button) findViewById(R.id.ib_submit);
        et_comment = (EditText) findViewById(R.id.et_comment);
        btn_add.setOnClickListener(this);
        ib_submit.setOnClickListener(this);

        // Gaining focus shows the row and the keyboard and hides the add button. Losing it hides
        // the row, restores the hint and hides the keyboard, and keeps the layout itself only if
        // isShow is set.
        et_comment.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    layout.setVisibility(View.VISIBLE);
                    rl_add_comment.setVisibility(View.VISIBLE);
                    btn_add.setVisibility(View.GONE);

                    showIMM();
                } else {
                    layout.setVisibility(isShow ? View.VISIBLE : View.GONE);
                    rl_add_comment.setVisibility(View.GONE);
                    btn_add.setVisibility(View.VISIBLE);
                    et_comment.setHint("我也说几句");
                    hideIMM();
                }
            }
        });



    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                // A logged-out user gets a yes/no dialog: yes starts LoginActivity from this
                // view's context, and no just dismisses it.
                if(!UserHelper.isLogin(context)){
                    new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("您还未登录，去登录吧!").setPositiveButton("是",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    context.startActivity(new Intent(context, LoginActivity.class));
                                }
                            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }else{
                    showEditView();
                }
                break;
            case R.id.ib_submit:
                et_comment.getText().toString().equals("");
                break;
            default:
                break;
        }
    }


    private void showEditView(){
        // Set before requestFocus, so that when focus is later lost the focus listener keeps the
        // layout visible.
        isShow = true;
        et_comment.requestFocus();
        rl_add_comment.setVisibility(View.VISIBLE);
        btn_add.setVisibility(View.GONE);
    }

    private void showIMM() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so it shows the keyboard only when the
        // keyboard is hidden at that moment.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    private void hideIMM() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the inflated layout's window token to close the keyboard for this window.
        imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
    }

}
