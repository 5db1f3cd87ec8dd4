/*
 * Edit box that reformats its own text after every change. It strips all spaces and puts one back
 * after every fourth character, and it can return the text with the spaces removed.
 */
package baseframe.core.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 银行卡号输入框：每4位数字之间显示一个空格，如"6222 0202 0011"
 */
public class CardInputEditText extends EditText {

    public CardInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are removed first, so grouping always starts from the raw characters. For
                // example, typing 0 at the front of "1234 5678" gives digits "012345678", which
                // regroup to "0123 4567 8".
                String digits = s.toString().replace(" ", "");
                StringBuilder grouped = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    // The i > 0 test stops a leading space, and i % 4 == 0 puts a space before
                    // characters 4, 8, 12 and so on.
                    if (i > 0 && i % 4 == 0)
                        grouped.append(' ');
                    grouped.append(digits.charAt(i));
                }
                //重新分组后再次进入这里时文字已相同，不再改动
                if (!grouped.toString().equals(s.toString())) {
                    // replace fires afterTextChanged again, and the equality check above ends that
                    // second pass. The cursor then moves to the end, even after an edit in the
                    // middle of the text.
                    s.replace(0, s.length(), grouped);
                    setSelection(s.length());
                }
            }
        });
    }

    /**
     * 去掉空格后的卡号，没有输入时为""
     */
    public String getTextWithoutSpace() {
        return getText().toString().replace(" ", "");
    }
}
