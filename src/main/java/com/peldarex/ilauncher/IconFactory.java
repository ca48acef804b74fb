/*
 * Builds launcher icon bitmaps sized to the cell dimensions held in the layout constants. An icon
 * comes from a built-in drawable picked by category or by package and class name, from a database
 * cache of icon blobs, or from the activity's own icon via PackageManager. An activity icon is
 * either cropped to its opaque square body or centred on a generated coloured tile, then masked,
 * shadowed and scaled. loadItemIcon tries these sources in a fixed order and writes freshly
 * generated activity icons back to the cache with the app's version code. The class also tints
 * icons through a colour filter and draws a calendar icon showing the current weekday and day.
 */
package com.peldarex.ilauncher;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class IconFactory
{
  /**
   * Holds the application context rather than the launcher activity, so the factory does not keep
   * the activity itself alive.
   */
  private Context context;
  private LauncherDatabase database;
  private FontProvider fonts;

  private LayoutConstants sizes;

  private Paint paint;

  /**
   * Loaded once and shared by every frameIcon call, which is why each draw sets their bounds again
   * before using them.
   */
  private Drawable iconMask;
  private Drawable iconShadow;
  private Drawable iconGloss;

  public IconFactory(LauncherActivity parent,
                     LayoutConstants sizes,
                     FontProvider fontProvider,
                     LauncherDatabase database)
  {
    this.context = parent.getApplicationContext();

    this.sizes = sizes;
    this.fonts = fontProvider;
    this.database = database;

    Resources res = context.getResources();
    this.iconMask = res.getDrawable(R.drawable.appicon_mask);
    this.iconShadow = res.getDrawable(R.drawable.appicon_shadow);
    this.iconGloss = res.getDrawable(R.drawable.appicon_gloss);

    // Anti-aliased, filtering paint reused when a large source is drawn scaled into a coloured
    // tile.
    this.paint = new Paint();
    this.paint.setAntiAlias(true);
    this.paint.setFilterBitmap(true);
  }

  /**
   * Looks up an icon bundled with this launcher, first by package name and then by package plus
   * class, and returns null when neither drawable exists; className may be null, which allows only
   * the package-level lookup.
   */
  @SuppressLint("DefaultLocale")
  public Bitmap loadResourceIcon(String packageName, String className)
  {
    // Redirect blueNotifyFree to the blueNotify icons
    if (packageName.equals("uk.co.senab.blueNotifyFree"))
      packageName = "uk.co.senab.blueNotify";

    // The redirects above send one package and one of its activities to another package's names,
    // so both share the same bundled icon.
    if (className != null && className.equals("uk.co.senab.blueNotifyFree.activity.HomeActivity"))
      className = "uk.co.senab.blueNotify.activity.HomeActivity";

    Resources res = context.getResources();

    // Lowercases the name and turns dots into underscores, so "com.example.Mail" becomes
    // "app_com_example_mail"; getIdentifier searches this launcher's own package and returns 0
    // when nothing matches.
    String key = "app_" + packageName.toLowerCase().replace('.', '_');

    // Try package-level icon first
    int resId = res.getIdentifier(key, "drawable", context.getPackageName());

    if (resId == 0)
    {
      // Otherwise, try class-level icon
      if (className == null)
        return null;

      // The class-level key adds "__" and the converted class name, for example
      // "app_com_example_mail__com_example_mail_main".
      key += "__" + className.toLowerCase().replace('.', '_');
      resId = res.getIdentifier(key, "drawable", context.getPackageName());

      if (resId == 0)
        return null;
    }

    Bitmap bitmap = IconUtils.loadAppBitmap(resId);
    return scaleToIconSize(bitmap);
  }

  public Bitmap decodeResourceIcon (int resourceId)
  {
    Bitmap bitmap = IconUtils.loadAppBitmap(resourceId);
    return scaleToIconSize(bitmap);
  }

  /**
   * Returns the same instance when it already matches the cell size, so a caller cannot assume it
   * gets a new bitmap to recycle.
   */
  public Bitmap scaleToIconSize(Bitmap bitmap)
  {
    if (bitmap.getWidth() == sizes.cellWidth && bitmap.getHeight() == sizes.cellHeight)
      return bitmap;

    return IconUtils.scaleBitmap(bitmap, sizes.cellWidth, sizes.cellHeight, true);
  }

  /**
   * Gets the activity's icon drawable, either from the ResolveInfo or, when info is null, from the
   * component name. It then rasterises it, crops and frames it, and scales it to the cell. Any
   * lookup failure returns null.
   */
  @SuppressLint("NewApi")
  public Bitmap createActivityIcon(ResolveInfo info, ComponentName name, PackageManager packageManager)
  {
    Bitmap bitmap = null;

    String packageName = info == null ? name.getPackageName() : info.activityInfo.applicationInfo.packageName;
    Drawable drawable = null;

    if (info != null)
    {
      drawable = info.loadIcon(packageManager);
    }
    else
    {
      // On API 15 and above the icon resource is read at extra-extra-high density, which gives a
      // larger source image before it is framed and scaled down.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
      {
        try
        {
          ActivityInfo activityInfo = packageManager.getActivityInfo(name, 0);

          int iconId = activityInfo.icon;
          // An activity with no icon of its own uses its application's icon.
          if (iconId == 0)
          {
            iconId = packageManager.getApplicationInfo(packageName, 0).icon;
          }

          try
          {
            Resources resources = packageManager.getResourcesForActivity(name);
            drawable = resources.getDrawableForDensity(iconId, DisplayMetrics.DENSITY_XXHIGH);
          }
          catch (Throwable err)
          {
            // If loading at the chosen density throws, the plain activity icon from PackageManager
            // is used instead.
            try
            {
              drawable = packageManager.getActivityIcon(name);
            }
            catch (Throwable err1)
            {
              return bitmap;
            }
          }
        }
        catch (PackageManager.NameNotFoundException err)
        {
          return bitmap;
        }
      }
      else
      {
        try
        {
          drawable = packageManager.getActivityIcon(name);
        }
        catch (Throwable err)
        {
          return bitmap;
        }
      }
    }

    // Only reached with a drawable in hand; every failed lookup above has already returned null.
    bitmap = IconUtils.drawableToBitmap(drawable);
    bitmap = cropAndFrameIcon(bitmap);

    return scaleToIconSize(bitmap);
  }

  /**
   * Sets the item's icon from the first source that yields one. With cached true it tries the
   * database row first. Otherwise, or when that fails, it tries the category fallback, then the
   * bundled resource icon, then the activity's own icon, which is cached when the item has a
   * version code. Unavailable items are turned grayscale.
   */
  public void loadItemIcon(ItemInfo item, boolean cached)
  {
    PackageManager pm = context.getPackageManager();

    String packageName = item.getPackageName();
    String className = item.getClassName();

    Bitmap icon = null;

    if (cached)
    {
      Cursor c = database.db.query("applications", new String[] { "icon",
                                                                   "iconCachedVersion" },
                                    "package=? and activity=?", new String[] { packageName,
                                                                               className }, null, null, null);
      // A package and activity pair with no cache row goes on to the fallbacks below.
      boolean found = c.moveToNext();
      byte[] iconContent = found ? c.getBlob(0) : null;
      // A missing row counts as version -1 and no content, which fails the check below.
      int cachedVersion = found ? c.getInt(1) : -1;
      c.close();

      // A blob is used when either side has no version, shown by a negative value, or when the
      // versions match; a cached version 3 with installed version 4 is ignored and the icon is
      // built again.
      if (iconContent != null &&
          (cachedVersion < 0 || item.versionCode < 0 || cachedVersion == item.versionCode))
      {
        // A versioned entry was generated from the activity itself. If a built-in or bundled icon
        // now exists for it, that icon wins and the stored blob is cleared.
        if (cachedVersion >= 0)
        {
          Bitmap fallback = getFallbackIcon(item.kind, packageName, className);

          if (fallback == null)
            fallback = loadResourceIcon(packageName, className);

          // Purge cached entry if we have a better fallback version
          if (fallback != null)
          {
            database.updateIcon(packageName, className, null);

            icon = scaleToIconSize(fallback);
          }
          else
          {
            icon = IconUtils.decodeBytes(iconContent);

            // Reject cached icons of another size
            if (icon.getWidth() != sizes.cellWidth || icon.getHeight() != sizes.cellHeight)
              icon = null;
          }
        }
        else
        {
          // Simple load
          icon = IconUtils.decodeBytes(iconContent);
        }
      }
    }

    if (icon == null)
    {
      // Try built-in icon
      icon = getFallbackIcon(item.kind, packageName, className);

      if (icon == null)
      {
        // These fallbacks use the package and class of the item's intent component, while the
        // cache lookup above used the item's own package and class names.
        ComponentName component = item.intent.getComponent();

        // Try resource-based fallback
        icon = loadResourceIcon(component.getPackageName(), component.getClassName());

        if (icon == null)
        {
          icon = createActivityIcon(null, component, pm);

          // The version code saved with the icon is what the check above compares on the next
          // load.
          if (item.versionCode >= 0)
            database.updateIconCached(packageName, className, icon, item.versionCode);
        }
      }
    }
    else
    {
      // Icons from the cache are brought to the cell size here; the fallback branches above
      // already return cell-sized bitmaps.
      icon = scaleToIconSize(icon);
    }

    // Gray out when flagged
    if (item.unavailable)
    {
      // Runs after sizing so the grayscale copy has the final dimensions.
      icon = IconUtils.toGrayscale(icon);
    }

    if (icon != null)
      item.setIcon(icon);
  }

  /**
   * Does nothing when the item already has a bitmap. Folders use their stored image or build a
   * preview, shortcuts read their stored icon by id, and every other item goes through the cached
   * load.
   */
  public void ensureItemIcon(ItemInfo item)
  {
    if (item.getIconBitmap() != null)
      return;

    if (item instanceof FolderInfo)
    {
      FolderInfo target = (FolderInfo) item;
      Bitmap raw = database.getFolderContent(target.folderId);

      if (raw != null)
      {
        target.setIcon(raw);
      }
      else
      {
        target.createPreview(sizes, this, database);
      }
    }
    else if (item instanceof ShortcutInfo)
    {
      ShortcutInfo target = (ShortcutInfo) item;
      item.setIcon(database.getShortcutIcon(target.id));
    }
    else
    {
      loadItemIcon(item, true);
    }
  }

  /**
   * Maps an item category to a built-in icon and returns null for any type not listed.
   */
  public Bitmap getFallbackIcon(int type, String packageName, String className)
  {
    Bitmap icon = null;

    switch (type)
    {
      // Core phone
      case AppCategoryMatcher.CATEGORY_DIALER:
        icon = decodeResourceIcon(R.drawable.app__dialer);
        break;

      // Inbox
      case AppCategoryMatcher.CATEGORY_MESSAGES:
        icon = decodeResourceIcon(R.drawable.app__text);
        break;

      // Calendar
      case AppCategoryMatcher.CATEGORY_CALENDAR:
        // The calendar icon is drawn anew on each call, so it shows the date at the time it was
        // built.
        icon = createCalendarIcon(fonts);
        break;

      case AppCategoryMatcher.CATEGORY_BROWSER:
        icon = decodeResourceIcon(R.drawable.app__browser);
        break;

      case AppCategoryMatcher.CATEGORY_CONTACTS:
        icon = decodeResourceIcon(R.drawable.app__contacts);
        break;

      case AppCategoryMatcher.CATEGORY_ILAUNCHER:
        icon = decodeResourceIcon(R.drawable.icon2);
        break;

      // System preferences
      case AppCategoryMatcher.CATEGORY_ISETTINGS:
      // Both settings categories share one drawable.
      case AppCategoryMatcher.CATEGORY_SETTINGS:
        icon = decodeResourceIcon(R.drawable.app__settings);
        break;

      // Gallery
      case AppCategoryMatcher.CATEGORY_GALLERY:
        icon = decodeResourceIcon(R.drawable.app__gallery);
        break;

      case AppCategoryMatcher.CATEGORY_CLOCK:
        icon = decodeResourceIcon(R.drawable.app__clock);
        break;

      case AppCategoryMatcher.CATEGORY_MUSIC:
        icon = decodeResourceIcon(R.drawable.app__music);
        break;

      case AppCategoryMatcher.CATEGORY_CAMERA:
        icon = decodeResourceIcon(R.drawable.app__camera);
        break;

      case AppCategoryMatcher.CATEGORY_VIDEO:
        icon = decodeResourceIcon(R.drawable.app__videos);
        break;

      case AppCategoryMatcher.CATEGORY_STOCK:
        icon = decodeResourceIcon(R.drawable.app__stock);
        break;

      case AppCategoryMatcher.CATEGORY_WEATHER:
        icon = decodeResourceIcon(R.drawable.app__weather);
        break;

      case AppCategoryMatcher.CATEGORY_EMAIL:
        icon = decodeResourceIcon(R.drawable.app__mail);
        break;

      case AppCategoryMatcher.CATEGORY_CALCULATOR:
        icon = decodeResourceIcon(R.drawable.app__calculator);
        break;

      case AppCategoryMatcher.CATEGORY_NOTES:
        icon = decodeResourceIcon(R.drawable.app__notes);
        break;

      // These literal type codes each map to their own drawable in the same way as the named
      // categories.
      case (19):
        icon = decodeResourceIcon(R.drawable.app__reminders);
        break;

      case (20):
        icon = decodeResourceIcon(R.drawable.app__player);
        break;

      case (21):
        icon = decodeResourceIcon(R.drawable.app__itunes);
        break;

      case (22):
        icon = decodeResourceIcon(R.drawable.app__gamecenter);
        break;
    }

    return icon;
  }

  /**
   * Draws the icon one pixel to the right on a fixed 120x120 transparent canvas, then rescales
   * that canvas to the cell size when the two differ.
   */
  public Bitmap padIcon(Bitmap icon)
  {
    Bitmap padded = IconUtils.createBitmap(120, 120, Bitmap.Config.ARGB_8888);

    Canvas c = new Canvas(padded);
    c.drawBitmap(icon, 1, 0, null);

    if (padded.getWidth() != sizes.cellWidth || padded.getHeight() != sizes.cellHeight)
    {
      return IconUtils.scaleBitmap(padded, sizes.cellWidth, sizes.cellHeight, true);
    }

    return padded;
  }

  /**
   * Averages the RGB of fully opaque pixels and inverts it per channel: an average of (200, 100,
   * 50) becomes (55, 155, 205). Saturation is capped at 0.6, and the result is returned with alpha
   * forced to opaque.
   */
  private int computeDominantColor(int[] bmpPixels)
  {
    int total = 0;
    int sumBlue = 0;
    int sumGreen = 0;
    int sumRed = 0;

    for (int pixel : bmpPixels)
    {
      // Only pixels with alpha exactly 0xFF count, so soft edges and shadows do not shift the
      // average.
      if ((pixel & (0xFF << 24)) == (0xFF << 24))
      {
        sumRed += Color.red(pixel);
        sumGreen += Color.green(pixel);
        sumBlue += Color.blue(pixel);
        total++;
      }
    }

    int color;

    // With no opaque pixels the colour stays 0, which the final step turns into opaque black.
    if (total == 0)
    {
      color = 0;
    }
    else
    {
      // Inverse of the average opaque colour, with limited saturation
      color = 0xFFFFFF - Color.argb(0,
                                    sumRed / total,
                                    sumGreen / total,
                                    sumBlue / total);
      float[] colorHSV = new float[3];
      Color.colorToHSV(color, colorHSV);

      // Converting through HSV keeps hue and brightness and only reduces saturation; for example
      // 0.8 becomes 0.6.
      if (colorHSV[1] > 0.6f)
      {
        colorHSV[1] = 0.6f;
        color = Color.HSVToColor(0, colorHSV);
      }
    }

    // HSVToColor was given alpha 0, so full opacity is added here.
    color |= (0xFF << 24);

    return color;
  }

  /**
   * Decides how a raw icon is framed. If the icon has an opaque, roughly rectangular body, only
   * that area is framed, without gloss. Otherwise the whole image is placed on a tile coloured
   * from its own pixels and framed with gloss. Returns null for a null source.
   */
  public Bitmap cropAndFrameIcon(Bitmap src)
  {
    if (src == null)
      return null;

    int src_width = src.getWidth();
    int src_height = src.getHeight();

    // Prepare bitmap pixels
    int[] srcPixels = new int[src_width * src_height];
    src.getPixels(srcPixels, 0, src_width, 0, 0, src_width, src_height);

    Rect icon_bounds = findContentBounds(srcPixels, src_width, src_height);

    Bitmap framed;

    if (icon_bounds == null)
    {
      // Generate background colour
      int back_color = computeDominantColor(srcPixels);

      // Draw the source onto a coloured background
      Bitmap tmp = createColoredIcon(back_color, src, null);

      // Frame new version
      framed = frameIcon(tmp, new Rect(0, 0, tmp.getWidth(), tmp.getHeight()), true);
      // The intermediate tile is no longer needed once frameIcon has drawn it into its own bitmap.
      tmp.recycle();
    }
    else
    {
      // Frame the opaque content area
      framed = frameIcon(src, icon_bounds, false);
    }

    return framed;
  }

  /**
   * Makes a cell-sized tile filled with backColor, with a lighter gradient on its lower part, and
   * centres the given bitmap on it. When src is null the whole bitmap is used as the source area.
   */
  private Bitmap createColoredIcon(int backColor, Bitmap other, Rect src)
  {
    int target_width = sizes.cellWidth;
    int target_height = sizes.cellHeight;

    Bitmap back = IconUtils.createBitmap(target_width, target_height,
                                          Bitmap.Config.ARGB_8888);

    Canvas c = new Canvas(back);
    c.drawColor(0xFF000000 + backColor);

    // The gradient strip covers the bottom two fifths; with a cell height of 60 that is 60 * 2 / 5
    // = 24 pixels, from y = 36 to 60.
    Rect rect = new Rect(0, target_height - target_height * 2 / 5, target_width, target_height);

    c.save();
    c.clipRect(rect);

    float[] colorHSV = new float[3];
    Color.colorToHSV(backColor, colorHSV);
    // The strip's bottom colour is the base colour brightened by 0.2 in HSV value, fading to the
    // base colour at the top of the strip.
    colorHSV[2] = colorHSV[2] + 0.2f;
    int gradientColor0 = Color.HSVToColor(255, colorHSV);

    Paint g = new Paint();
    g.setAntiAlias(true);
    g.setShader(new LinearGradient(target_width / 2, target_height, target_width
                                                                              / 2, target_height
                                                                                   - target_height * 2
                                                                                   / 5, gradientColor0,
                                   0xFF000000 + backColor, Shader.TileMode.MIRROR));

    c.drawPaint(g);
    c.restore();

    // Center the bitmap, scaling it down to 4/5 of the icon size if it is too large
    int icon_width = other.getWidth();
    int icon_height = other.getHeight();
    // A bitmap larger than four fifths of the cell is drawn into a centred box of that size; for a
    // 60x60 cell that box is 48x48 at offset 6, and the source is stretched to the box's shape.
    int scaled_width = target_width * 4 / 5;
    int scaled_height = target_height * 4 / 5;
    if (icon_width > scaled_width || icon_height > scaled_height)
    {
      int start_x = (target_width - scaled_width) / 2;
      int start_y = (target_height - scaled_height) / 2;
      Rect f_rect = new Rect(start_x, start_y, scaled_width + start_x,
                             scaled_height + start_y);

      if (src == null)
      {
        src = new Rect(0, 0, other.getWidth(), other.getHeight());
      }

      c.drawBitmap(other, src, f_rect, paint);
    }
    else
    {
      // Smaller bitmaps are drawn unscaled at the centre; integer division can leave the extra
      // pixel on the right or bottom side.
      int start_x = (target_width - icon_width) / 2;
      int start_y = (target_height - icon_height) / 2;

      c.drawBitmap(other, start_x, start_y, null);
    }

    return back;
  }

  /**
   * Draws the chosen area of src into a cell-sized bitmap with small margins, optionally adds
   * gloss, clips it to the mask, and places it over the shadow. Intermediate bitmaps are recycled
   * and the caller gets a new one.
   */
  private Bitmap frameIcon(Bitmap src, Rect bounds, boolean addGloss)
  {
    int base_width = sizes.cellWidth;
    int base_height = sizes.cellHeight;

    // Prepare new content
    Bitmap raw_icon = IconUtils.createBitmap(base_width,
                                              base_height,
                                              Bitmap.Config.ARGB_8888);

    Canvas c = new Canvas(raw_icon);

    // Margins are in density-scaled units: about 0.67 on the left, 1.33 on the right and 2 at the
    // bottom, with none at the top.
    RectF dstRect = new RectF(sizes.scaleDensity(0.67f), 0,
                              base_width - sizes.scaleDensity(1.33f),
                              base_height - sizes.scaleDensity(2.0f));

    Paint outPaint = new Paint();
    outPaint.setFilterBitmap(true);

    c.drawBitmap(src, bounds, dstRect, outPaint);

    if (addGloss)
    {
      iconGloss.setBounds(0, 0, base_width, base_height);
      iconGloss.draw(c);
    }

    // Composite with mask, so as to respect SRC mode
    Bitmap masked = IconUtils.createBitmap(base_width,
                                            base_height,
                                            Bitmap.Config.ARGB_8888);

    Canvas maskCanvas = new Canvas(masked);

    iconMask.setBounds(0, 0, base_width, base_height);
    iconMask.draw(maskCanvas);

    Paint p = new Paint();
    // SRC_IN keeps the icon's pixels only where the mask drawn underneath is opaque, and uses the
    // mask's alpha, which gives the icon the mask's outline.
    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

    maskCanvas.drawBitmap(raw_icon, 0, 0, p);
    raw_icon.recycle();

    raw_icon = IconUtils.createBitmap(base_width,
                                       base_height,
                                       Bitmap.Config.ARGB_8888);

    c = new Canvas(raw_icon);

    // The shadow goes on a new bitmap under the masked icon; drawing it before the mask step would
    // let the mask clip the shadow away.
    iconShadow.setBounds(0, 0, base_width, base_height);
    iconShadow.draw(c);

    // Blit the masked icon on top
    c.drawBitmap(masked, 0, 0, null);
    masked.recycle();

    return raw_icon;
  }

  /**
   * Tries each alpha threshold in turn and returns the first bounds found; the list holds only
   * 0xE0, so icons must be nearly opaque to count.
   */
  private Rect findContentBounds(int[] bmpPixels,
                                 int width,
                                 int height)
  {
    Rect frame = null;

    int[] thresholds = new int[] { 0xE0 };

    for (int threshold : thresholds)
    {
      frame = findOpaqueBounds(threshold, bmpPixels, width, height);

      if (frame != null)
        return frame;
    }

    return null;
  }

  /**
   * Finds the outermost rows and columns that contain a pixel with alpha at or above minAlpha. It
   * then requires the middle half of each of those four edges to be that opaque, so a filled
   * square icon passes and a shaped or round one returns null.
   */
  private Rect findOpaqueBounds(int minAlpha,
                                int[] bmpPixels,
                                int width,
                                int height)
  {
    // -1 means not yet found; each scan stops as soon as its side is set.
    Rect bounds = new Rect(-1, -1, -1, -1);

    for (int y = 0; y < height; y++)
    {
      if (bounds.top >= 0)
        break;

      for (int x = 0; x < width; x++)
      {
        int color = bmpPixels[y * width + x];
        int alpha = (color >> 24) & 0xFF;

        if (alpha >= minAlpha)
        {
          // Found it
          bounds.top = y;
          break;
        }
      }
    }
    // The bottom and right scans count down from the size and read index y - 1 or x - 1, so the
    // stored bottom and right are the last opaque row and column, not exclusive edges.
    for (int y = height; y > 0; y--)
    {
      if (bounds.bottom >= 0)
        break;

      for (int x = 0; x < width; x++)
      {
        int color = bmpPixels[(y - 1) * width + x];
        int alpha = (color >> 24) & 0xFF;

        if (alpha >= minAlpha)
        {
          // Found it
          bounds.bottom = y - 1;
          break;
        }
      }
    }
    for (int x = 0; x < width; x++)
    {
      if (bounds.left >= 0)
        break;

      for (int y = 0; y < height; y++)
      {
        int color = bmpPixels[y * width + x];
        int alpha = (color >> 24) & 0xFF;

        if (alpha >= minAlpha)
        {
          // Found it
          bounds.left = x;
          break;
        }
      }
    }

    for (int x = width; x > 0; x--)
    {
      if (bounds.right >= 0)
        break;

      for (int y = 0; y < height; y++)
      {
        int color = bmpPixels[y * width + x - 1];
        int alpha = (color >> 24) & 0xFF;

        if (alpha >= minAlpha)
        {
          // Found it
          bounds.right = x - 1;
          break;
        }
      }
    }

    // Ensure valid bounds
    if (bounds.top < 0 ||
        bounds.left < 0 ||
        bounds.right < 0 ||
        bounds.bottom < 0)
    {
      return null;
    }

    // Check that the middle part of each edge is opaque
    int offset_x = bounds.width() / 4;
    int offset_y = bounds.height() / 4;

    int x_start = bounds.left + offset_x;
    int y_start = bounds.top + offset_y;

    int x_end = bounds.right - offset_x + 1;
    int y_end = bounds.bottom - offset_y + 1;

    for (int ix = x_start; ix <= x_end; ix++)
    {
      int color = bmpPixels[bounds.top * width + ix];
      int alpha = (color >> 24) & 0xFF;

      if (alpha < minAlpha)
        return null;
    }

    for (int ix = x_start; ix <= x_end; ix++)
    {
      int color = bmpPixels[bounds.bottom * width + ix];
      int alpha = (color >> 24) & 0xFF;

      if (alpha < minAlpha)
        return null;
    }

    for (int iy = y_start; iy <= y_end; iy++)
    {
      int color = bmpPixels[iy * width + bounds.left];
      int alpha = (color >> 24) & 0xFF;

      if (alpha < minAlpha)
        return null;
    }

    for (int iy = y_start; iy <= y_end; iy++)
    {
      int color = bmpPixels[iy * width + bounds.right];
      int alpha = (color >> 24) & 0xFF;

      if (alpha < minAlpha)
        return null;
    }

    // All good!
    return bounds;
  }

  /**
   * Cuts the icon into a rounded rectangle of base icon size and draws it through the cache's
   * colour filter. It then lays an unfiltered copy inset by one pixel on top, so the filtered
   * version shows only as a one-pixel border.
   */
  public Bitmap applyColorTheme(Bitmap src, LauncherDrawableCache drawableCache)
  {
    Bitmap result = IconUtils.createBitmap(sizes.baseIconWidth,
                                            sizes.baseIconHeight,
                                            Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(result);

    Paint maskPaint = new Paint();
    maskPaint.setColor(0xFFFFFFFF);
    maskPaint.setAntiAlias(true);

    float radius = sizes.dpToPx(4);
    RectF dst = new RectF(0, 0, result.getWidth(), result.getHeight());
    // The white rounded rectangle with a 4 dp radius acts as the alpha mask for the SRC_IN draw
    // below.
    canvas.drawRoundRect(dst, radius, radius, maskPaint);

    Paint iconPaint = new Paint();
    iconPaint.setFilterBitmap(true);
    iconPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

    // The source rectangle trims density-scaled margins from src before stretching it to the
    // result, so the edges left by framing do not show.
    canvas.drawBitmap(src,
                      new Rect((int) sizes.scaleDensity(1.67f), sizes.dpToPx(1),
                               src.getWidth() - (int) sizes.scaleDensity(2.33f),
                               src.getHeight() - (int) sizes.scaleDensity(1.0f)),
                      dst, iconPaint);

    // Pass back through color filter
    Bitmap tmp = IconUtils.createBitmap(result.getWidth(),
                                         result.getHeight(),
                                         Bitmap.Config.ARGB_8888);

    // The same canvas now draws into the second bitmap; the first one only serves as the source
    // from here on.
    canvas.setBitmap(tmp);

    Paint p = new Paint();
    p.setColorFilter(drawableCache.getColorFilter());
    canvas.drawBitmap(result, 0, 0, p);

    // Draw an unfiltered copy inset by one pixel on top
    p.setColorFilter(null);
    p.setFilterBitmap(true);
    canvas.drawBitmap(result,
                      new Rect(0, 0, result.getWidth(),
                               result.getHeight()),
                      new Rect(1, 1,
                               result.getWidth() - 1,
                               result.getHeight() - 1),
                      p);

    // The masked intermediate is freed once both copies have been drawn from it.
    result.recycle();

    return tmp;
  }

  /**
   * Draws today's weekday name and day of month over the bundled calendar background, using the
   * given font provider for both lines of text.
   */
  public Bitmap createCalendarIcon(FontProvider fontProvider)
  {
    // The key becomes "app__calendar": the leading dot turns into an underscore after the "app_"
    // prefix, and with a null class only the package-level lookup is tried.
    Bitmap background = loadResourceIcon(".calendar", null);

    Bitmap result = IconUtils.createBitmap(background.getWidth(),
                                            background.getHeight(),
                                            Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(result);

    canvas.drawBitmap(background, 0, 0, null);

    Calendar c = new GregorianCalendar();

    // "EEEE" gives the full weekday name in the device's current locale.
    SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.getDefault());
    String day = format.format(c.getTime());

    Paint tp = new Paint();
    tp.setTypeface(fontProvider.getTypeface());
    tp.setAntiAlias(true);
    tp.setTextSize(sizes.scaleToHeight(9));
    tp.setTextAlign(Paint.Align.CENTER);
    tp.setColor(0xFFFFFFFF);
    tp.setShadowLayer(0.5f, 0.f, -0.5f, 0x80000000);
    int center = sizes.cellWidth / 2;
    // Both lines of text are centred horizontally on half the cell width, at heights scaled from
    // 11 and 50 units.
    canvas.drawText(day, center, sizes.scaleToHeight(11), tp);

    Paint tp2 = new Paint();
    tp2.setTypeface(fontProvider.getTypeface());
    tp2.setAntiAlias(true);
    tp2.setTextAlign(Paint.Align.CENTER);
    tp2.setTextSize(sizes.scaleToHeight(38));
    tp2.setColor(0xFF333333);
    String date = Integer.toString(c.get(GregorianCalendar.DAY_OF_MONTH));
    canvas.drawText(date, center, sizes.scaleToHeight(50), tp2);

    return result;
  }
}
