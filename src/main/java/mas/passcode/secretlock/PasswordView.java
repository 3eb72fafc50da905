/*
 * An AppCompatEditText with no added behaviour; its two-argument constructor is the one that
 * layout inflation calls.
 */
package mas.passcode.secretlock;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The password dialog's entry field.
 */
public class PasswordView extends AppCompatEditText {

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
