/*
 * Collects static helpers for an Android app: screen metrics and dp/px conversion, system bar
 * visibility, long-press hint toasts, downsampled bitmap decoding, wrapping tag views into
 * right-aligned rows, keyboard control, and a persisted device id used to build transaction
 * reference ids. Display metrics, the Picasso instance and the navigation-key check are cached in
 * static fields on first request, so later calls reuse values read through the first context
 * passed in. The reference-id helpers depend on getDeviceId, which uses the same preferences store
 * as the transaction counter.
 */
package com.lannedor.mbank.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import androidx.fragment.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lannedor.mbank.R;
import com.lannedor.mbank.common.AppLog;
import com.lannedor.mbank.view.CustomAutoCompleteEditText;
import com.lannedor.mbank.view.CustomEditText;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.UUID;

/**
 * General-purpose display, keyboard and device helpers.
 */
public class Utils {

	public final static int SMALL_PADDING_DP = 8;
	public final static int LARG_PADDING_DP = 16;
	public static final int HEIGHT_BTN = 48;
	public static final int openFragmentDelayTime=350;
	public static final int scaleStarAnimation=300;
	public static final int ACTION_BAR = 56;
	/**
	 * The product is computed in int arithmetic (100,000,000 stays well under Integer.MAX_VALUE)
	 * and then widened to long for OkHttpDownloader's disk cache size in bytes.
	 */
	private static final long CACHE_SIZE = 100  * 1000 * 1000; // 100 MB cache on disk;

	public static final int closeFragmentAnimationTime = 220;
	public static final int openFragmentAnimationTime = 220;

	/**
	 * Public and filled lazily by getDisplayMetrics on first use; every width, height, density and
	 * dp conversion helper here reads through it.
	 */
	public static DisplayMetrics DISPLAY_METRIC;

	private static Picasso picassoInstance;

	/**
	 * Category and vendor codes are strings, so compare them with equals rather than ==.
	 */
	public final static String CATEGORY_CHARGE_TOPUP = "1";
	public final static String CATEGORY_CHARGE_PIN = "2";
	public final static String CATEGORY_INTERNET_PACKAGE = "3";

	public final static String VENDOR_HAMRAH_AVAL = "1";
	public final static String VENDOR_IRANCELL = "2";
	public final static String VENDOR_RIGHTEL = "3";
	public final static String VENDOR_TALIA = "4";

	/**
	 * Builds the shared Picasso on the first call, with an OkHttp downloader backed by a
	 * CACHE_SIZE disk cache; later calls return that same instance and their context argument is
	 * not used.
	 */
	public static Picasso getPicassoIntance(Context con) {
		if (picassoInstance == null) {
			picassoInstance = new Picasso.Builder(con).downloader(new OkHttpDownloader(con, CACHE_SIZE)).build();
		}
		return picassoInstance;
	}

	private static DisplayMetrics getDisplayMetrics(Context context) {
		if (DISPLAY_METRIC == null) {
			DISPLAY_METRIC = context.getResources().getDisplayMetrics();
		}
		return DISPLAY_METRIC;
	}
	
	public static int getScreenWidthInDip(Context context) {
		final int screenWidth_in_pixel = getDisplayMetrics(context).widthPixels;
		// Divides pixels by the density scale and truncates, e.g. 1080 px at density 3.0 gives 360
		// dp.
		final int screenWidth_in_dip = (int) (screenWidth_in_pixel / getDisplayMetrics(context).density);
		return screenWidth_in_dip;
	}

