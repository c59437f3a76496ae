/*
 * Shows a draggable icon in a system alert window, reacts to touches, and opens QStatActivity when
 * the icon is clicked. show builds a manager whose showFloat sizes and places the window, starts a
 * Timer and adds the view. onTouch tracks raw screen points: dragging moves the window, and on
 * release the gesture either fires doIconClick or picks a dock side. Every 30 ms the timer thread
 * posts to the handler, which calls slideToEdge on the handler's thread to step the icon toward
 * that side. dismiss saves the position, removes the view and clears the state so showFloat can
 * rebuild it.
 */
package com.qihoo.psdk.floating;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.qihoo.psdk.app.QStatActivity;
import com.qihoo.psdk.local.PushConfig;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class FloatIconManager implements View.OnTouchListener{
	private Context context = null;
	private PushConfig config = null;
	private String appKey = "";

	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private Point screenSize = new Point();
	private int edgeMargin = 0;
	/**
	 * Position stored by dismiss and reused by the next initView on this instance.
	 */
	private Point savedPosition = null;

	// dock side: 11 = left, 12 = right, 40 = none (being dragged)
	private int dockSide = 11;
	private long lastClickTime = 0;
	private long lastMoveTime = 0;
	private float viewScale = 1.0F;

	private long lastActionTime = 0;

	private boolean moving = false;
	private boolean enabled = true;

	private long touchDownTime = 0;
	private TouchPoint downPoint = new TouchPoint();
	private TouchPoint lastPoint = new TouchPoint();

	// control of timer
	private Timer timer = null;
	private TimerTask timerTask = null;

	/**
	 * Package-visible so RefreshTask can check it; it is null whenever the icon is not shown.
	 */
	View floatView;
	
	public FloatIconManager(Context context, PushConfig config, String appKey){
		this.context = context;
		this.config = config;
		this.appKey = appKey;
	}

	// create a timer to make the icon move automatically
	private void startTimer() {
		// dismiss nulls both the task and the timer, so each showFloat schedules a fresh pair:
		// first tick after 1 s, then every 30 ms.
		if (timerTask == null) {
			timerTask = new RefreshTask(this);
		}
		if (timer == null) {
			timer = new Timer();
			timer.schedule(timerTask, 1000, 30L);
		}
	}
	
	/**
	 * Created during construction, so it delivers messages on the looper of the thread that built
	 * the manager; the no-argument Handler constructor needs a looper on that thread.
	 */
	Handler handler = new RefreshHandler(this);

	// move the icon
	private void moveFloatView(int x, int y) {

		if (floatView == null) {
			return;
		}

		if (screenSize == null) {
			return;
		}

		if (floatView.getHeight() <= 0 || floatView.getWidth() <= 0) {
			return;
		}

		int floatWidth = floatView.getWidth();
		int rightLimit = screenSize.x - floatWidth;

		// Centers the icon on the finger horizontally and lifts it 1.2 view heights above the
		// finger. For example, a finger at (500, 800) with a 100x50 view gives x = 450 and y =
		// 740.
		layoutParams.x = x - floatView.getWidth() / 2;
		layoutParams.y = y - (int) (floatView.getHeight() * 1.2F);

		// x stays within 0 to the screen width minus the view width; y may range from minus
		// edgeMargin up to the screen height.
		if (layoutParams.x > rightLimit) {
			layoutParams.x = rightLimit;
		} else if (layoutParams.x < 0) {
			layoutParams.x = 0;
		}

		if (layoutParams.y > screenSize.y) {
			layoutParams.y = screenSize.y;
		} else if (layoutParams.y < 0 - edgeMargin) {
			layoutParams.y = 0 - edgeMargin;
		}

		this.windowManager.updateViewLayout(floatView, layoutParams);

	}
	
	// create a new manager and show its floating icon
	public static void show(Context ctx, PushConfig config, String appKey){
		try {
			FloatIconManager mgr = new FloatIconManager(ctx, config, appKey);
			mgr.showFloat(ctx, config, appKey);
		} catch (Exception e) {
			LogUtil.logException("QFloatMgr", e);
		} catch (Error e) {
			LogUtil.logError("QFloatMgr", e);
		}	
	}
	
	// judge if the gesture is a click or a drag
	public static boolean isClick(long touchDownTime, TouchPoint downPoint, TouchPoint lastPoint){
		
		// A gesture counts as a click only if it lasts at most 200 ms and moves no more than 10 px
		// on each axis. A finger held still for longer than 200 ms therefore counts as a drag.
		long downTime = System.currentTimeMillis() - touchDownTime;
		float dx = Math.abs(lastPoint.x - downPoint.x);
		float dy = Math.abs(lastPoint.y - downPoint.y);
		if (downTime <= 200 && (dx <= 10.0f) && (dy <= 10)) {
			return true;
		}
		else{
			return false;
		}
	}

	// create the layoutparams
	private LayoutParams createLayoutParams() {
		// NOT_FOCUSABLE and NOT_TOUCH_MODAL let key events and outside touches reach the app
		// underneath. LAYOUT_NO_LIMITS allows the negative offsets used to tuck the icon past an
		// edge. initView replaces the MATCH_PARENT size.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				LayoutParams.TYPE_SYSTEM_ALERT, 
				LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_LAYOUT_NO_LIMITS, 
				PixelFormat.TRANSLUCENT);
		// With LEFT|TOP gravity, x and y are offsets from the top-left corner, matching the raw
		// touch coordinates used in moveFloatView.
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.format = PixelFormat.RGBA_8888;
		return layoutParams;
	}
	
	// adjust the layout
	private void initView(Context ctx, PushConfig inConfig, String key) {

		// Half of the pixel value DensityUtil gives for 10; the icon may sit this far past the
		// left, top and right edges.
		edgeMargin = DensityUtil.dipToPx(ctx, 10f) / 2;

		// get screen params
		DisplayMetrics displaysMetrics = ctx.getResources().getDisplayMetrics();
		if (screenSize == null) {
			screenSize = new Point();
		}

		screenSize.x = displaysMetrics.widthPixels;
		screenSize.y = displaysMetrics.heightPixels;

		windowManager = (WindowManager) ctx.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		layoutParams = createLayoutParams();

		// Sizes come from the shorter screen side, so 1080x1920 gives a default 540x180 icon; a
		// negative widthRatio selects that default.
		int size = displaysMetrics.widthPixels;
		if (displaysMetrics.widthPixels > displaysMetrics.heightPixels) {
			size = displaysMetrics.heightPixels;
		}

		if (inConfig.widthRatio < 0) {
			layoutParams.width = size / 2;
			layoutParams.height = size / 6;
		} else {
			layoutParams.width = (int) (size * inConfig.widthRatio);
			layoutParams.height = (int) (size * inConfig.heightRatio);
		}

		int defaultX = 0 - edgeMargin;
		int defaultY = 0 - edgeMargin;

		if (savedPosition == null) {
			layoutParams.x = defaultX;
			layoutParams.y = defaultY;
		} else {
			layoutParams.x = savedPosition.x;
			layoutParams.y = savedPosition.y;
		}

		// A saved position outside the current screen bounds falls back to the top-left default.
		if (layoutParams.x < defaultX || layoutParams.x > screenSize.x) {
			layoutParams.x = defaultX;
		}

		if (layoutParams.y < defaultY || layoutParams.y > screenSize.y) {
			layoutParams.y = defaultY;
		}

		// start timer		
		startTimer();

		createIconView(ctx, inConfig, key);

	}

	private void savePosition() {

		if (layoutParams != null) {
			if (savedPosition == null) {
				savedPosition = new Point();
			}

			savedPosition.x = layoutParams.x;
			savedPosition.y = layoutParams.y;
		}
	}

	private void createIconView(Context ctx, PushConfig inConfig, String key) {
		floatView = new FloatIconView(ctx, inConfig, key);
		refreshState();
	}

	// dismiss the icon
	private void dismiss() {
		try {
			// Must run before layoutParams is nulled below, otherwise the position is lost.
			savePosition();

			if (timer != null) {
				timer.cancel();
			}

			if (floatView != null) {
				// removeView needs windowManager, so the view is removed before the references are
				// cleared.
				windowManager.removeView(floatView);
			}

			floatView = null;
			layoutParams = null;
			windowManager = null;
			screenSize = null;

			timer = null;
			timerTask = null;

			moving = false;
			enabled = true;

			lastClickTime = 0;
			lastMoveTime = 0;
			lastActionTime = 0;
		} catch (Exception e) {
			LogUtil.logException("QFloatMgr", e);
		} catch (Error e) {
			LogUtil.logError("QFloatMgr", e);
		}
	}
	
	// show the image icon
	private void showFloat(final Context ctx, final PushConfig inConfig, final String key) {
		try {
			if (floatView != null) {
				// Tears down any previous window and timer first so the same view is not added
				// twice.
				dismiss();
			}
			initView(ctx, inConfig, key);

			// The initial dock side is whichever half of the screen holds the icon's left edge.
			if (layoutParams.x <= screenSize.x / 2) {
				dockSide = 11;
			} else {
				dockSide = 12;
			}

			windowManager.addView(floatView, layoutParams);
			floatView.setOnTouchListener(this);
		} catch (Exception e) {
			LogUtil.logException("QFloatMgr", e);
		} catch (Error e) {
			LogUtil.logError("QFloatMgr", e);
		}
	}

	private void refreshState() {
	}
	
	private void setMovingState() {
		// Any value other than 11 or 12 makes slideToEdge do nothing, so the icon stays under the
		// finger while it is dragged.
		dockSide = 40;
	}

	// called when the icon is draged by the finger
	private void onDrag() {

		setMovingState();

		moveFloatView((int) lastPoint.x, (int) lastPoint.y);

	}
	
	private void onTouchUp(){
		refreshState();
		// A short tap opens the page; the end of a drag chooses a dock side for the timer to slide
		// toward.
		if (isClick(touchDownTime, downPoint, lastPoint)) {
			doIconClick();
		} else {
			if (dockSide == 40){
				// snap to left or right
				snapToEdge();
			}
		}		
	}

	private void snapToEdge() {
		if (layoutParams == null) {
			return;
		}

		if (floatView == null) {
			return;
		}

		if (screenSize == null) {
			return;
		}
		
		if (dockSide == 40){

			int viewWidth = floatView.getWidth();
			int screenWidth = screenSize.x;
			int leftLimit = 0 - edgeMargin;
			int rightLimit = screenWidth - viewWidth + edgeMargin;

			if (layoutParams.x == leftLimit) {
				dockSide = 11;
			} else if (layoutParams.x == rightLimit) {
				dockSide = 12;
			} else {

				int currentX = layoutParams.x;
				// Docks toward the nearer edge. With a 1080 px screen and a 100 px icon at x =
				// 600, the right gap is 380, which is smaller than 600, so the icon docks right.
				if (currentX > (screenWidth - currentX - viewWidth)) {
					dockSide = 12;
				} else {
					dockSide = 11;
				}
			}
		}
	}

	// click the icon
	private void doIconClick() {

		try {
			LogUtil.debug("QFloatMgr", "doIconClick");

			// Dismissed before launching, so the icon is removed and its position saved even if
			// startActivity throws.
			dismiss();

			// start the activity to show the page
			Intent intent = new Intent(context, QStatActivity.class);

			String msgId = MsgIdHelper.createMsgId(appKey);
			// Negative values are negated; the result is passed as the notifyId extra.
			int notifyId = new Random().nextInt();
			if (notifyId < 0) {
				notifyId = -notifyId;
			}

			intent.putExtra("url", config.url);
			intent.putExtra("activity", config.activity);
			intent.putExtra("application", config.application);
			intent.putExtra("msgId", msgId);

			if (!TextUtils.isEmpty(config.custom)) {
				intent.putExtra("custom", config.custom);
			}

			intent.putExtra("app", config.app);
			
			intent.putExtra("notifyId", notifyId);
			// Needed because context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

		} catch (Exception e) {
			LogUtil.logException("QFloatMgr", e);
		} catch (Error e) {
			LogUtil.logError("QFloatMgr", e);
		}

	}
	
	// slide the icon step by step towards its dock side
	final void slideToEdge() {

		// Only a docked icon slides; while the icon is dragged (40), timer ticks do nothing.
		if (dockSide != 11 && dockSide != 12) {
			return;
		}

		if (layoutParams == null) {
			return;
		}

		if (screenSize == null) {
			return;
		}

		if (windowManager == null) {
			return;
		}
		
		if (floatView == null){
			return;
		}

		int viewWidth = floatView.getWidth();
		int screenWidth = screenSize.x;
		int leftLimit = 0 - edgeMargin;
		int rightLimit = screenWidth - viewWidth + edgeMargin;

		// The icon is already at the limit, so no window update is made on this tick.
		if (layoutParams.x == leftLimit || layoutParams.x == rightLimit) {
			return;
		}

		switch (dockSide) {
		case 11:
			// Moves 20 px per 30 ms tick. With x = 500 and leftLimit = -15, it takes 26 ticks to
			// reach the edge, and the last tick is clamped.
			layoutParams.x -= 20;
			if (layoutParams.x < leftLimit) {
				layoutParams.x = leftLimit;
			}
			break;
		case 12:
			layoutParams.x += 20;
			if (layoutParams.x > rightLimit) {
				layoutParams.x = rightLimit;
			}
			break;
		}

		windowManager.updateViewLayout(floatView, layoutParams);

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Uses raw screen coordinates so positions stay valid while the window itself moves.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchDownTime = System.currentTimeMillis();
			downPoint.x = event.getRawX();
			downPoint.y = event.getRawY();
			lastPoint.x = event.getRawX();
			lastPoint.y = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
		// Cancel is handled like a release; the points are then zeroed for the next gesture.
		case MotionEvent.ACTION_CANCEL:
			lastPoint.x = event.getRawX();
			lastPoint.y = event.getRawY();
			onTouchUp();
			touchDownTime = 0;
			downPoint.x = downPoint.y = lastPoint.x = lastPoint.y = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			lastPoint.x = event.getRawX();
			lastPoint.y = event.getRawY();
			// Small, quick moves are ignored so a tap does not nudge the icon.
			if (!isClick(touchDownTime, downPoint, lastPoint)){
				onDrag();
			}
			break;
		default:
			return false;
		}
		// Returning false leaves every event unconsumed.
		return false;
	}

}
