/*
 * ToggleButton that can change its checked state from code without firing its change listener, by
 * keeping its own reference to that listener.
 */
package ye.diradio.radio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class CustomToggleButton extends ToggleButton {
    private OnCheckedChangeListener listener;

    public CustomToggleButton(Context context) {
        super(context);
    }

    public CustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // When isUser is false the state changes without notifying the listener.
    public void setChecked(boolean state, boolean isUser) {
        if (!isUser) {
            super.setOnCheckedChangeListener(null);
            super.setChecked(state);
            super.setOnCheckedChangeListener(listener);
        } else {
            // With isUser true this is a plain setChecked, so the listener fires if the state
            // actually changes.
            super.setChecked(state);
        }
    }

    /**
     * The listener is recorded here because setChecked(state, false) must detach it and then
     * reattach the same one.
     */
    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }
}
