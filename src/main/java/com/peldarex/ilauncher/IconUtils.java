/*
 * Wraps Android calls that load bitmaps, drawables and wallpapers so that an OutOfMemoryError
 * leads to one memory release and one retry. An error from the retry is not caught and reaches the
 * caller. The shared releaseMemory step uses the static memoryTrimmer on the main thread and a
 * forced GC elsewhere. The scaling helpers return the input bitmap unchanged when it already has
 * the requested size. Each wallpaper load ends with forgetWallpaper, which drops the manager's
 * cached bitmap.
 */
package com.peldarex.ilauncher;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import iOS.util.ReflectionHelper;

public class IconUtils {

	/**
	 * Optional hook assigned from outside this class; while it is null, releaseMemory always falls
	 * back to GC and finalization.
	 */
	public static MemoryTrimmer memoryTrimmer;

	/**
	 * Trims through memoryTrimmer only on the main thread, where it is assumed callable; from other
	 * threads, or when no trimmer is set, it falls back to a full GC and finalization.
	 */
	private static void releaseMemory() {
		if (memoryTrimmer != null
				&& Looper.getMainLooper().getThread() == Thread.currentThread()) {
			memoryTrimmer.trimToLevel(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
		} else {
			System.gc();
			System.runFinalization();
		}
	}

	public static Bitmap copyBitmap(Bitmap source, Config config,
			boolean isMutable) {
		// The wrappers below all follow this pattern: try once, then on OutOfMemoryError free
		// memory and retry exactly once.
		try {
			return source.copy(config, isMutable);
		} catch (OutOfMemoryError e) {
			releaseMemory();
			return source.copy(config, isMutable);
		}
	}

	public static Bitmap decodeBytes(byte[] bytes) {
		try {
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (OutOfMemoryError e) {
			releaseMemory();
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
	}

	/**
	 * Encodes losslessly as PNG, and the PNG encoder ignores the quality value 100. The whole
	 * encoded image is held in memory as the returned array.
	 */
	public static byte[] toPngBytes(Bitmap bitmap) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			bitmap.compress(CompressFormat.PNG, 100, output);
			return output.toByteArray();
		} finally {
			try {
				output.close();
			} catch (Throwable e) {
			}
		}
	}

	public static Bitmap decodeFile(String pathName, Options opts) {
		try {
			return BitmapFactory.decodeFile(pathName, opts);
		} catch (OutOfMemoryError e) {
			releaseMemory();
			return BitmapFactory.decodeFile(pathName, opts);
		}
	}

	public static Bitmap decodeStream(InputStream stream, Options opts) {
		try {
			return BitmapFactory.decodeStream(stream, null, opts);
		} catch (OutOfMemoryError e) {
			releaseMemory();
			return BitmapFactory.decodeStream(stream, null, opts);
		}
	}

	public static Bitmap cropBitmap(Bitmap source, int x, int y, int width,
			int height, Matrix m, boolean filter) {
		try {
			return Bitmap.createBitmap(source, x, y, width, height, m, filter);
		} catch (OutOfMemoryError e) {
			releaseMemory();
			return Bitmap.createBitmap(source, x, y, width, height, m, filter);
		}
	}

	public static Bitmap createBitmap(int width, int height, Config config) {
		try {
			return Bitmap.createBitmap(width, height, config);
		} catch (OutOfMemoryError e) {
			releaseMemory();
			return Bitmap.createBitmap(width, height, config);
		}
	}

	public static Bitmap scaleBitmap(Bitmap source, int width, int height,
			boolean filter) {
		try {
			return Bitmap.createScaledBitmap(source, width, height, filter);
		} catch (OutOfMemoryError e) {
			releaseMemory();
			return Bitmap.createScaledBitmap(source, width, height, filter);
		}
	}

	public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
		// Keeps the aspect ratio, so a 200x100 bitmap scaled to width 50 gets height (int)(100 *
		// 0.25) = 25. When the width already matches, the same instance is returned rather than a
		// copy.
		if (bitmap.getWidth() != width) {
			return scaleBitmap(bitmap, width, (int) (bitmap.getHeight() * ((float) width / bitmap
					.getWidth())), true);
		} else
			return bitmap;
	}

