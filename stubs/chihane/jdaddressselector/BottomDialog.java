// Stand-in for JDAddressSelector (chihane.jdaddressselector): not served by Maven Central.
package chihane.jdaddressselector;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/** A dialog docked to the bottom of the screen, full width and 256dp high. */
public class BottomDialog extends Dialog {
    public BottomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        Window w = getWindow();
        if (w == null) return;
        w.setGravity(Gravity.BOTTOM);
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (256 * getContext().getResources().getDisplayMetrics().density));
    }
}
