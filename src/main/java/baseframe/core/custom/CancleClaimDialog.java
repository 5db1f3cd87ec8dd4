package baseframe.core.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.kaopudian.spbike.R;

/**
 * 取消认领确认框：一行提示，确定和取消两个按钮（布局与DialogActivity共用）
 */
public class CancleClaimDialog extends Dialog {

    public CancleClaimDialog(Context context) {
        super(context);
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
        public CancleClaimDialog create() {
            final CancleClaimDialog dialog = new CancleClaimDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.cancle_claim_layout);
            ((TextView) dialog.findViewById(R.id.cancle_claim_dialog_message)).setText(message);
            bind(dialog, R.id.cancle_claim_dialog_confirm_btn, confirmText, confirmListener, DialogInterface.BUTTON_POSITIVE);
            bind(dialog, R.id.cancle_claim_dialog_cancel_btn, cancelText, cancelListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void bind(final CancleClaimDialog dialog, int id, String text, final DialogInterface.OnClickListener listener, final int which) {
            Button button = (Button) dialog.findViewById(id);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