	public static Drawable getWallpaperDrawable(Context c) {
		Display display = ((WindowManager) c
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		WallpaperManager wm = WallpaperManager.getInstance(c);
		// Tells the wallpaper manager the default display's size before the wallpaper is loaded.
		wm.suggestDesiredDimensions(display.getWidth(), display.getHeight());
		try {
			return wm.getDrawable();
		} catch (OutOfMemoryError e) {
			releaseMemory();
			return wm.getDrawable();
		} finally {
			// Runs whether the load succeeded or the retry threw, so the manager's cached
			// wallpaper bitmap is released in both cases.
			forgetWallpaper(wm);
		}
	}

	@SuppressLint("NewApi")
	public static void forgetWallpaper(WallpaperManager wm) {
		// releases the wallpaper bitmap cached by the WallpaperManager
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// From Ice Cream Sandwich on, the public API clears the cache.
			wm.forgetLoadedWallpaper();
		} else {
			try {
				// Older releases lack that method, so the cached bitmaps are cleared by nulling
				// fields on the manager's static globals through reflection. Any failure there is
				// ignored and leaves the cache as it was.
				Object sGlobals = ReflectionHelper.getField(wm, "sGlobals");
				ReflectionHelper.setField(sGlobals, "mWallpaper", null);
				ReflectionHelper.setField(sGlobals, "mDefaultWallpaper",
						null);
			} catch (Throwable e) {
			}
		}
	}

	public static Drawable loadDrawable(Context c, int resId) {
		return loadDrawableFromResources(c.getResources(), resId);
	}

	public static Drawable loadDrawableFromResources(Resources res, int resId) {
		try {
			return res.getDrawable(resId);
		} catch (OutOfMemoryError e) {
			releaseMemory();
			return res.getDrawable(resId);
		}
	}

	public static Bitmap loadAppBitmap(int resId) {
		// Requires Application.instance to be set before the call, and decodes at full ARGB_8888
		// depth.
		return decodeResource(Application.instance.getResources(), resId,
				Config.ARGB_8888);
	}

	public static Bitmap loadBitmap(Context c, int resId) {
		return decodeResource(c.getResources(), resId, Config.ARGB_8888);
	}

	public static Bitmap decodeResource(Resources res, int resId,
			Config inPreferredConfig) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = inPreferredConfig;
		try {
			return BitmapFactory.decodeResource(res, resId, opts);
		} catch (OutOfMemoryError e) {
			releaseMemory();
			return BitmapFactory.decodeResource(res, resId, opts);
		}
	}

	public static Bitmap decodeRawResource(int resId, Config inPreferredConfig) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = inPreferredConfig;
		// Closed in the finally block, whether decoding returns a bitmap, returns null or throws.
		InputStream is = Application.instance.getResources()
				.openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opts);
		} catch (OutOfMemoryError e) {
			releaseMemory();
			return BitmapFactory.decodeStream(is, null, opts);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	public static Bitmap decodeAppResource(int resId, Config inPreferredConfig) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = inPreferredConfig;
		try {
			return BitmapFactory.decodeResource(
					Application.instance.getResources(), resId,
					opts);
		} catch (OutOfMemoryError e) {
			releaseMemory();
			return BitmapFactory.decodeResource(
					Application.instance.getResources(), resId,
					opts);
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable yields its own backing bitmap, not a copy, so recycling the result also
		// affects the drawable.
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		// Any other drawable is rendered at its intrinsic size into a new ARGB bitmap. A drawable
		// without an intrinsic size reports -1, which createBitmap rejects.
		Bitmap bitmap = createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Config.ARGB_8888);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static Bitmap toGrayscale(Bitmap bmpOriginal) {
		if (bmpOriginal == null)
			return null;
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// With saturation 0 the matrix keeps only luminance, so drawing through it removes all
		// colour.
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		// The result has the original's size and config, and the original bitmap is not modified.
		Bitmap bmpGrayscale = createBitmap(bmpOriginal.getWidth(),
				bmpOriginal.getHeight(), bmpOriginal.getConfig());
		Canvas c = new Canvas(bmpGrayscale);
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale;
	}

	public static void drawBitmap2(Canvas canvas, Bitmap bitmap, Rect src,
			Rect dst, Paint paint) {
		try {
			canvas.drawBitmap(bitmap, src, dst, paint);
		} catch (OutOfMemoryError e) {
			releaseMemory();
			canvas.drawBitmap(bitmap, src, dst, paint);
		}
	}

	public static Bitmap scaleToSize(Bitmap bitmap, int width, int height) {
		// Scales only if either dimension differs, so a 64x64 bitmap requested at 64x64 comes back
		// as the same object.
		if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
			return scaleBitmap(bitmap, width, height, true);
		} else
			return bitmap;
	}

}
