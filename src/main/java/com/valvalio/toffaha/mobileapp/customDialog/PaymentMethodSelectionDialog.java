/*
 * Shows a non-cancelable payment dialog whose Knet, credit card and cash rows act as a
 * single-choice radio group, with the choice held as a string code in paymentMethod. The
 * constructor stores the visibility flags and the listener, and onCreate reads them to hide rows
 * and pick the starting choice. Row taps only change the code and the radio images. The listener
 * hears just Confirm (index 1, current code) or Cancel (index 0, code "0"), and nothing here
 * dismisses the dialog.
 */
package com.valvalio.toffaha.mobileapp.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.toffaha.mobileapp.R;

public class PaymentMethodSelectionDialog extends Dialog implements android.view.View.OnClickListener {

    private ImageView imgCreditCard;
    private ImageView imgCash;
    private ImageView imgKnet;
    /**
     * Starts as the cash code "5", matching the cash row that onCreate marks first; Knet is "4",
     * credit card "7", and "0" is set only on Cancel.
     */
    private String paymentMethod = "5";
    private LinearLayout llKnet, llCreditCard, llCash;
    private Context context;
    private TextView txtKnet, txtCreditCard, txtCash, txtConfirm, txtCancel;
    /**
     * Called from onClick for Confirm and Cancel only; row taps never reach it.
     */
    public OnDialogItemClickListener itemListener;
    private boolean setCashVisibility = true;
    boolean isKnetShow ;
    boolean isCardShow ;

    public PaymentMethodSelectionDialog(Context ctx, boolean setCashVisibility, OnDialogItemClickListener listener, boolean isKnetShow, boolean isCardShow) {
        // The style is given to the Dialog constructor so the theme is in place before onCreate
        // inflates the layout.
        super(ctx, R.style.DialogSlideAnim);
        this.context = ctx;
        this.itemListener = listener;
        this.setCashVisibility = setCashVisibility;
        this.isKnetShow =isKnetShow ;
        this.isCardShow = isCardShow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_payment_method_selection);

        // Copies the current window attributes so only width and height change: full screen width,
        // height wrapped to the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(this.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setGravity(Gravity.CENTER);
        this.getWindow().setAttributes(lp);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Back presses and outside taps cannot close it, so Confirm or Cancel through the listener
        // is the way out.
        this.setCancelable(false);


        txtKnet = (TextView) findViewById(R.id.txt_KnetWallet);
        txtCreditCard = (TextView) findViewById(R.id.txt_CreditCardWallet);
        txtCash = (TextView) findViewById(R.id.txt_CashWallet);
        txtConfirm = (TextView) findViewById(R.id.txtConfirm);
        txtCancel = (TextView) findViewById(R.id.txtCancel);
        llKnet = (LinearLayout) findViewById(R.id.llKnet);
        llCreditCard = (LinearLayout) findViewById(R.id.llCreditCard);
        llCash = (LinearLayout) findViewById(R.id.llCash);
        imgKnet = (ImageView) findViewById(R.id.imgKnet);
        imgCreditCard = (ImageView) findViewById(R.id.imgCreditCard);
        imgCash = (ImageView) findViewById(R.id.imgCash);

        // All five views share this dialog as click handler; onClick tells them apart by
        // reference.
        llKnet.setOnClickListener(this);
        llCreditCard.setOnClickListener(this);
        llCash.setOnClickListener(this);
        txtConfirm.setOnClickListener(this);
        txtCancel.setOnClickListener(this);

        if(isCardShow){
            llCreditCard.setVisibility(View.VISIBLE);
        } else {
            llCreditCard.setVisibility(View.GONE);
        }

        if(isKnetShow){
            llKnet.setVisibility(View.VISIBLE);
        } else {
            llKnet.setVisibility(View.GONE);
        }



        // Marks cash as selected to match the starting code "5", before the hidden-cash check
        // below may move the choice.
        changePaymentSelection(txtCash, imgCash);

        // With cash hidden, the default switches to Knet ("4") if shown, otherwise to credit
        // card ("7") if shown.
        if (!setCashVisibility) {
            // When cash is hidden and neither Knet nor card is shown, paymentMethod stays "5".
            llCash.setVisibility(View.GONE);
            if (isKnetShow) {
                paymentMethod = "4";
                changePaymentSelection(txtKnet, imgKnet);
            } else if (isCardShow) {
                paymentMethod = "7";
                changePaymentSelection(txtCreditCard, imgCreditCard);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Views are matched by identity against the fields set in onCreate; clicks from any other
        // view do nothing.
        if (v == txtCancel) {
            // Cancel overwrites the code, so a later Confirm on the same instance sends "0" unless
            // a row is tapped again.
            paymentMethod = "0";
            itemListener.onItemClick(0, paymentMethod);

        } else if (v == txtConfirm) {
            itemListener.onItemClick(1, paymentMethod);

        } else if (v == llCash) {
            paymentMethod = "5";
            changePaymentSelection(txtCash, imgCash);
        } else if (v == llKnet) {
            paymentMethod = "4";
            changePaymentSelection(txtKnet, imgKnet);
        } else if (v == llCreditCard) {
            paymentMethod = "7";
            changePaymentSelection(txtCreditCard, imgCreditCard);
        }
    }

    /**
     * Sets all three radio images to the gray unselected drawable, then colors the given label
     * green and marks the given image selected, so only one image shows as selected.
     */
    private void changePaymentSelection(TextView txtView, View img) {
        imgKnet.setBackgroundResource(R.drawable.ic_radio_unselect_gray);
        imgCash.setBackgroundResource(R.drawable.ic_radio_unselect_gray);
        imgCreditCard.setBackgroundResource(R.drawable.ic_radio_unselect_gray);
        txtView.setTextColor(context.getResources().getColor(R.color.color_green));
        img.setBackgroundResource(R.drawable.ic_radio_select);
    }

    /**
     * paymentMethodCode is "0" with index 0 and the chosen code with index 1.
     */
    public interface OnDialogItemClickListener {
        public void onItemClick(int index, String paymentMethodCode);
    }
}
