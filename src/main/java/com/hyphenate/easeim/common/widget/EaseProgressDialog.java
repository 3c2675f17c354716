/*
 * Builds and shows a ProgressDialog that uses the R.style.Dialog_Light theme. The nested Builder
 * only records options in its fields. No dialog exists until build() creates one and copies the
 * cancelable flag, outside-touch flag, message and cancel listener onto it. show() calls build()
 * and then shows the result.
 */
package com.hyphenate.easeim.common.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.hyphenate.easeim.R;

public class EaseProgressDialog extends ProgressDialog {

    /**
     * Passes theme 0, which makes the dialog fall back to the context's default dialog theme.
     */
    protected EaseProgressDialog(Context context) {
        this(context, 0);
    }

    protected EaseProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private boolean cancelable;
        private boolean canceledOnTouchOutside;
        private String message;
        private DialogInterface.OnCancelListener cancelListener;

        private Context mContext = null;

        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * The string resource is resolved at once, so the context given to the constructor must be
         * usable when this is called.
         */
        public Builder setLoadingMessage(int message) {
            this.message = mContext.getString(message);
            return this;
        }

        public Builder setLoadingMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        /**
         * Each call creates a new dialog. Options never set keep their field defaults: not
         * cancelable, not canceled by an outside touch, a null message and no cancel listener.
         */
        public EaseProgressDialog build() {
            EaseProgressDialog dialog = new EaseProgressDialog(this.mContext, R.style.Dialog_Light);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setMessage(message);
            dialog.setOnCancelListener(cancelListener);
            return dialog;
        }

        public EaseProgressDialog show() {
            EaseProgressDialog dialog = build();
            dialog.show();
            return dialog;
        }

    }
}
