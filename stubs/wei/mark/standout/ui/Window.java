// Stand-in for the StandOut floating-window library: the frame that holds a window's view.
package wei.mark.standout.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class Window extends FrameLayout {
	public Window(Context context) {
		super(context);
	}
}
