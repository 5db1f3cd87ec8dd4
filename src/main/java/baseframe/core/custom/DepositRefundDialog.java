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
        private Context context;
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
         * 按钮的监听收到对话框本身，由监听决定何时关闭
         */
        public DepositRefundDialog create() {
            final DepositRefundDialog dialog = new DepositRefundDialog(context, R.style.DepositRefundDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.deposit_refund_dialog, null);
            ((TextView) layout.findViewById(R.id.depositRefund_message_textView)).setText(message);
            Button confirm = (Button) layout.findViewById(R.id.depositRefund_confirm_button);
            Button cancel = (Button) layout.findViewById(R.id.depositRefund_cancel_button);
            confirm.setText(confirmText);
            cancel.setText(cancelText);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
