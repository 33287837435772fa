/*
 * Shows a non-cancelable dialog with a title, a message and tappable payment rows that each report
 * a fixed index to the listener at once, keeping no selection state. The constructor stores the
 * texts and visibility flags, and onCreate applies them after inflating the layout. Indices are 0
 * Cancel, 1 cash, 2 add to wallet, 3 Knet, 4 card and 9 Amex. Nothing here dismisses the dialog,
 * so closing it falls to the listener.
 */
package com.valvalio.toffaha.mobileapp.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valvalio.toffaha.mobileapp.R;

public class PaymentSelectionDialog extends Dialog implements View.OnClickListener {

    public OnDialogItemClickListener itemListener;
    private TextView txtTitle;
    private TextView txtMessage;
    private TextView txtCancel;
    private TextView txt_CardWallet;
    private TextView txtCash;
    private TextView txtAddToWallet;
    private TextView txtKnet;
    private TextView txt_Amex;

    private View viewCashWallet;
    private View viewKnetWallet;
    private View view_CardWallet;
    private View view_Amex;

    private String title;
    private String message;
    private boolean setCashWallet;

    /**
     * Read only in onCreate; changing them after the dialog is created does not change the rows.
     */
    boolean mIsKnetShow;
    boolean mIsCardShow;
    boolean mIsAmexShow;

    public PaymentSelectionDialog(Context context, String title, String message, OnDialogItemClickListener listener, boolean setCash, boolean isKnet, boolean isCard, boolean isAmex) {
        super(context, R.style.DialogSlideAnim);
        this.itemListener = listener;
        this.title = title;
        this.message = message;
        this.setCashWallet = setCash;
        this.mIsKnetShow = isKnet;
        this.mIsCardShow = isCard;
        this.mIsAmexShow = isAmex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_payment_selection);

        Window window = this.getWindow();
        // The animation is set on the live attributes before copyFrom below, so lp, copied from
        // them, still carries it when setAttributes replaces the attributes.
        window.getAttributes().windowAnimations = R.style.AnimationOutIn;
        // Makes the default window background transparent, so only the inflated layout is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(this.getWindow().getAttributes());
        // The dialog spans the screen width and is as tall as its content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);

        // Back presses and outside taps cannot close it; a row or Cancel must be tapped.
        this.setCancelable(false);

        txtTitle = (TextView) findViewById(R.id.txt_Title);
        txt_CardWallet = (TextView) findViewById(R.id.txt_CardWallet);
        txtMessage = (TextView) findViewById(R.id.txt_Message);
        txtCash = (TextView) findViewById(R.id.txt_CashWallet);
        txtKnet = (TextView) findViewById(R.id.txt_KnetWallet);
        viewCashWallet = (View) findViewById(R.id.view_CashWallet);
        view_CardWallet = (View) findViewById(R.id.view_CardWallet);
        viewKnetWallet = (View) findViewById(R.id.view_KnetWallet);
        txtAddToWallet = (TextView) findViewById(R.id.txt_AddWalletAmount);
        txt_Amex = (TextView) findViewById(R.id.txt_Amex);
        view_Amex = (View) findViewById(R.id.view_Amex);
        txtCancel = (TextView) findViewById(R.id.txt_Cancel);

        txtTitle.setText(title);
        txtMessage.setText(message);

        // Every action row shares this dialog as click handler; onClick maps each one to its
        // index.
        txtCash.setOnClickListener(this);
        txtCancel.setOnClickListener(this);
        txtKnet.setOnClickListener(this);
        txt_CardWallet.setOnClickListener(this);
        txtAddToWallet.setOnClickListener(this);
        txt_Amex.setOnClickListener(this);

        // setCash drives both cash and Knet, but the Knet block below overrides Knet, so Knet's
        // final visibility follows isKnet alone: with setCash false and isKnet true, cash is gone
        // and Knet shows.
        if (setCashWallet) {
            txtCash.setVisibility(View.VISIBLE);
            txtKnet.setVisibility(View.VISIBLE);

        } else {
            txtCash.setVisibility(View.GONE);
            txtKnet.setVisibility(View.GONE);

        }

        if(mIsKnetShow){
            txtKnet.setVisibility(View.VISIBLE);

        } else {
            txtKnet.setVisibility(View.GONE);

        }

        if(mIsCardShow){
            txt_CardWallet.setVisibility(View.VISIBLE);

        } else {
            txt_CardWallet.setVisibility(View.GONE);

        }

        // Amex appears only when isAmex is true; no flag hides the add-to-wallet row.
        if(mIsAmexShow){
            txt_Amex.setVisibility(View.VISIBLE);
        } else {
            txt_Amex.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        // Views are matched by reference; each branch sends one fixed index and clicks from other
        // views are ignored.
        if (v == txtCancel) {
            itemListener.onItemClick(0);

        } else if (v == txtAddToWallet) {
            itemListener.onItemClick(2);

        } else if (v == txtCash) {
            itemListener.onItemClick(1);

        } else if (v == txtKnet) {
            itemListener.onItemClick(3);

        } else if (v == txt_CardWallet) {
            itemListener.onItemClick(4);

        } else if (v == txt_Amex) {
            itemListener.onItemClick(9);
        }
    }

    /**
     * Receives only the index, so a Knet tap arrives as 3 and the caller must map it to an action.
     */
    public interface OnDialogItemClickListener {
        public void onItemClick(int index);
    }
}
