/*
 * Keeps the home pages' background: a bitmap cropped from the system wallpaper, optionally shaded,
 * or a clear drawable while a live wallpaper is set. It also times a 150 ms fade through
 * fadeStartTime, tells whether a page is shown or beside the shown one, and wraps keyguard and
 * keyboard services. Between registerReceiver and unregisterReceiver, the receiver reloads the
 * bitmap on wallpaper changes.
 */
package com.peldarex.ilauncher;

import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import net.norteza.graphics.drawable.AlphaPaintDrawable;
import net.norteza.graphics.drawable.ClearDrawable;
import net.norteza.graphics.drawable.ImageDrawable;

public class WallpaperController 
{
	
	private PreferenceStore settings;
	private LayoutConstants wallpaperConfig;
	private LauncherDatabase database;
	
	private WallpaperManager wallpaperManager;
	
	private InputMethodManager inputMethodManager;
	
	private Context context;
	private AlphaPaintDrawable wallpaper;
	private Bitmap wallpaperBitmap;
	
	PagedHost pages;
	
	private Handler handler = new Handler();
	
	PanelState state;
	
	/**
	 * Set true only by resetIfNoWallpaper and false only by the change receiver; loadWallpaper
	 * picks its mode from it.
	 */
	boolean liveWallpaper = false;
	
	long fadeStartTime = -1;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver(this);
	
	private KeyguardState keyguardState;
	
	public WallpaperController(Context cx, PagedHost pages, PanelState state)
	{
		context = cx.getApplicationContext();
		this.settings = new PreferenceStore(cx);
		this.wallpaperConfig = new LayoutConstants(cx,
				settings.isStretchEnabled(), settings.getTabletLayout());
		this.pages = pages;
		
		wallpaperManager = WallpaperManager.getInstance(cx);
		
		inputMethodManager = (InputMethodManager)cx.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		this.state = state;
		
		database = new LauncherDatabase(cx);
		
		keyguardState = new KeyguardState((KeyguardManager)cx.getSystemService(Context.KEYGUARD_SERVICE));
	}
	
	public KeyguardState getKeyguardState()
	{
		return keyguardState;
	}
	
	/**
	 * Whether the lock screen is showing, as the keyguard service reports it.
	 */
	static class KeyguardState
	{
		private final KeyguardManager keyguardManager;
		
		KeyguardState(KeyguardManager keyguardManager)
		{
			this.keyguardManager = keyguardManager;
		}
		
		public boolean isLocked()
		{
			return keyguardManager.inKeyguardRestrictedInputMode();
		}
	}
	
	public PreferenceStore getSettings()
	{
		return settings;
	}
	
	public LauncherDatabase getDatabase()
	{
		return database;
	}
	
	/**
	 * Live mode gets a clear drawable and no bitmap; otherwise the system wallpaper is drawn into
	 * a bitmap one page wide and one display tall.
	 */
	public void loadWallpaper()
	{	
		if (liveWallpaper)
		{
			wallpaperBitmap = null;
			wallpaper = new ClearDrawable();
			pages.setBackground(wallpaper);
		} 
		else
		{
			WindowManager windowManager = (WindowManager)
					context.getSystemService(Context.WINDOW_SERVICE);
			int height = windowManager.getDefaultDisplay().getHeight();
        
			wallpaper = null;
			pages.setBackground(null);
			wallpaperBitmap = null;
			// The old background is released and a collection requested before the new full-screen
			// bitmap is allocated, so both are not held at once.
			System.gc();
			
			int width = pages.getPageWidth();
			boolean panelEnabled = settings.isWallpaperShadeEnabled();
			// With the shade on, drawing happens in ARGB_8888 and is dithered to RGB_565 below;
			// otherwise RGB_565 is used directly.
			Bitmap.Config config = panelEnabled ?
                    Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            
			Bitmap bitmap = IconUtils.createBitmap(width, height, config);
			Canvas canvas = new Canvas(bitmap);
			Drawable wallpaperDrawable = IconUtils.getWallpaperDrawable(context);
			
			// Scale the wallpaper so we get a center crop
			int tWidth = wallpaperDrawable.getIntrinsicWidth();
			// tWidth by tHeight is the largest region with the bitmap's aspect ratio: the full
			// wallpaper width, or the full height if that region would be too tall.
			int tHeight = Math.round(wallpaperDrawable.getIntrinsicWidth() * ((float)height / width));
			if (tHeight > wallpaperDrawable.getIntrinsicHeight())
			{
				tHeight = wallpaperDrawable.getIntrinsicHeight();
				tWidth = Math.round(wallpaperDrawable.getIntrinsicHeight() * ((float)width / height));
			}
			
			int tleft = 0;
			if (tWidth < wallpaperDrawable.getIntrinsicWidth())
			{
				tleft = (wallpaperDrawable.getIntrinsicWidth() - tWidth) / 2;
			}
			
			int ttop = 0;
			if (tHeight < wallpaperDrawable.getIntrinsicHeight())
			{
				ttop = (wallpaperDrawable.getIntrinsicHeight() - tHeight) / 2;
			}
			
			int cWidth = wallpaperDrawable.getIntrinsicWidth();
			int cHeight = wallpaperDrawable.getIntrinsicHeight();
			
			// The wallpaper is scaled by width/tWidth and height/tHeight and shifted so the
			// centered region fills the bitmap. E.g. a 720x1280 bitmap and a 1440x1280 wallpaper
			// give tHeight 2560, too tall, so a 720x1280 region with tleft 360 and bounds -360, 0,
			// 1080, 1280.
			wallpaperDrawable.setBounds(
					-Math.round(((float)width / tWidth) * tleft),
					-Math.round(((float)height / tHeight) * ttop),
					Math.round(((float)width / tWidth) * (cWidth - tleft)),
					Math.round(((float)height / tHeight) * (cHeight - ttop)));
			wallpaperDrawable.draw(canvas);
			
			if (panelEnabled)
			{
				Drawable gradient;
				if (wallpaperConfig.isPortrait)
				{
					gradient = IconUtils.loadDrawable(context, R.drawable.wallpaper_gradient);
				}
				else
				{
					gradient = IconUtils.loadDrawable(context, R.drawable.wallpaper_gradient_landscape);
				}
				
				gradient.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				gradient.draw(canvas);
				
				// Redraw the shaded bitmap dithered into a 565 copy
				Bitmap newBit = IconUtils.createBitmap(width, height, Bitmap.Config.RGB_565);
				canvas.setBitmap(newBit);
				Paint paint = new Paint();
				paint.setDither(true);
				canvas.drawBitmap(bitmap, 0, 0, paint);
				bitmap.recycle();
				wallpaperBitmap = newBit;
			}
			else
			{
				wallpaperBitmap = bitmap;
			}
			wallpaper = new ImageDrawable(wallpaperBitmap);
			pages.setBackground(wallpaper);
		}
	}
	
