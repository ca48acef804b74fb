/*
 * Holds one launcher item: a launch intent naming a component, a title, an icon bitmap, an
 * optional badge and state flags. Identity comes from the intent's component, so equals, hashCode
 * and the name getters need an intent that has a component. Drawing runs draw, then drawItem
 * (shadow, icon, badge), then drawLabel, which shortens the title on its first call. The icon is
 * held strongly in iconCache and softly in iconRef, so a cleared cache can be refilled while the
 * bitmap is still alive. getLabel turns a shortened title back into the full name.
 */
package com.peldarex.ilauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;
import android.view.animation.TranslateAnimation;

import java.lang.ref.SoftReference;

public class ItemInfo implements AppItem {
	/**
	 * Strong reference to the icon; getIconBitmap refills it from iconRef after it is cleared.
	 */
	private Bitmap iconCache;
	public Bitmap icon;
	public Bitmap badge;
	/**
	 * Soft cache of the full name that getLabel resolves once the title has been shortened.
	 */
	protected SoftReference cachedLabel;
	public CharSequence title;
	public Intent intent;
	public TranslateAnimation slideAnimation;
	/**
	 * measured records that ellipsize has run for the current title; setLabel resets it so the
	 * next drawLabel measures again.
	 */
	public boolean systemApp, disabled = false, unavailable = false, measured = false;
	public int kind, versionCode = -1;
	/**
	 * Set only when ellipsize actually cut the title, which makes getLabel resolve the full name
	 * instead of returning title.
	 */
	protected boolean ellipsized = false;
	public BaseRenderer extra;
	/**
	 * Soft copy of the icon from setIcon; clearCachedIcon keeps it, clearSoftIcons drops it.
	 */
	private SoftReference iconRef;

