/*
 * Confirmation dialog for cancelling a claim. It reuses the builder fields and bind logic of
 * DepositRefundDialog and only swaps in its own layout and view ids.
 */
package baseframe.core.custom;

import android.content.Context;

import com.kaopudian.spbike.R;

/**
 * 取消认领确认框：与押金退还确认框一样的提示和两个按钮，用自己的布局（与DialogActivity共用）
 */
public class CancleClaimDialog extends DepositRefundDialog {

    public CancleClaimDialog(Context context) {
        super(context, R.style.DepositRefundDialog);
    }

    public static class Builder extends DepositRefundDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public CancleClaimDialog create() {
            // bind fills the message and both buttons of cancle_claim_layout with whatever the
            // caller set on the builder before create, and it returns the dialog without showing
            // it.
            return bind(new CancleClaimDialog(context), R.layout.cancle_claim_layout, R.id.cancle_claim_dialog_message,
                    R.id.cancle_claim_dialog_confirm_btn, R.id.cancle_claim_dialog_cancel_btn);
        }
    }
}
