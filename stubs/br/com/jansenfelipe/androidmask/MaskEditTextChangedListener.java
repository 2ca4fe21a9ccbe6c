// Replacement for the androidmask library's MaskEditTextChangedListener: a TextWatcher that rewrites
// what is typed in an EditText to a mask, '#' standing for one digit and any other character
// written as it stands ("(##)#####-####" for a phone, "##/##/####" for a date).
package br.com.jansenfelipe.androidmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MaskEditTextChangedListener implements TextWatcher {

    private final String mask;
    private final EditText editText;
    // Set while this listener writes the formatted text back, so that write is not formatted again.
    private boolean isUpdating;

    public MaskEditTextChangedListener(String mask, EditText editText) {
        this.mask = mask;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isUpdating) {
            return;
        }
        String masked = applyMask(s.toString());
        if (masked.equals(s.toString())) {
            return;
        }
        isUpdating = true;
        editText.setText(masked);
        editText.setSelection(masked.length());
        isUpdating = false;
    }

    /**
     * Keeps the digits of the text and lays them into the mask in order. A fixed character of the
     * mask is written only when a digit follows it, so erasing a digit also erases the separator
     * before it; digits beyond the mask's last '#' are dropped.
     */
    private String applyMask(String text) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c)) {
                digits.append(c);
            }
        }
        StringBuilder result = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length() && next < digits.length(); i++) {
            char m = mask.charAt(i);
            if (m == '#') {
                result.append(digits.charAt(next++));
            } else {
                result.append(m);
            }
        }
        return result.toString();
    }
}
