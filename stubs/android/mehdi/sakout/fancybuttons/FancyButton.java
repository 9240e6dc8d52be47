// Stand-in for the FancyButton view of the "fancybuttons" library, which no registry serves: a plain Button.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * A button whose text, text colour and flat background colour are set from code.
 */
public class FancyButton extends Button {

    /**
     * No default button style: only what its layout sets, so no 48 dp minimum height or padding
     * cuts its label in a 32 dp row.
     */
    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setGravity(Gravity.CENTER);
    }
}
