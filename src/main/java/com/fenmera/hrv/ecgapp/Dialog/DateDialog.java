/*
 * Builds a BaseDialog from the dialog_date layout and lets the caller set the title, the button
 * texts and a listener. Both button clicks go through one onClick, which dismisses the dialog
 * before calling back. Confirm passes the picker's year, its month shifted to 1-12, and its day.
 * Cancel passes only the dialog.
 */
package com.fenmera.hrv.ecgapp.Dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.hjq.base.BaseDialog;
import com.fenmera.hrv.ecgapp.R;

/**
 * Date picking dialog: a title, a DatePicker and confirm/cancel buttons. The listener gets the
 * month as 1-12.
 */
public final class DateDialog {

    /**
     * The builder is also the click listener of both buttons, so the views are looked up once in
     * the constructor and kept final.
     */
    public static final class Builder implements View.OnClickListener {

        private final BaseDialog mDialog;
        private final TextView mTitleView;
        private final DatePicker mDatePicker;
        private final Button mConfirmView;
        private final Button mCancelView;
        private OnListener mListener;

        public Builder(Context context) {
            mDialog = new BaseDialog(context);
            // Removing the window title has to come before setContentView, because Android rejects
            // window features requested after the content is set.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.dialog_date);
            mTitleView = mDialog.findViewById(R.id.date_title);
            mDatePicker = mDialog.findViewById(R.id.date_picker);
            mConfirmView = mDialog.findViewById(R.id.date_confirm);
            mCancelView = mDialog.findViewById(R.id.date_cancel);
            mConfirmView.setOnClickListener(this);
            mCancelView.setOnClickListener(this);
        }

        public Builder setTitle(String title) {
            mTitleView.setText(title);
            return this;
        }

        public Builder setConfirm(String text) {
            mConfirmView.setText(text);
            return this;
        }

        public Builder setCancel(String text) {
            mCancelView.setText(text);
            return this;
        }

        /**
         * A listener is needed before either button can be pressed, since onClick calls it
         * unconditionally.
         */
        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        public BaseDialog show() {
            mDialog.show();
            return mDialog;
        }

        @Override
        public void onClick(View v) {
            // Either button closes the dialog before the callback, so the listener never has to
            // dismiss it itself.
            mDialog.dismiss();
            if (v == mConfirmView) {
                // DatePicker counts months from 0.
                mListener.onSelected(mDialog, mDatePicker.getYear(), mDatePicker.getMonth() + 1, mDatePicker.getDayOfMonth());
            } else {
                mListener.onCancel(mDialog);
            }
        }
    }

    public interface OnListener {

        void onSelected(BaseDialog dialog, int year, int month, int day);

        void onCancel(BaseDialog dialog);
    }
}
