// Stand-in for the StandOut floating-window library: a service that shows its windows as floating
// views in the WindowManager, with a persistent notification while any is shown.
package wei.mark.standout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public abstract class StandOutWindow extends Service {
	static final String ACTION_SHOW = "wei.mark.standout.SHOW";
	static final String ACTION_CLOSE_ALL = "wei.mark.standout.CLOSE_ALL";
	private final Map<Integer, Window> windows = new HashMap<Integer, Window>();

	public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
		context.startService(new Intent(context, cls).setAction(ACTION_SHOW).putExtra("id", id));
	}

	public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
		context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
	}

	public abstract String getAppName();

	public abstract int getAppIcon();

	public abstract void createAndAttachView(int id, FrameLayout frame);

	public abstract StandOutLayoutParams getParams(int id, Window window);

	public int getFlags(int id) {
		return 0;
	}

	public String getPersistentNotificationMessage(int id) {
		return "";
	}

	public Intent getPersistentNotificationIntent(int id) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_SHOW.equals(intent.getAction())) {
			show(intent.getIntExtra("id", 0));
		} else if (intent != null && ACTION_CLOSE_ALL.equals(intent.getAction())) {
			for (int id : new ArrayList<Integer>(windows.keySet())) {
				close(id);
			}
		}
		return START_NOT_STICKY;
	}

	public final void show(int id) {
		if (windows.containsKey(id)) {
			return;
		}
		final Window window = new Window(this);
		createAndAttachView(id, window);
		final StandOutLayoutParams params = getParams(id, window);
		int windowFlags = getFlags(id);
		if ((windowFlags & StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE) != 0) {
			params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}
		final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		if ((windowFlags & StandOutFlags.FLAG_BODY_MOVE_ENABLE) != 0) {
			window.setOnTouchListener(new View.OnTouchListener() {
				float lastX, lastY;

				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						params.x += (int) (event.getRawX() - lastX);
						params.y += (int) (event.getRawY() - lastY);
						windowManager.updateViewLayout(window, params);
					}
					lastX = event.getRawX();
					lastY = event.getRawY();
					return true;
				}
			});
		}
		windowManager.addView(window, params);
		windows.put(id, window);

		NotificationManager notificationManager = getSystemService(NotificationManager.class);
		notificationManager.createNotificationChannel(new NotificationChannel("standout", getAppName(), NotificationManager.IMPORTANCE_LOW));
		Notification.Builder builder = new Notification.Builder(this, "standout").setSmallIcon(getAppIcon())
				.setContentTitle(getAppName()).setContentText(getPersistentNotificationMessage(id)).setOngoing(true);
		Intent intent = getPersistentNotificationIntent(id);
		if (intent != null) {
			builder.setContentIntent(PendingIntent.getService(this, id, intent, PendingIntent.FLAG_IMMUTABLE));
		}
		notificationManager.notify(getClass().getName(), id, builder.build());
	}

	public final void close(int id) {
		Window window = windows.remove(id);
		if (window != null) {
			((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(window);
			getSystemService(NotificationManager.class).cancel(getClass().getName(), id);
		}
	}

	public static class StandOutLayoutParams extends WindowManager.LayoutParams {
		public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos) {
			super(w, h, TYPE_APPLICATION_OVERLAY, FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
			gravity = Gravity.TOP | Gravity.LEFT;
			x = xpos;
			y = ypos;
		}
	}
}
