/*
 * Confirmation dialog built through a nested Builder. Callers set a message and two labelled
 * buttons with listeners, then create() inflates a layout, fills it and returns the dialog without
 * showing it. Subclass builders reuse the same stored state by overriding create() and calling
 * bind with their own layout and view ids. The buttons never dismiss the dialog themselves: each
 * listener receives the dialog and a BUTTON_POSITIVE or BUTTON_NEGATIVE code and decides what to
 * do.
 */
package baseframe.core.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kaopudian.spbike.R;

/**
 * 押金退还确认框：一行提示，确定和取消两个按钮
 */
public class DepositRefundDialog extends Dialog {

    public DepositRefundDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        /**
         * This field is protected so that subclass builders can pass the context to their own
         * dialog constructors.
         */
        protected Context context;
        /**
         * Text fields left unset stay null, and TextView.setText(null) shows an empty label.
         */
        private String message;
        private String confirmText;
        private String cancelText;
        private DialogInterface.OnClickListener confirmListener;
        private DialogInterface.OnClickListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setConfirmButton(String confirmText, DialogInterface.OnClickListener listener) {
            this.confirmText = confirmText;
            this.confirmListener = listener;
            return this;
        }

        public Builder setCancelButton(String cancelText, DialogInterface.OnClickListener listener) {
            this.cancelText = cancelText;
            this.cancelListener = listener;
            return this;
        }

        /**
         * The dialog is returned unshown, so the caller must call show().
         */
        public DepositRefundDialog create() {
            return bind(new DepositRefundDialog(context, R.style.DepositRefundDialog), R.layout.deposit_refund_dialog,
                    R.id.depositRefund_message_textView, R.id.depositRefund_confirm_button, R.id.depositRefund_cancel_button);
        }

        /**
         * 把提示和两个按钮放进布局；按钮的监听收到对话框本身，由监听决定何时关闭
         */
        protected <D extends DepositRefundDialog> D bind(final D dialog, int layoutId, int messageId, int confirmId, int cancelId) {
            // The layout is inflated with a null parent, so the layout_ attributes on the XML root
            // are ignored and the dialog window sizes the content.
            View layout = LayoutInflater.from(context).inflate(layoutId, null);
            ((TextView) layout.findViewById(messageId)).setText(message);
            // Both listeners must be set before create(), because the click handler calls the
            // listener directly with no null check.
            bindButton(dialog, (Button) layout.findViewById(confirmId), confirmText, confirmListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (Button) layout.findViewById(cancelId), cancelText, cancelListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        private void bindButton(final Dialog dialog, Button button, String text, final DialogInterface.OnClickListener listener, final int which) {
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // which tells a listener that is shared by both buttons which one fired:
                    // BUTTON_POSITIVE (-1) for confirm and BUTTON_NEGATIVE (-2) for cancel.
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