	/**
	 * A newly reported live wallpaper is picked up first, which leaves wallpaper null so
	 * loadWallpaper installs the clear drawable; a background already installed is not rebuilt.
	 */
	public void ensureWallpaper()
	{
		resetIfNoWallpaper();
		
		if (wallpaper == null)
		{
			loadWallpaper();
		}
	}
	
	/**
	 * Returns false, changing nothing, when there is no background; the explicit invalidate runs
	 * only when Application.needsInvalidate is set.
	 */
	public boolean setAlpha(int alpha)
	{
		if (wallpaper == null)
		{
			return false;
		}
		else
		{
			wallpaper.setFillAlpha(alpha);
			if (Application.needsInvalidate)
			{
				wallpaper.invalidateSelf();
			}
			return true;
		}
	}
	
	public void clearWallpaper()
	{
		pages.setBackground(null);
		wallpaperBitmap = null;
		wallpaper = null;
	}
	
	public LayoutConstants getWallpaperConfig()
	{
		return wallpaperConfig;
	}
	
	public Bitmap getBitmap()
	{
		return wallpaperBitmap;
	}
	
	/**
	 * getWallpaperInfo is non-null only while a live wallpaper is set, so this switches to live
	 * mode and drops the background; it never switches back.
	 */
	public void resetIfNoWallpaper()
	{
		if (!liveWallpaper)
		{
			if (wallpaperManager.getWallpaperInfo() != null)
			{
				liveWallpaper = true;
				wallpaper = null;
				pages.setBackground(null);
			}
		}
	}
	
	public int getScrollY()
	{
		return pages.getScrollY();
	}
	
	public void hideKeyboard(View v)
	{
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	/**
	 * Compares by identity with the current page and, when the scroll lies between pages, with the
	 * next one. E.g. page width 720 and scrollX 1000 leave 280, so current+1 counts too; scrollX
	 * 1440 leaves 0, so it does not.
	 */
	public boolean isVisiblePage(ItemPage v)
	{
		int scrollPage = pages.getCurrentPageIndex();
		
		ItemPage tPage = pages.getPage(scrollPage);
		if (tPage != null && tPage == v)
		{
			return true;
		}
		else if (pages.getScrollX() % pages.getPageWidth() > 0)
		{
			scrollPage++;
			tPage = pages.getPage(scrollPage);
			if (tPage != null && tPage == v)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Ramps linearly from 0 to 255 over 150 ms, reversed in panel state 3, and is 255 with no
	 * fade. E.g. 75 ms in gives 127, or 128 reversed.
	 */
	public int getFadeAlpha()
	{
		int alpha;
		if (fadeStartTime < 0)
		{
			alpha = 255;
		}
		else
		{
			alpha = (int)(Math.min(1, (SystemClock.uptimeMillis()
					- fadeStartTime) / 150.0f) * 255);
			if (state.getState() == 3)
			{
				alpha = 255 - alpha;
			}
		}
		return alpha;
	}
	
	/**
	 * The end is posted after the same 150 ms the ramp takes; ending a fade in only clears the
	 * start time, while ending a fade out also resets the panel state and resumes pages.
	 */
	public void startFadeIn()
	{
		fadeStartTime = SystemClock.uptimeMillis();
		
		handler.postDelayed(new ClearFadeRunnable(this), 150);
	}
	
	public void startFadeOut()
	{
		fadeStartTime = SystemClock.uptimeMillis();
		handler.postDelayed(new ResetWallpaperRunnable(this), 150);
	}
	
	public void registerReceiver()
	{
		IntentFilter wallpaperFilter =
                new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		context.registerReceiver(wallpaperReceiver, wallpaperFilter);
	}
	
	public void unregisterReceiver()
	{
		context.unregisterReceiver(wallpaperReceiver);
	}
	
	/**
	 * Checks the page before the current one, then the first page past the visible ones: current+1
	 * on a page boundary, or current+2 between pages, when current+1 is partly shown.
	 */
	public boolean isNeighborPage(ItemPage v)
	{
		int startPage = pages.getCurrentPageIndex();
		ItemPage hp = pages.getPage(startPage - 1);
		
		if (hp != null && hp == v)
		{
			return true;
		}
		else
		{
			int offset = pages.getScrollX() % pages.getPageWidth() > 0 ? 2 : 1;
			hp = pages.getPage(startPage + offset);
			if (hp != null && hp == v)
			{
				return true;
			}
		}
		return false;
	}
}