	public void setComponentByName(String pkgName, String clsName) {
		setLaunchIntent(new ComponentName(pkgName, clsName), Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	}

	/**
	 * Replaces any earlier intent, and setFlags overwrites rather than adds flags.
	 */
	public void setLaunchIntent(ComponentName cn, int flags) {
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(cn);
		intent.setFlags(flags);
	}

	/**
	 * Explicit intent with no action or category; it still carries a component, so getPackageName
	 * and getClassName keep working.
	 */
	public void setIntentFor(Context context, Class cls, int flags) {
		intent = new Intent(context, cls);
		intent.setFlags(flags);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;

		if (o instanceof ItemInfo) {
			ItemInfo i = (ItemInfo)o;
			return getPackageName().equals(i.getPackageName()) && getClassName().equals(i.getClassName());
		}

		if (o instanceof ResolveInfo) {
			return getPackageName().equals(((ResolveInfo)o).activityInfo.applicationInfo.packageName) && getClassName().equals(((ResolveInfo)o).activityInfo.name);
		}

		return false;
	}

	public boolean matchesComponent(String pkgName, String clsName) {
		// A null clsName matches any class in the package.
		return pkgName.equals(getPackageName()) && (clsName == null || clsName.equals(getClassName()));
	}

	@Override
	public int hashCode() {
		return getPackageName().hashCode() ^ getClassName().hashCode();
	}

	public String getPackageName() {
		// Throws NullPointerException when intent or its component is null.
		return intent.getComponent().getPackageName();
	}

	public String getClassName() {
		return intent.getComponent().getClassName();
	}

	public void ellipsize(Paint paint, LayoutConstants cl) {
		// If the measured title is wider than the narrowest span, it is cut to head + "..." +
		// tail, dropping one more kept character each pass until it fits.
		int size = cl.getSpanWidthMin();
		float m = paint.measureText(title, 0, title.length());
		if (m > size) {
			// 한글자 margin이상 마진으로 만든다.
			m /= title.length();
			// e is the number of characters to keep; eh go before the dots and e - eh after them.
			// Example: 10 characters measuring 150 against size 100 give an average of 15 and
			// ceil(50 / 15) = 4, so e = 10 - 4 - 1 = 5, eh = 2: two head characters, "...", three
			// tail characters.
			int e = title.length() - (int)FloatMath.ceil((paint.measureText(title, 0, title.length()) - size) / m) - 1;
			int eh;
			while (true) {
				eh = e / 2;
				title = title.subSequence(0, eh).toString() + "..." + title.subSequence(title.length() - (e - eh), title.length()).toString();
				if (paint.measureText(title, 0, title.length()) <= size) {
					// 글자가 최종적으로 길이가 잘렸으므로 나중에 자동으로 잘렸다고 표시를 하게 된다.
					ellipsized = true;
					break;
				}
				e--;
			}
		}

		// Set even when the title already fit, so drawLabel does not measure it again.
		measured = true;
	}

	/**
	 * shadowKind 1 centers the wallpaper shadow across the cell, with its middle 16dp above the
	 * cell bottom; 2 draws the dock shadow at bx, by; any other value draws nothing.
	 */
	public void drawShadow(LayoutConstants cl, LauncherDrawableCache source, Canvas c, int bx, int by, int shadowKind) {
		Bitmap shadow;
		switch (shadowKind) {
		case 1:
			shadow = source.getWallpaperShadow();
			synchronized (shadow) {
				c.drawBitmap(shadow, bx + (cl.cellWidth - shadow.getWidth()) / 2, 
						by + cl.cellHeight - cl.dpToPx(16) - shadow.getHeight() / 2, null);
			}
			break;
		case 2:
			shadow = source.getDockbarShadow();
			c.drawBitmap(shadow, bx, by, null);
			break;
		}
		
	}

	public void drawItem(LayoutConstants cl, LauncherDrawableCache source, Canvas c, int bx, int by, Paint paint, int shadowKind) {
		// With no icon bitmap nothing is drawn, shadow and badge included; the badge sits at the
		// cell's top-right, shifted by sideMargin and topMargin.
		final Bitmap i = getIconBitmap();
		if (i != null) {
			final Bitmap b = badge;
			drawShadow(cl, source, c, bx, by, shadowKind);
			c.drawBitmap(i, bx, by, paint);
			if (b != null) {
				c.drawBitmap(b, bx + cl.getCellWidth() - b.getWidth() + cl.sideMargin, by - cl.topMargin, paint);
			}
		}
	}

	public void drawLabel(LayoutConstants cl, Paint textPaint, Canvas c, int bx, int by, Paint paint) {
		// The label is drawn from the cell's horizontal center; its alpha follows paint, or 255
		// when paint is null.
		bx += cl.getCellWidth() / 2;
		if (!measured) {
			ellipsize(textPaint, cl);
		}

		textPaint.setAlpha(paint == null ? 255 : paint.getAlpha());
		c.drawText(title.toString(), bx, by + cl.bubbleTop, textPaint);
	}

	public void draw(LayoutConstants cl, LauncherDrawableCache source, Paint textPaint, Canvas c, int bx, int by, Paint paint, int shadowKind) {
		drawItem(cl, source, c, bx, by, paint, shadowKind);
		drawLabel(cl, textPaint, c, bx, by, paint);
	}

	public void clearBitmaps() {
		// Drops only strong references; iconRef survives, so getIconBitmap may still return the
		// icon.
		iconCache = null;
		badge = null;
		icon = null;
	}

	public void setBadgeCount(LauncherDrawableCache source, int count) {
		// The old badge is recycled before it is replaced, so it must not be drawn after this
		// call; a count of zero or less leaves no badge.
		if (badge != null) {
			badge.recycle();
		}

		if (count > 0) {
			badge = source.drawBadge(count);
		} else {
			badge = null;
		}
	}

	/**
	 * When isAlphabet is true the database title is tried first, then the activity label from
	 * PackageManager. Returns null when there is no launcher activity or when any Throwable is
	 * raised.
	 */
	protected String resolveLabel(boolean isAlphabet) {
		String name;
		LauncherActivity activity;
		try {
			activity = ((Application)Application.appContext).getLauncherActivity();
			if (activity == null)
				return null;

			name = isAlphabet ? activity.database.getTitle(getPackageName(), getClassName(), -1) : null;
			if (name == null) {
				PackageManager pm = Application.appContext.getPackageManager();
				ActivityInfo ai = pm.getActivityInfo(intent.getComponent(), PackageManager.GET_META_DATA);
				name = ai.loadLabel(pm).toString();
			}
		} catch (Throwable e) {
			name = null;
		}

		return name;
	}

	public String getLabel() {
		if (!ellipsized) {
			// 이름이 잘리지 않았으면 원본제목을 바로 리턴
			return title.toString();
		}

		// 잘린 이름이면 캐시된 원래 이름을 쓰고, 없으면 다시 읽는다.
		String name = cachedLabel == null ? null : (String)cachedLabel.get();
		// resolveLabel may give null; a SoftReference to null leads to another lookup on the next
		// call.
		if (name == null) {
			name = resolveLabel(true);
			cachedLabel = new SoftReference(name);

		}

		return name;
	}

	public void setLabel(String text) {
		// A null text means the resolved label, and clearing both flags makes the next drawLabel
		// shorten it again if needed.
		title = text == null ? resolveLabel(true) : text;
		measured = ellipsized = false;
	}

	@Override
	public Drawable getIcon() {
		Resources res = Application.appContext.getResources();
		Bitmap bmp = getIconBitmap();
		return bmp == null ? null : new BitmapDrawable(res, bmp);
	}

	@Override
	public String getTitle() {
		return getLabel();
	}

	public void loadVersionCode(PackageManager pm) {
		// If the package is not found, versionCode keeps its previous value, -1 before any load.
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	public void clearSoftIcons() {
		// With both references gone, getIconBitmap returns null and requestIconIfMissing goes to
		// the factory.
		iconCache = null;
		iconRef = null;
	}

	public void clearCachedIcon() {
		iconCache = null;
	}

	public Bitmap getIconBitmap() {
		if (iconCache != null)
			return iconCache;

		iconCache = iconRef == null ? null : (Bitmap)iconRef.get();
		return iconCache;
	}

	public void setIcon(Bitmap bmp) {
		iconCache = bmp;
		iconRef = new SoftReference(bmp);
	}

	/**
	 * Returns true when it called ensureItemIcon, not whether an icon exists afterwards.
	 */
	public boolean requestIconIfMissing(IconFactory iconFactory) {
		if (getIconBitmap() != null) {
			return false;
		}

		iconFactory.ensureItemIcon(this);
		return true;
	}

	public boolean isAvailable() {
		return !disabled && !unavailable;
	}
}
