/*
 * Models a launcher folder as an item that holds other items in a vector whose slots may be null.
 * It draws itself as the shared folder icon with a small preview grid of its children on top.
 * createPreview lays the child icons out three per row into a bitmap, makes that bitmap the
 * folder's own icon and, when given a database, saves it under folderId. drawPreview then shows a
 * window of that bitmap shifted by scrollY. Edits may raise a dirty flag, which isMessed reports
 * and only setMessed lowers.
 */
package com.peldarex.ilauncher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class FolderInfo extends ItemInfo implements IconListSource {

  public static int maxItems = 12;

  /**
   * Child items by slot index. Slots may hold null, left by addItem(null) or by setItem padding,
   * and every loop here skips them.
   */
  Vector items = new Vector();

  public long folderId = -1;
  public int scrollY = 0;
  public boolean selected = false;

  /**
   * Raised by edits that change the contents or the size of the folder.
   */
  private boolean dirty = false;

  public FolderInfo() {
    disabled = true;
  }

  @Override
  public void clearBitmaps() {
    // Children release their bitmaps too; the folder keeps its items.
    for (int i = 0; i < items.size(); i++)
      if (items.get(i) != null)
        ((ItemInfo) items.get(i)).clearBitmaps();
    super.clearBitmaps();
  }

  @Override
  public void drawItem(LayoutConstants constants,
                       LauncherDrawableCache source, Canvas canvas, int x, int y,
                       Paint paint, int shadowKind) {
    this.drawShadow(constants, source, canvas, x, y, shadowKind);
    Bitmap bitmap = source.getFolderIcon();
    // The folder bitmap comes from the shared drawable cache, so it is drawn while holding that
    // bitmap's monitor.
    synchronized (bitmap) {
      canvas.drawBitmap(bitmap, x, y, paint);
    }
    drawPreview(constants, canvas, x, y, paint);
  }

  public void drawPreview(LayoutConstants constants,
                          Canvas canvas, int x, int y,
                          Paint paint) {
    Bitmap folderPreview = getIconBitmap();
    if (folderPreview != null) {
      int indicatorTopOffset = constants.indicatorTopOffset;
      int indicatorWidth = constants.indicatorWidth;
      // A window of indicatorWidth rows starting at scrollY is cut out when the preview is taller
      // than that or has been scrolled. dstRect has the same size, so nothing is scaled. Example:
      // with height 100, indicatorWidth 60 and scrollY 30, source rows 30 to 90 are drawn
      // indicatorTopOffset in from the icon corner.
      if (folderPreview.getHeight() > indicatorWidth ||
              scrollY != 0) {
        // Only the visible, scrolled part of the preview is drawn
        Rect sourceRect = new Rect(
                0,
                scrollY,
                folderPreview.getWidth(),
                Math.min(indicatorWidth + scrollY,
                        folderPreview.getHeight())
        );
        Rect dstRect = new Rect();
        dstRect.left = x + indicatorTopOffset;
        dstRect.top = y + indicatorTopOffset;
        dstRect.right = dstRect.left + sourceRect.width();
        dstRect.bottom = dstRect.top + sourceRect.height();
        canvas.drawBitmap(folderPreview, sourceRect, dstRect, paint);
      } else {
        canvas.drawBitmap(
                folderPreview,
                x + indicatorTopOffset,
                y + indicatorTopOffset,
                paint);
      }
    }
  }

  public void createPreview(LayoutConstants constants,
                            IconFactory iconFactory,
                            LauncherDatabase launcherDatabase) {
    float dotSize = constants.dotSize;
    float dotGap = constants.dotGap;
    // Three items per row, rounded up. An empty folder still gets one row, because -1 / 3
    // truncates to 0 in Java. Example: 7 items give 6 / 3 + 1 = 3 rows, so the height is 3 dotSize
    // plus 2 dotGap.
    int rows = (0 + items.size() - 1) / 3 + 1;
    int rowHeight = (int) (rows * dotSize);
    int itemHeight = (int) ((rows - 1) * dotGap);
    int height = rowHeight + itemHeight;
    clearSoftIcons();
    // The width always fits three cells and the two gaps between them, whatever the item count.
    Bitmap bitmap =
            IconUtils.createBitmap((int) (3 * dotSize + dotGap * 2),
                    height,
                    Bitmap.Config.ARGB_4444);
    setIcon(bitmap);
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    paint.setFilterBitmap(true);
    // Item l goes to column l % 3 and row l / 3 by its slot index, so a null slot leaves its cell
    // blank instead of shifting later items. Example: l = 4 lands at column 1, row 1, with x = y =
    // dotSize + dotGap.
    for (int l = 0; l < items.size(); l++) {
      int v = l / 3;
      float px = (l % 3) * (dotSize + dotGap);
      float py = v * (dotSize + dotGap);
      ItemInfo item = (ItemInfo) items.get(l);
      if (item != null) {
        Bitmap icon = item.getIconBitmap();
        // A child without an icon gets one from the icon factory. If it still has none, its cell
        // stays empty.
        if (icon == null) {
          iconFactory.ensureItemIcon(item);
          icon = item.getIconBitmap();
        }
        if (icon != null) {
          canvas.drawBitmap(
                  icon,
                  new Rect(0, 0, icon.getWidth(), icon.getHeight()),
                  new RectF(px, py, px + dotSize, py + dotSize),
                  paint
          );
        }
      }
    }
    // Without a database the new preview is only kept in memory as this folder's icon.
    if (launcherDatabase != null)
      launcherDatabase.updateFolderContent(folderId, bitmap);
  }

  /**
   * The label is the title stored for folderId. It is null while there is no launcher activity.
   */
  @Override
  protected String resolveLabel(boolean forceNew) {
    Application application = Application.instance;
    LauncherActivity activityInstance = application.getLauncherActivity();
    if (activityInstance == null)
      return null;
    return
            activityInstance.database.
                    getFolderTitle(folderId);
  }

  /**
   * A folder is not tied to a component, so both component names are null.
   */
  @Override
  public String getPackageName() {
    return null;
  }

  @Override
  public String getClassName() {
    return null;
  }

  /**
   * Even a null item takes a slot and its index is returned, but only a real item raises the dirty
   * flag.
   */
  public int addItem(ItemInfo item) {
    items.add(item);
    if (item != null)
      dirty = true;
    return items.size() - 1;
  }

  /**
   * Vector.remove drops the first element equal to o. The flag is raised even when nothing
   * matched.
   */
  public boolean removeItem(ItemInfo o) {
    boolean b = items.remove(o);
    dirty = true;
    return b;
  }

  /**
   * Two folders are equal when their folderId values match. Any other ItemInfo counts as equal
   * when a non-null child equals it, so a folder equals every item it contains.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null)
      return false;
    else if (obj instanceof FolderInfo)
      return this.folderId == ((FolderInfo) obj).folderId;
    else if (obj instanceof ItemInfo) {
      Iterator i = items.iterator();
      while (i.hasNext()) {
        ItemInfo k = (ItemInfo) i.next();
        if (k != null && k.equals(obj))
          return true;
      }
      return false;
    } else {
      return false;
    }
  }

  @Override
  public boolean matchesComponent(
          String packageName,
          String className) {
    boolean matchFound = false;
    for (int i = 0; i < items.size(); i++) {
      ItemInfo item = (ItemInfo) items.get(i);
      if (item != null &&
              item.matchesComponent(packageName, className)) {
        matchFound = true;
        break;
      }
    }
    return matchFound;
  }

  public int getItemCount() {
    return items.size();
  }

  /**
   * Past the end, the item is appended rather than placed at position. A null slot is filled in
   * place, and an occupied slot pushes it and everything after it one step right. Example with [A,
   * null, B]: inserting X at 1 gives [A, X, B], at 0 gives [X, A, null, B], and at 9 gives [A,
   * null, B, X].
   */
  public void insertItem(int position, ItemInfo item) {
    if (position >= items.size()) {
      items.add(item);
      if (item != null)
        dirty = true;
    } else if (items.get(position) == null) {
      if (items.set(position, item) != item)
        dirty = true;
    } else {
      items.insertElementAt(item, position);
      if (item != null)
        dirty = true;
    }
  }

  /**
   * Pads with null slots until position exists, then overwrites it. The flag is raised only when
   * the old occupant is a different reference. Example: with size 2, position 4 adds three nulls
   * first.
   */
  public void setItem(int position, ItemInfo item) {
    while (position >= items.size())
      items.add(null);
    if (items.set(position, item) != item)
      dirty = true;
  }

  /**
   * Returns null for an empty slot and throws for an index outside the vector.
   */
  public ItemInfo getItem(int position) {
    return (ItemInfo) items.get(position);
  }

  /**
   * Vector.clone gives a new vector holding the same item references, so callers can reorder or
   * resize it without touching the folder.
   */
  public List copyItems() {
    return (List) items.clone();
  }

  /**
   * Shifts non-null items down over the null slots in order, then truncates. Example: [A, null, B,
   * null] becomes [A, B] and raises the flag. With no nulls, both the vector and the flag are left
   * as they are.
   */
  public void compact() {
    int index2 = 0;
    for (int index1 = 0; index1 < items.size(); index1++) {
      ItemInfo item = (ItemInfo) items.get(index1);
      if (item != null)
        items.set(index2++, item);
    }
    if (index2 != items.size()) {
      items.setSize(index2);
      dirty = true;
    }
  }

  /**
   * Drops each child whose package name equals key, releasing its bitmaps and detaching it from
   * drawParams. The same pass compacts null slots away, and key must not be null. The return value
   * reports only package matches, while the flag follows any size change, including dropped nulls.
   */
  public boolean removeItemsByKey(
          String key,
          DrawParams drawParams) {
    int index1 = 0;
    boolean itemsRemoved = false;
    for (int index2 = 0; index2 < items.size(); index2++) {
      ItemInfo item = (ItemInfo) items.get(index2);
      if (item != null) {
        if (key.equals(item.getPackageName())) {
          item.clearBitmaps();
          drawParams.detachFrom(item);
          itemsRemoved = true;
        } else {
          items.set(index1++, item);
        }
      }
    }
    if (index1 != items.size()) {
      items.setSize(index1);
      dirty = true;
    }
    return itemsRemoved;
  }

  /**
   * Each child equal to item has its bitmaps released, is detached, and is swapped for item itself
   * in its slot. Null slots are compacted away in the same pass. A swap alone keeps the size, so
   * only dropped nulls raise the flag.
   */
  public boolean replaceItem(ItemInfo item,
                             DrawParams drawParams) {
    int index1 = 0;
    boolean replaced = false;
    for (int index2 = 0; index2 < items.size(); index2++) {
      ItemInfo item1 = (ItemInfo) items.get(index2);
      if (item1 != null) {
        if (item1.equals(item)) {
          item1.clearBitmaps();
          drawParams.detachFrom(item1);
          items.set(index1++, item);
          replaced = true;
        } else {
          items.set(index1++, item1);
        }
      }
    }
    if (index1 != items.size()) {
      dirty = true;
      items.setSize(index1);
    }
    return replaced;
  }

  /**
   * With one argument, looks for a shortcut whose id equals the given Long. With two, looks for a
   * child whose package and class names match, and the first argument must not be null. The first
   * hit in slot order wins, and null means none.
   */
  public ItemInfo findItem(Object... args) {
    Iterator i = items.iterator();
    while (i.hasNext()) {
      ItemInfo item = (ItemInfo) i.next();
      if (item == null)
        continue;
      else if (args.length == 1) {
        if (!(item instanceof ShortcutInfo))
          continue;
        ShortcutInfo shortcutInfo = (ShortcutInfo) item;
        if (shortcutInfo.id == (Long) args[0])
          return item;
        else
          continue;
      } else if (args[0].equals(item.getPackageName()) &&
              args[1].equals(item.getClassName()))
        return item;
    }
    return null;
  }

  /**
   * itemCount is added to the real count to size a grid that is not built yet. With zero items in
   * total, the row count is 0 and the result is minus one dotGap.
   */
  private int computeHeight(LayoutConstants constants,
                            int itemCount) {
    int totalItems = items.size() + itemCount;
    int rowHeight =
            totalItems == 0 ?
                    0 :
                    ((totalItems - 1) / 3 + 1);
    int totalHeight = constants.dotSize * rowHeight;
    return totalHeight + constants.dotGap *
            (rowHeight - 1);
  }

  /**
   * The scroll range is content height minus the visible indicatorWidth, clamped at 0. newRow is
   * added to the item count, not the row count. Example: dotSize 10, dotGap 2, 7 items and newRow
   * 0 give 3 rows, 34 pixels high, so with indicatorWidth 24 the maximum is 10.
   */
  public int getMaxScroll(LayoutConstants constants,
                          int newRow) {
    int maxScrollY =
            computeHeight(constants, newRow) -
                    constants.indicatorWidth;
    return Math.max(0, maxScrollY);
  }

  /**
   * Slots are nulled before the clear. The children keep their bitmaps and the dirty flag is
   * untouched.
   */
  public void clearItems() {
    for (int i = 0; i < items.size(); i++)
      items.set(i, null);
    items.clear();
  }

  /**
   * Uses the same three-column grid as createPreview, offset by indicatorTopOffset and ignoring
   * scroll. Example: i = 5 is row 1, column 2, at x = indicatorTopOffset + 2 (dotSize + dotGap).
   */
  public static Point cellPosition(LayoutConstants constants,
                                   int i) {
    Point cellPosition = new Point();
    int row = i / 3;
    int col = i % 3;
    int cellSize = constants.dotSize + constants.dotGap;
    cellPosition.x = constants.indicatorTopOffset + col * cellSize;
    cellPosition.y = constants.indicatorTopOffset + row * cellSize;
    return cellPosition;
  }

  public void refreshItems() {
    // Null slots are skipped, as in the other loops here.
    for (ItemInfo i : (Vector<ItemInfo>) items)
      if (i != null)
        i.clearCachedIcon();
  }

  /**
   * When the base class reports that it requested an icon, each child's cached icon is dropped as
   * well.
   */
  @Override
  public boolean requestIconIfMissing(IconFactory iconFactory) {
    if (super.requestIconIfMissing(iconFactory)) {
      refreshItems();
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean isMessed() {
    return dirty;
  }

  @Override
  public void setMessed(boolean dirty) {
    this.dirty = dirty;
  }

  /**
   * Hands out the shallow copy, so icon list users cannot change the folder's own slots.
   */
  @Override
  public List getMainIconList() {
    return this.copyItems();
  }


}
