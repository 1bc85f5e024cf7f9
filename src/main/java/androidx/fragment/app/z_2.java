package androidx.fragment.app;

import android.text.Layout;
import android.text.StaticLayout;
import android.widget.EditText;

/** Text and layout steps the card screens share. */
public final class z_2 {

    private z_2() {
    }

    /** The text typed into the field, as a String. */
    public static String d(EditText editText) {
        return editText.getText().toString();
    }

    /** Sets alignment, line spacing and include-pad on the builder and returns it. */
    public static StaticLayout.Builder c(StaticLayout.Builder builder, Layout.Alignment alignment,
            float spacingAdd, float spacingMult, boolean includePad) {
        return builder.setAlignment(alignment).setLineSpacing(spacingAdd, spacingMult).setIncludePad(includePad);
    }
}
