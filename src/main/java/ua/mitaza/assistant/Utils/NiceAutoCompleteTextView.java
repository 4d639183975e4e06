package ua.mitaza.assistant.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * The brand and model boxes of the search screen, inflated from its layout.
 */
public class NiceAutoCompleteTextView extends AutoCompleteTextView {
    public NiceAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
