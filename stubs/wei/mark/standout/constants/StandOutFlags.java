// Stand-in for the StandOut floating-window library: the flags a window may ask for.
package wei.mark.standout.constants;

public class StandOutFlags {
	public static final int FLAG_BODY_MOVE_ENABLE = 1;
	public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1 << 1;
}
