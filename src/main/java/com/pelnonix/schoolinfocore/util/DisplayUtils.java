package com.pelnonix.schoolinfocore.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.util.DisplayMetrics;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class around display sizes and dimensions
 */
public class DisplayUtils {


	/**
	 * Gets the height of the statusbar of the given activity
	 * @param activity the activity to use
	 * @return the height in pixels
	 */
	public static int getStatusbarHeight(Activity activity) {
		Rect rectangle = new Rect();
		Window window = activity.getWindow();
		// The visible frame starts below the status bar, so its top offset is the bar height.
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		return rectangle.top;
	}

	/**
	 * Gets the screen width of the current device
	 *
	 * @return the screen width
	 */
	public static int getScreenWidth() {
		// System resources need no Context, so this and getScreenHeight work outside any activity.
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	/**
	 * Gets the screen height of the current device
	 *
	 * @return the screen height
	 */
	public static int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	/**
	 * Converts dp to pixels given this devices' dpi
	 *
	 * @param dp      the dp amount to be converted
	 * @return the converted amount in pixels
	 */
	public static int dpToPx(int dp, Context context) {
		// Scales by the logical density dpi over 160; densityDpi 320 turns 10dp into 20px.
		return Math.round((float)dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	/**
	 * Converts px to dp given this devices' dpi
	 *
	 * @param px      the px amount to be converted
	 * @return the converted amount in dp
	 */
	public static int pxToDp(int px, Context context) {
		return Math.round((float)px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	/**
	 * Sizes of headerImage in design
	 * Computes the height of an image
	 * based on the screen width
	 *
	 * @return the height
	 */
	public static int getHeaderImageHeight() {
		// Keeps the design's 1536x672 ratio; a 1080px-wide screen gives ceil(472.5) = 473.
		return (int) Math.ceil(((float)getScreenWidth() / 1536) * 672);
	}

	/**
	 * Determines whether the given color is light or dark
	 *   so the correct text color can be used
	 *
	 * @param color the int color value to check for
	 * @return true when the text should be dark
	 */
	public static boolean useDarkTextColor(@Nullable Integer color) {
		if (color == null) {
			return true;
		}
		// 0.179 is where contrast against black equals contrast against white: (L+0.05)/0.05 =
		// 1.05/(L+0.05). A null color asks for dark text.
		return getLuminance(color) > 0.179;
	}

	/**
	 * Checks whether the color is light or not
	 *
	 * @param color the color to check
	 * @return true whether it is a light color
	 */
	public static boolean isLightColor(@Nullable Integer color) {
		if (color == null) {
			return true;
		}
		// A plain midpoint, stricter than useDarkTextColor, so mid-tones can want dark text yet
		// not count as light.
		return getLuminance(color) > 0.5;
	}

	// Relative luminance of a color from its weighted linearized channels
	private static double getLuminance(int color) {
		double red = 0.2126 * getLuminancePart(Color.red(color));
		double green = 0.7152 * getLuminancePart(Color.green(color));
		double blue = 0.0722 * getLuminancePart(Color.blue(color));
		return red + green + blue;
	}

	// Linearizes a single 0-255 color channel
	private static double getLuminancePart(int channel) {
		// sRGB linearization, e.g. channel 128 gives 0.502, then ((0.502+0.055)/1.055)^2.4 ≈
		// 0.216.
		double part = ((float) channel) / 255;
		if (part <= 0.03928f) {
			return part / 12.92f;
		}
		return Math.pow((part + 0.055f) / 1.055f, 2.4);
	}

	/**
	 * Adjust alpha of color
	 * @param color the color to change
	 * @param factor 0 for fully transparent, 1 for fully opaque
	 * @return the new color
	 */
	public static int adjustAlpha(int color, float factor) {
		// Scales the existing alpha rather than replacing it, so alpha 128 with factor 0.5 becomes
		// 64.
		int alpha = Math.round(Color.alpha(color) * factor);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		return Color.argb(alpha, red, green, blue);
	}


	/**
	 * Darkens a color by scaling its HSV value
	 * @param color the color to darken
	 * @param amount the factor to multiply the value with
	 */
	public static int darkenColor(int color, float amount) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Only brightness changes; 0.8 turns value 1.0 into 0.8 and keeps hue and saturation.
		hsv[2] *= amount;
		return Color.HSVToColor(hsv);
	}

	/**
	 * Lightens a color
	 * @param color the color to lighten
	 * @param amount the amount of light in the color, ranges from 0 to 1
	 */
	public static int lightenColor(int color, float amount) {
		float r = Color.red(color);
		float g = Color.green(color);
		float b = Color.blue(color);

		// Blends each channel toward white, amount 0 keeping it and 1 giving 255; r=100 at 0.5
		// gives 177.5, truncated to 177.
		r = (r * (1f - amount) / 255 + amount) * 255;
		g = (g * (1f - amount) / 255 + amount) * 255;
		b = (b * (1f - amount) / 255 + amount) * 255;
		return Color.argb(Color.alpha(color), (int)r, (int)g, (int) b);
	}

	/**
	 * Sets the floating hint label color to a specified color
	 * @param textInputLayout the textinputlayout to alter
	 * @param color the new color
	 */
	public static void setTextInputLayoutHintColor(TextInputLayout textInputLayout, int color) {
		try {
			//Prepare a custom ColorStateList with the specified color:
			final Field field = textInputLayout.getClass().getDeclaredField("mFocusedTextColor");

			// The field is private to the support library; if it is missing, the exception below
			// is printed and the hint color stays as it was.
			field.setAccessible(true);
			// An empty state set matches every state, so this one color applies whether or not the
			// field has focus.
			int[][] states = new int[][] {
					 new int[]{}
			};
			int[] colors = new int[] {
					 color
			};
			 ColorStateList hintColors = new ColorStateList(states, colors);
			 field.set(textInputLayout, hintColors);

			//Force the invalidation of TextInputLayout:
			 final Method method = textInputLayout.getClass().getDeclaredMethod("updateLabelState", boolean.class);

			 method.setAccessible(true);
			 method.invoke(textInputLayout, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Tries to determine the dominant color of a bitmap
	 *
	 * @param bitmap the bitmap to check
	 * @param defaultColor the default color to return when something goes wrong
	 * @return the dominant color
	 */
	public static int getDominantColor(Bitmap bitmap, int defaultColor) {
		if (null == bitmap) return defaultColor;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = width * height;
		int pixelColor;
		int r, g, b;

		int[] pixels = new int[size];

		// ARGB_4444 keeps 16 levels per channel, so far fewer distinct keys land in the buckets;
		// copy can return null.
		bitmap = bitmap.copy(Bitmap.Config.ARGB_4444,false);

		if(bitmap == null)
			return defaultColor;

		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		// One histogram per channel; each channel's most frequent value is picked on its own, so
		// the result may be a color that no pixel has.
		List<HashMap<Integer, Integer>> colorBuckets = new ArrayList<>();
		colorBuckets.add(new HashMap<Integer, Integer>());
		colorBuckets.add(new HashMap<Integer, Integer>());
		colorBuckets.add(new HashMap<Integer, Integer>());

		for (int i = 0; i < pixels.length; i++) {
			pixelColor = pixels[i];
			r = Color.red(pixelColor);
			g = Color.green(pixelColor);
			b = Color.blue(pixelColor);

			Integer rb = colorBuckets.get(0).get(r);
			if (null == rb) rb = 0;
			colorBuckets.get(0).put(r, ++rb);

			Integer gb = colorBuckets.get(1).get(g);
			if (null == gb) gb = 0;
			colorBuckets.get(1).put(g, ++gb);

			Integer bb = colorBuckets.get(2).get(b);
			if (null == bb) bb = 0;
			colorBuckets.get(2).put(b, ++bb);
		}

		int[] rgb = new int[3];
		for (int i = 0; i < 3; i++) {
			int max = 0;
			int color = 0;
			for (Map.Entry<Integer, Integer> colors : colorBuckets.get(i).entrySet()) {
				// Strict > keeps the first maximum found in HashMap order when counts tie.
				if (colors.getValue() > max) {
					max = colors.getValue();
					color = colors.getKey();
				}
			}
			rgb[i] = color;
		}

		// A pure black result is treated like a failure and gives defaultColor.
		if (rgb[0] == 0 && rgb[1] == 0 && rgb[2] == 0) {
			return defaultColor;
		}

		return Color.rgb(rgb[0], rgb[1], rgb[2]);
	}
}
