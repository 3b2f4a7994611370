/*
 * Scales layouts designed for a 1080-pixel-wide screen to the real screen width. The first
 * getInstance call reads the display size and stores the factor in static fields, so the static
 * getters and getResizedValue return the unscaled value (factor 1.0) until then. deepRelayout
 * walks a view tree and multiplies margins, sizes, absolute positions, padding and text size by
 * that factor. It does nothing when the factor is exactly 1.
 */
package com.lordetra.baseFunction;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ScreenAdapterHelper {
	public static int screenRealWidth;
	public static int screenRealHeight;

	private static Context context;
	private static ScreenAdapterHelper screenAdapterHelper = null;
	/**
	 * Set only by the constructor as real width / 1080. Height is never part of the factor.
	 */
	private static float scaleWidth = 1.0f;
	/**
	 * 设计稿宽度
	 */
	private static final int width_target = 1080;
	/**
	 * 设计稿高度
	 */
	private final static int height_target = 1920;
	/**
	 * Always equal to scaleWidth after construction. deepRelayout and getResizedValue read it, and
	 * its equality with 1 is what skips rescaling.
	 */
	public static float DENSITY = 1.0f;

	private ScreenAdapterHelper(Context context) {
		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
		screenRealWidth = dm.widthPixels;
		screenRealHeight = dm.heightPixels;
		// For example, a 720-pixel-wide screen gives 720 / 1080 ≈ 0.667, and a 1440-pixel one
		// gives ≈ 1.333.
		scaleWidth = (float) screenRealWidth / width_target;
		DENSITY = scaleWidth;
	}

	public static ScreenAdapterHelper getInstance(Context context) {
		if (screenAdapterHelper == null) {
			screenAdapterHelper = new ScreenAdapterHelper(context);
		}
		return screenAdapterHelper;
	}

	/**
	 * 根据目标长度得到要显示的实际长度
	 * 
	 * @param width
	 *            原始长度
	 * @return 适应后的长度
	 */
	public static float getAdapterPixX(float width) {
		return width * scaleWidth;
	}

	/**
	 * 根据目标高度得到要显示的实际高度
	 * 
	 * @param height
	 *            原始高度
	 * @return 适应后的高度
	 */
	public static float getAdapterPixY(float height) {
		// Heights use the same width-based factor, so a design element keeps its aspect ratio.
		return height * scaleWidth;
	}

	/**
	 * 根据目标长度得到要显示的实际长度
	 * 
	 * @param width
	 *            原始长度
	 * @return 适应后的长度
	 */
	public static int getAdapterPixX(int width) {

		// The cast truncates: 100 at ≈0.667 becomes 66.
		int temp = (int) (width * scaleWidth);
		// A nonzero input that truncates to 0 (for example 1 × 0.667) is returned unscaled, so a
		// thin line or small gap never disappears.
		if (temp == 0 && width != 0) {
			temp = width;
		}
		return temp;
	}

	/**
	 * 根据目标长度得到要显示的实际高度
	 * 
	 * @param height
	 *            原始高度
	 * @return 适应后的高度
	 */
	public static int getAdapterPixY(int height) {
		int temp = (int) (height * scaleWidth);
		if (temp == 0 && height != 0) {
			temp = height;
		}
		return temp;
	}

	/**
	 * 获得某个Activity 下的全部子 View
	 */
	public List<View> getAllChildViews(Context context) {
		// The context must be an Activity, or the cast throws ClassCastException.
		View view = ((Activity) context).getWindow().getDecorView();
		return getAllChildViews(view);
	}

	/**
	 * 轮询获得该view性下的全部子 View
	 */
	private List<View> getAllChildViews(View view) {
		// The start view itself is not in the list, and a non-ViewGroup gives an empty list.
		List<View> allchildren = new ArrayList<View>();
		if (view instanceof ViewGroup) {
			ViewGroup vp = (ViewGroup) view;
			for (int i = 0; i < vp.getChildCount(); i++) {
				View viewchild = vp.getChildAt(i);
				// Each child is added before its own descendants, giving a depth-first pre-order.
				allchildren.add(viewchild);
				// 递归获取子view 的子view
				allchildren.addAll(getAllChildViews(viewchild));
			}
			return allchildren;
		} else {
			return allchildren;
		}
	}

	/**
	 * @param v
	 */
	public void deepRelayout(View v) {

		deepRelayout(v, false);
	}

	/**
	 * 递归重新区间view 并且设置大小 位置和字体大小
	 * 
	 * @param v
	 */
	public void deepRelayout(View v, boolean isFilter) {

		// DENSITY=1 时无需缩放
		if (DENSITY == 1) {
			return;
		}

		// With isFilter true, neither this view nor its children change. Each call rescales the
		// current values, so running it twice on the same tree applies the factor twice.
		if (isFilter == false) {
			if ((DENSITY != 1)) {

				// The params class depends on the parent type. A parent of any other type leaves
				// the params alone, but padding and text size are still scaled.
				if (v.getParent() instanceof AbsoluteLayout) {

					AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) v
							.getLayoutParams();
					params.x = getResizedValue(params.x);
					params.y = getResizedValue(params.y);
					// Negative widths are the MATCH_PARENT and WRAP_CONTENT constants, kept as
					// they are. A positive width that truncates to 0 falls back to its original
					// value.
					int width = (params.width < 0 ? params.width
							: getResizedValue(params.width));
					if (width == 0 && params.width != 0) {
						width = params.width;
					}
					params.width = width;
					int height = (params.height < 0 ? params.height
							: getResizedValue(params.height));
					if (height == 0 && params.height != 0) {
						height = params.height;
					}
					params.height = height;
					v.setLayoutParams(params);

				} else if (v.getParent() instanceof RelativeLayout) {
					// Unlike the AbsoluteLayout branch, these branches skip views whose params are
					// null.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v
							.getLayoutParams();
					if (params != null) {
						params.leftMargin = getResizedValue(params.leftMargin);
						params.topMargin = getResizedValue(params.topMargin);
						params.rightMargin = getResizedValue(params.rightMargin);
						params.bottomMargin = getResizedValue(params.bottomMargin);

						int width = (params.width < 0 ? params.width
								: getResizedValue(params.width));
						if (width == 0 && params.width != 0) {
							width = params.width;
						}
						params.width = width;

						int height = (params.height < 0 ? params.height
								: getResizedValue(params.height));
						if (height == 0 && params.height != 0) {
							height = params.height;
						}
						params.height = height;

						v.setLayoutParams(params);
					}

				} else if (v.getParent() instanceof FrameLayout) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v
							.getLayoutParams();
					if (params != null) {
						params.leftMargin = getResizedValue(params.leftMargin);
						params.topMargin = getResizedValue(params.topMargin);
						params.rightMargin = getResizedValue(params.rightMargin);
						params.bottomMargin = getResizedValue(params.bottomMargin);
						int width = (params.width < 0 ? params.width
								: getResizedValue(params.width));
						if (width == 0 && params.width != 0) {
							width = params.width;
						}
						params.width = width;
						int height = (params.height < 0 ? params.height
								: getResizedValue(params.height));
						if (height == 0 && params.height != 0) {
							height = params.height;
						}
						params.height = height;

						v.setLayoutParams(params);
					}

				} else if (v.getParent() instanceof LinearLayout) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v
							.getLayoutParams();
					if (params != null) {
						params.leftMargin = getResizedValue(params.leftMargin);
						params.topMargin = getResizedValue(params.topMargin);
						params.rightMargin = getResizedValue(params.rightMargin);
						params.bottomMargin = getResizedValue(params.bottomMargin);
						int width = (params.width < 0 ? params.width
								: getResizedValue(params.width));
						if (width == 0 && params.width != 0) {
							width = params.width;
						}
						params.width = width;
						int height = (params.height < 0 ? params.height
								: getResizedValue(params.height));
						if (height == 0 && params.height != 0) {
							height = params.height;
						}
						params.height = height;

						v.setLayoutParams(params);
					}

				}

				// 控件的padding也处理下（TextField就有padding）
				v.setPadding(getResizedValue(v.getPaddingLeft()),
						getResizedValue(v.getPaddingTop()),
						getResizedValue(v.getPaddingRight()),
						getResizedValue(v.getPaddingBottom()));

				// getTextSize returns pixels, so setting the result in COMPLEX_UNIT_PX scales the
				// text as drawn. For example, 30 px at ≈0.667 becomes 20 px.
				if (v instanceof TextView) {
					int size = (int) (((TextView) v).getTextSize() * DENSITY);
					((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX,
							size);
				}
			}
			// 递归处理子控件
			if (isFilter == false && (v instanceof ViewGroup)) {
				// Children are handled after their parent, so the whole subtree is rescaled once
				// per call.
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					deepRelayout(((ViewGroup) v).getChildAt(i), isFilter);
				}
			}
		} // end of if isFilter
	}

	/**
	 * 重新设置view的大小
	 * 
	 * @param v
	 */
	public void resizeSingleViewForAbs(View v) {
		// DENSITY=1 时无需缩放
		if (DENSITY == 1) {
			return;
		}
		if ((DENSITY != 1)) {

			// Only views inside an AbsoluteLayout change here, and only their position and size;
			// padding and text size stay as they are.
			if (v.getParent() instanceof AbsoluteLayout) {

				AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) v
						.getLayoutParams();

				params.x = getResizedValue(params.x);
				params.y = getResizedValue(params.y);
				int width = (params.width < 0 ? params.width
						: getResizedValue(params.width));
				if (width == 0 && params.width != 0) {
					width = params.width;
				}
				params.width = width;
				int height = (params.height < 0 ? params.height
						: getResizedValue(params.height));
				if (height == 0 && params.height != 0) {
					height = params.height;
				}
				params.height = height;

				v.setLayoutParams(params);

			}
		}
	}

	public static int getResizedValue(int x) {
		// Truncates with no zero guard: 1 at ≈0.667 gives 0, and 30 gives 20.
		return (int) (x * DENSITY);
	}

	public float getDensity() {
		return DENSITY;
	}

}