	@SuppressLint("NewApi")
	public static int getSoftButtonsBarHeight(Context context) {
		// getMetrics reports the height apps may use and getRealMetrics the full panel height, so
		// the difference is the on-screen button bar, e.g. 1920 - 1794 = 126 px; below API 17
		// getRealMetrics is unavailable and 0 is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			final DisplayMetrics metrics = new DisplayMetrics();
			final WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);
			// Copied out before getRealMetrics overwrites the same metrics object.
			final int usableHeight = metrics.heightPixels;
			windowManager.getDefaultDisplay().getRealMetrics(metrics);
			final int realHeight = metrics.heightPixels;
			if (realHeight > usableHeight)
				return realHeight - usableHeight;
			else
				return 0;

		}
		return 0;
	}

	public static int getScreenWidthInPx(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	public static int getScreenHeightPx(Context context) {
		return getDisplayMetrics(context).heightPixels;
	}
	
	public static int convertDpToPixel(float dp, Context context) {
		// densityDpi / 160 is the scale against the 160 dpi baseline: 10 dp at 480 dpi gives 30
		// px; the int cast drops any fractional pixel.
		float px = dp * (getDisplayMetrics(context).densityDpi / 160f);
		return (int) px;
	}

	public static int convertPixelsToDp(float px, Context context) {
		// Inverse of convertDpToPixel with the same truncation, e.g. 30 px at 480 dpi gives 10 dp.
		float dp = px / (getDisplayMetrics(context).densityDpi / 160f);
		return (int) dp;
	}

	public static int getItemsPerRow(Context context, int minDp, int horizontalSpaceDp) {
		return getItemsPerRow(getScreenWidthInDip(context), minDp, horizontalSpaceDp);
	}

	/**
	 * Fits as many minDp-wide items as the width allows, then drops one if the leftover width
	 * cannot hold itemsPerRow + 1 gaps. Example: width 360, minDp 100, gap 8 gives 3 items,
	 * remainder 60, needs 32, keeps 3; with gap 16 it needs 64 > 60, so 2. Below minDp the result
	 * is 0, or -1 if the width is also under the gap; minDp 0 throws ArithmeticException.
	 */
	public static int getItemsPerRow(int screenWidthDp, int minDp, int horizontalSpaceDp) {
		final int remainSpace = screenWidthDp % minDp;
		int itemsPerRow = screenWidthDp / minDp;
		if (remainSpace < (itemsPerRow + 1) * horizontalSpaceDp)
			itemsPerRow -= 1;
		return itemsPerRow;
	}

	/**
	 * Both paths keep LAYOUT_FULLSCREEN, so content stays laid out under the status bar and does
	 * not shift when the bar is toggled; below API 16 nothing changes.
	 */
	public static void toggleStatusBar(final Activity view, boolean show) {
		if (!show)
			hideSystemUi(view);
		else
			showSystemUi(view);
	}

	/**
	 * Tri-state cache for hasNavigationKeies: -1 not yet checked, 1 when on-screen keys are
	 * assumed, 0 otherwise.
	 */
	private static int hasNavigationKeies = -1;

	@SuppressLint("NewApi")
	private static void showSystemUi(final Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			int mSystemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			mSystemUiVisibility &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
			if (hasNavigationKeies(activity)) {
			}
			activity.getWindow().getDecorView().setSystemUiVisibility(
					mSystemUiVisibility);
		}
	}

	@SuppressLint("NewApi")
	private static void hideSystemUi(final Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			int mSystemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			mSystemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			if (hasNavigationKeies(activity)) {
			}
			activity.getWindow().getDecorView().setSystemUiVisibility(
					mSystemUiVisibility);
		}
	}

	@SuppressLint("NewApi")
	private static boolean hasNavigationKeies(final Context context) {
		if (hasNavigationKeies == -1) {
			final ViewConfiguration vc = ViewConfiguration.get(context);
			final boolean hasMenuKey = vc.hasPermanentMenuKey();
			final boolean hasBackKey = KeyCharacterMap
					.deviceHasKey(KeyEvent.KEYCODE_BACK);
			// On-screen navigation is assumed only when the device reports neither a permanent
			// menu key nor a hardware back key.
			hasNavigationKeies = !hasMenuKey && !hasBackKey ? 1 : 0;
		}
		return hasNavigationKeies == 1;
	}

	public static int getStatusBarHeight(Context con) {
		int result = 0;
		// Looks up the framework's status_bar_height dimension by name; when it is absent the id
		// is 0 and the height stays 0.
		int resourceId = con.getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = con.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public static int getInUseScreenHeight(Context con) {
		// Screen height minus the action bar (an integer resource converted as dp) minus the
		// status bar, e.g. 1920 px minus 56 dp at 480 dpi (168 px) minus a 72 px status bar leaves
		// 1680.
		return getScreenHeightPx(con) - convertDpToPixel(con.getResources().getInteger(R.integer.action_bar_height), con) - getStatusBarHeight(con);
	}


	public static void showToastMsgOnLongClick(View view, final String msg, final Context context) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				// Returning true consumes the long press so the view's click handler does not also
				// fire.
				return true;
			}
		});
	}

	/**
	 * used to show toast text pop-up
	 */
	public static void showPopupOnLongClick(final View actionButton, final String title, final Context context) {
		// With a null title no listener is set, so any earlier long-click listener stays in place.
		if (title != null) {
			actionButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					final int statusBarSize = getStatusBarHeight(context);
					final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
					int[] screenPos = new int[2];
					Rect displayFrame = new Rect();
					actionButton.getLocationOnScreen(screenPos);
					actionButton.getWindowVisibleDisplayFrame(displayFrame);
					final int width = actionButton.getWidth();
					// The view's bottom edge measured from below the status bar, used as the
					// toast's vertical offset in both branches.
					int height = actionButton.getHeight()
							+ screenPos[1]
							- statusBarSize;
					int midy = screenPos[1] + actionButton.getHeight() / 2;

					Toast cheatSheet = Toast.makeText(context, title,
							Toast.LENGTH_SHORT);
					// A view whose vertical middle lies inside the visible frame gets the toast at
					// top-right, its right offset lining the toast's right edge up with the view's
					// middle, e.g. 1080 - 900 - 120/2 = 120; otherwise the toast is centered at
					// the bottom.
					if (midy < displayFrame.height()) {
						cheatSheet.setGravity(Gravity.TOP | Gravity.RIGHT,
								screenWidth - screenPos[0] - width / 2, height);
					} else {
						cheatSheet.setGravity(Gravity.BOTTOM
								| Gravity.CENTER_HORIZONTAL, 0, height);
					}
					cheatSheet.show();
					return true;
				}
			});

		}
	}

	public static void removeNotification(int notifId, Context context){
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nMgr = (NotificationManager) context.getSystemService(ns);
		// cancel(int) matches only a notification posted with this id and no tag.
		nMgr.cancel(notifId);
	}

	/**
	 * Decodes a downsampled bitmap from the given file, or returns null if the file is missing.
	 */
	public static Bitmap decodeFile(File f, int width, int hight,int sample) {
		Bitmap b = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// First pass reads only the dimensions into outWidth and outHeight without allocating
			// pixels.
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			try {
				BitmapFactory.decodeStream(fis, null, o);
			} finally {
				closeQuietly(fis);
			}

			// Find the correct scale value. It should be the power of 2.
			int REQUIRED_WIDTH = width;
			int REQUIRED_HIGHT = hight;
			int scale = sample;

			// Doubles scale while one more halving still leaves both sides at or above the
			// request. Example: 4000x3000, request 500x500, sample 1: 2000/1500 passes, scale 2;
			// 1000/750 passes, scale 4; 500/375 fails, so about 1000x750 is decoded. sample must
			// be at least 1, since 0 makes the division throw.
			while (o.outWidth / scale / 2 >= REQUIRED_WIDTH
					&& o.outHeight / scale / 2 >= REQUIRED_HIGHT) {
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			// A fresh stream is opened because the bounds pass consumed the first one.
			fis = new FileInputStream(f);
			try {
				b = BitmapFactory.decodeStream(fis, null, o2);
			} finally {
				closeQuietly(fis);
			}

		} catch (FileNotFoundException e) {

		}
		// Stays null when the file is missing or its contents cannot be decoded.
		return b;
	}

	/**
	 * Swallows close failures so the finally blocks in decodeFile do not turn a finished decode
	 * into an exception.
	 */
	private static void closeQuietly(FileInputStream fis) {
		try {
			fis.close();
		} catch (IOException e) {
		}
	}

	public static boolean checkBitmapFitsInMemory(long bmpwidth, long bmpheight, int bmpdensity)
	{
		// Multiplies the three arguments in long arithmetic and compares with
		// Runtime.freeMemory(), the unused part of the currently allocated Java heap; e.g. 1000 x
		// 1000 x 4 needs 4,000,000 bytes.
		long reqsize = bmpwidth*bmpheight*bmpdensity;
		long allocNativeHeap = Runtime.getRuntime().freeMemory();
		return reqsize < allocNativeHeap;
	}

	public static float getDisplayDensity(Context context) {
		// density times 160 gives dots per inch, e.g. 2.0 gives 320.
		return getDisplayMetrics(context).density * 160;
	}

	public static void logHeap(final String tag, String msg) {
		final Double allocated = Double.valueOf(Debug.getNativeHeapAllocatedSize())/Double.valueOf(1048576.0);
		final Double available = Double.valueOf(Debug.getNativeHeapSize())/1048576.0;
		final Double free = Double.valueOf(Debug.getNativeHeapFreeSize())/1048576.0;
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		AppLog.logD("mylog", msg);
		AppLog.logD("mylog", "debug. =================================");
		AppLog.logD("mylog", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");
		// These Runtime figures are divided as longs before conversion, so they are whole
		// megabytes and always print with .00.
		AppLog.logD("mylog", "debug.memory: allocated: " + df.format(Double.valueOf(Runtime.getRuntime().totalMemory()/1048576L)) +"MB of " + df.format(Double.valueOf(Runtime.getRuntime().maxMemory()/1048576L))+"MB (" + df.format(Double.valueOf(Runtime.getRuntime().freeMemory()/1048576L)) +"MB free)");
	}

	/**
	 * Flows the views into right-aligned rows no wider than width, each rowHeight tall; a view
	 * wider than width gets its own horizontally scrolling row, after any pending row is flushed
	 * so order is kept.
	 */
	public static View manageTags(Context mContext, final List<View> tags, final int width, final int rowHeight) {
		final LinearLayout mainLayout = new LinearLayout(mContext);// main vertical layout so that each item(horizontalLinearLayout) goes on one row
		mainLayout.setLayoutParams(new  LinearLayout.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setGravity(Gravity.RIGHT);

		LinearLayout curr = new LinearLayout(mContext);//the horizontal layout where items will be added and moved to mainLayout once no more free space
		curr.setOrientation(LinearLayout.HORIZONTAL);
		curr.setGravity(Gravity.RIGHT);
		curr.setLayoutParams(new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));

		int sum = 0;// to calculate how much width curr has used to fit items and check if the next item fits in or not
		int w;
		View childView;
		// Each view must not already have a parent, since addView throws IllegalStateException for
		// a view attached elsewhere.
		for (View aText : tags) {
			childView = aText;
			// measure(0, 0) passes UNSPECIFIED specs, so each view reports its natural
			// unconstrained width.
			childView.measure(0,0);
			w = childView.getMeasuredWidth();//have to measure before getting values
			if (w == 0) {//views with no width are skipped
				continue;
			}
			if (w > width) { // these items are very long with more that 1 line.if we add them to lin no more items can be adjusted so disregarding lin height we add this tmp item to a horizontal scrollview and add this to main layout
				if (curr.getChildCount() != 0) {//make sure curr has child otherwise don`t add it to mainLayout
					mainLayout.addView(curr);//so we don`t interrupt the order of samples...add current lin to main layout
					//create new lin for next possible arrangements..
					curr = new LinearLayout(mContext);
					curr.setOrientation(LinearLayout.HORIZONTAL);
					curr.setGravity(Gravity.RIGHT);
					curr.setLayoutParams(new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
				}
				//create horizontalScrollview to add long item text to it
				HorizontalScrollView tmpScrollView = new HorizontalScrollView(mContext);	
				tmpScrollView.setLayoutParams(new  LinearLayout.LayoutParams(width ,rowHeight));
				tmpScrollView.setHorizontalFadingEdgeEnabled(true);
				tmpScrollView.setHorizontalScrollBarEnabled(false);
				tmpScrollView.setFadingEdgeLength(40);
				
				tmpScrollView.addView(childView);//add long child to scroll view
				mainLayout.addView(tmpScrollView);
				sum = 0;
				continue;
			}
			// Strictly less than, so an item that would fill the row exactly starts a new one.
			// Example: width 300, items 100, 120, 90: 100 and 220 fit, 310 does not, so 90 opens
			// the next row.
			if (sum + w < width) { // the item still fits in the current row
				sum += w;
				// Inserting at index 0 places each new item left of earlier ones, so with right
				// gravity the first tag sits at the right edge.
				curr.addView(childView, 0);
				continue;
			} else { //its not fitting so add previous filled layout to main layout and create a new one if contains elements
				if (curr.getChildCount() != 0)//make sure curr has child otherwise don`t add it to mainLayout
					mainLayout.addView(curr);
				//so we don`t interrupt the order of samples..
				curr = new LinearLayout(mContext);
				curr.setOrientation(LinearLayout.HORIZONTAL);
				curr.setGravity(Gravity.RIGHT);
				curr.setLayoutParams(new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
				sum = 0;
				curr.addView(childView, 0);
				sum += w;
			}
		}
		//if any item remained again add new lin to main layout
		if (curr.getChildCount() != 0)
			mainLayout.addView(curr);//so we don`t interrupt the order of samples..
		View ll;
		// A single row is detached from the wrapper and returned alone; with no rows, the empty
		// vertical layout is returned.
		if(mainLayout.getChildCount()==1){
			//only one row, so return it directly without the wrapper
			ll = mainLayout.getChildAt(0);
			((ViewGroup)ll.getParent()).removeView(ll);
		}else{
			ll = mainLayout;
		}
		return ll;

	}

	public static boolean isTablet(Context context) {
		// Masking isolates the screen size bucket, so only XLARGE and above count as tablets.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	private static final String DEVICE_ID_KEY = "device_id_k";

	public static String getDeviceId(final Context context) {
		// Resolution order is the saved preference, then ANDROID_ID, then the last 16 hex digits
		// of a random UUID; the value is saved every call, so later calls return the stored id
		// first.
		String deviceId = SharedPreferencesUtil.loadString(DEVICE_ID_KEY, null);
		if (deviceId == null || deviceId.isEmpty()) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (deviceId == null || deviceId.isEmpty()) {
				deviceId = UUID.randomUUID().toString().replaceAll("-", "").substring(16);
			}
		}
		SharedPreferencesUtil.saveString(DEVICE_ID_KEY, deviceId);
		return deviceId;
	}


	/**
	 * The counter is incremented and saved before the id is built, so every call consumes a number
	 * even if the caller drops the result; the id is device id, then TimeUtil's current date, then
	 * the counter.
	 */
	public static String getNextTransactionRefId(Context con) {
		int transactionId = SharedPreferencesUtil.loadInt("transaction_id", 0);
		transactionId++;
		SharedPreferencesUtil.saveInt("transaction_id", transactionId);
		return getDeviceId(con) + TimeUtil.getCurrentDate() + transactionId;
	}

	public static String getLastTransactionRefId(Context con) {
		int transactionId = SharedPreferencesUtil.loadInt("transaction_id", 0);
		// Reads the counter without incrementing it and appends it to the device id.
		return getDeviceId(con) + transactionId;
	}

	public static void hideKeyboard(FragmentActivity mActivity) {
		View view = mActivity.getCurrentFocus();
		// hideSoftInputFromWindow needs a window token, taken here from the focused view; with
		// nothing focused the call is skipped.
		if (view != null) {
			InputMethodManager imm =
					(InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					0);
		}
	}

	public static void showKeyboard(CustomEditText mCustomEditText, FragmentActivity mActivity) {
		if (mCustomEditText != null) {
			InputMethodManager imm =
					(InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// SHOW_IMPLICIT is a soft request that the system may ignore unless the field has
			// input focus.
			imm.showSoftInput(mCustomEditText,
					InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void showKeyboard(CustomAutoCompleteEditText mCustomEditText, FragmentActivity mActivity) {
		if (mCustomEditText != null) {
			InputMethodManager imm =
					(InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mCustomEditText,
					InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static boolean isEmulator() {
		// A single matching build property is enough, except the BRAND/DEVICE test, where both
		// must start with generic.
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for x86")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| "google_sdk".equals(Build.PRODUCT);
	}

}
