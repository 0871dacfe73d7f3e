// Stand-in for appcompat's AppCompatCheckBox: a framework CheckBox.
package h;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class C_2 extends CheckBox {
    public C_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
