/*
 * Derives launcher grid geometry from the display. The constructor reads density, orientation and
 * diagonal size to pick the cell size and fixed spacings. layoutGrid then uses the parent view's
 * size and the wallpaper shadow bitmap to set column and row counts, gaps, padding and margins.
 * The getters combine these fields into cell positions, hit rectangles and cache bitmap sizes, so
 * layoutGrid must run after the parent has been sized and before they are read. Column, row,
 * hotseat and page cell counts are static, so every instance sees whatever the last layoutGrid
 * call wrote; that call also sets FolderInfo.maxItems.
 */
package com.peldarex.ilauncher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

public class LayoutConstants {
    // Screen-dependent geometry and grid metrics in one place.
    public boolean isTablet = false;
    public boolean isMediumScreen = false;
    public boolean isLargeScreen = false;
    /**
     * Rows times columns, written by layoutGrid.
     */
    public static int pageCellCount;
    private float density;
    public int innerLeft;
    public int startX;
    public int topPad;
    public int cellGapX;
    public int cellGapY;
    /**
     * True when the horizontal gap is wider than a cell; the cache bitmap getters switch on it.
     */
    public boolean hasHalfSlotSpacing;  public int contentHeight;
    public int textTopSpace;  public static int hotseatCount = 4;
    public static int columnCount = 4;
    public static int rowCount = 4;
    public int leftMargin;
    public int rightMargin;
    public int cellWidth;
    public int cellHeight;
    /**
     * Cell height plus the room below it; getCellPosition steps from row to row by this plus
     * cellGapY.
     */
    public int cellStride;    public int iconPadding;
    public int dotOffsetX;
    public int dotOffsetY;
    public int leftPadding;
    public int rightPadding;
    public int topOffset;
    public int leftBound;
    public int rightBound;
    public int contentWidth;
    public int indicatorTopOffset;
    public int baseIconWidth;    public int topMargin;
    public int sideMargin;
    public int baseIconHeight;    public int minMargin;
    public int bubbleTop;
    public int pageBottomPad;
    // Nothing turns the page bitmap cache off yet; callers skip cache sizing when set.
    public boolean bitmapCacheDisabled;
    /**
     * A null tablet lets screen size decide; a non-null value only counts on screens of 4.5 inches
     * or more.
     */
    public boolean isPortrait = true;    public LayoutConstants(Context cxt, boolean scale, Boolean tablet)
    {
        DisplayMetrics dm = cxt.getResources().getDisplayMetrics();
        density = dm.density;
        int dpi = dm.densityDpi;

        // orientation
        WindowManager wm = (WindowManager)cxt.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        isPortrait = display.getHeight() > display.getWidth();

        // screen size and screen type
        int pixels = dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels;
        // Diagonal in pixels, then in inches: 1080x1920 at 480 dpi gives about 2203 px, or 4.59
        // inches, which is large and medium but, with a null tablet, below the 4.8-inch tablet
        // cut.
        float length = FloatMath.sqrt(pixels);

        float inches = length / dpi;
        isLargeScreen = inches >= 4.5f;
        isMediumScreen = inches >= 3.8f;

        // tablet or smartphone
        if(tablet==null)
            isTablet = isLargeScreen && (inches >= 4.8f);
        else
            isTablet = isLargeScreen && tablet;

        // With scale on, medium screens grow the cell with the diagonal: for the 4.59-inch, 480
        // dpi example, 0.32 * 480 * (4.59 / 3.496) truncates to about 201 px.
        if (scale)
        {
            if(isTablet)
                cellWidth = cellHeight =   (int)(0.56f * dpi *  (inches/9.697f));
            else if(isMediumScreen)
                cellWidth = cellHeight =   (int)(0.32f * dpi *  (inches/3.496f));
            else
            {
                cellWidth = cellHeight =    dpToPx(60);
            }
        }
        else
        {
            cellWidth = dpToPx(60);
            cellHeight = dpToPx(60);
        }

        if(isTablet) {
            baseIconWidth = baseIconHeight = dpToPx(50);
            // scaleHeight reads cellHeight, so these lines must follow the cell size. Each spacing
            // adds the smaller of its dp size and its cell-scaled size, except pageBottomPad,
            // which adds the larger.
            bubbleTop = cellHeight + (dpToPx(18) > scaleHeight(18) ? scaleHeight(18) : dpToPx(18));
            cellStride = cellHeight + (dpToPx(21) > scaleHeight(21) ? scaleHeight(21) : dpToPx(21));
            pageBottomPad = cellStride + (dpToPx(6) > scaleHeight(6) ? dpToPx(6) : scaleHeight(6));
        } else  {
            baseIconWidth = baseIconHeight = dpToPx(29);
            bubbleTop = cellHeight + (dpToPx(13) > scaleHeight(13) ? scaleHeight(13) : dpToPx(13));
            cellStride = cellHeight + (dpToPx(16) > scaleHeight(16) ? scaleHeight(16) : dpToPx(16));
            pageBottomPad = cellStride + (dpToPx(4) > scaleHeight(4) ? dpToPx(4) : scaleHeight(4));
        }

        // initialize layout translations
        dotOffsetX = dotOffsetY = dpToPx(13) - dpToPx(1);

        // Three sixtieths of the cell width, truncated.
        dotGap = cellWidth * 3 /60;
        topMargin = sideMargin = dpToPx(8);
        minMargin = Math.max(dotOffsetY, topMargin);
        bottomSpacing = dpToPx(10);
        dotSize = scaleWidth(13);
        // Three dots plus two gaps; the offset centres that width within the cell height and turns
        // negative if it is wider.
        indicatorWidth    = dotSize * 3 + (dotGap * 2);
        indicatorTopOffset= (cellHeight - indicatorWidth)/2;

    }


    /**
     * Needs the parent already measured, since a zero width or height leaves gaps and padding
     * negative or zero.
     */
    public void layoutGrid(ViewGroup parent, LauncherDrawableCache cache, boolean enableVerticalScroll) {
        contentWidth = parent.getWidth();
        contentHeight = parent.getHeight();

        // fix column and row count
        if(isTablet)
        {
            if(isPortrait)
            {
                columnCount = 4;    rowCount = 5;
            }
            else
            {
                columnCount = 5;     rowCount = 4;
            }

            hotseatCount = 6;
            FolderInfo.maxItems = 20;
        }
        else if (enableVerticalScroll)
        {
            columnCount = 4;    rowCount = 5;

            hotseatCount = 4;
            FolderInfo.maxItems = 16;
        }
        else
        {
            hotseatCount = 4;

            columnCount = 4;     rowCount = 4;
            FolderInfo.maxItems = 12;
        }

        // compute for cell gap and position
        int dimension = contentWidth;

        // Leftover width after the cells is split into columnCount + 1 gaps. Example: 1083 px wide
        // with four 200 px cells leaves 283, so gaps of 56 and startX = (283 % 5) / 2 = 1, which
        // centres the spare pixels.
        dimension = dimension - (cellWidth * columnCount);
        if (isTablet) {
            int temp = dpToPx(10) * columnCount;
            cellGapX = (dimension + temp)/(columnCount + 1);
            // Tablets widen each gap by sharing an extra 10dp per column and start the grid half
            // of that extra to the left, outside the parent edge.
            startX = 0 - temp/2;
        } else {
            cellGapX = dimension/(columnCount + 1);
            startX = dimension % (columnCount + 1) / 2;
        }

        // Capped at a quarter cell or half a gap; the side paddings never fall below dotOffsetX
        // and sideMargin.
        iconPadding = Math.min(cellWidth / 4, cellGapX / 2);
        leftPadding = (iconPadding > dotOffsetX) ? iconPadding : dotOffsetX;
        rightPadding = (iconPadding > sideMargin) ? iconPadding : sideMargin;
        hasHalfSlotSpacing = cellGapX > cellWidth;

        pageCellCount = rowCount * columnCount;
        dimension = dpToPx(8);
        int d = cellStride * rowCount;

        // Height left after the bottom pad, an 8dp strip and every row's stride is split into
        // rowCount + 2 vertical gaps, and half of the remainder becomes topPad.
        dimension = contentHeight - pageBottomPad - dimension - d;
        cellGapY = dimension/(rowCount + 2);

        textTopSpace = scaleHeight(12);
        topPad = dimension % (rowCount + 2)/2;

        // Sits one vertical gap and 8dp above the bottom pad.
        bottomY =  contentHeight - pageBottomPad - cellGapY - dpToPx(8);

        // Extra width of the wallpaper shadow beyond a cell, split across both sides; an odd pixel
        // goes to the right, and a narrower shadow gives zero margins.
        dimension = cache.getWallpaperShadow().getWidth() - cellWidth;
        dimension = (dimension > 0) ? dimension : 0;
        leftMargin = dimension / 2;
        rightMargin = dimension - leftMargin;

        int cellDiff =  (cellHeight - dpToPx(16));
        // How far the shadow's lower half reaches past the stride, clamped at zero.
        dimension = cellDiff + (cache.getWallpaperShadow().getHeight()/2);
        dimension -= cellStride;
        topOffset =  (dimension > 0) ? dimension : 0;

        leftBound = (leftMargin > leftPadding) ? leftMargin : leftPadding;
        rightBound = (rightMargin > rightPadding) ? rightMargin : rightPadding;
        // Widest of the shadow margin, padding and dot offset on the left.
        innerLeft = (leftBound > dotOffsetX) ? leftBound : dotOffsetX;
    }

    /** Horizontal gap between cells when maxVal columns share the content width */
    public int computeHorizontalGap(int maxVal) {
        return (contentWidth - (cellWidth * maxVal)) / (maxVal + 1);
    }

    public float scaleToHeight(float height)
    {
        // Float form of scaleHeight, without truncation.
        return (height * cellHeight) / 60;
    }

    public int scaleWidth(int value)
    {

        return  (value * cellWidth) /60;
    }
    public int scaleHeight(int value)
    {
        return  (value * cellHeight) /60;
    }
    public int scaleWidthDp(int value)
    {
        // Scales by the cell's ratio to a 60dp cell: with cellWidth 201 and density 3, 90 becomes
        // 90 * 201 / 180 = 100.
        return  (value * cellWidth) /(dpToPx(60));
    }


    public int getBottomY() {
        return bottomY;
    }


    /**
     * Adding 0.5 rounds to nearest for non-negative input: at density 2.625, 13dp is 34.125, which
     * rounds to 34.
     */
    public int dpToPx(int dp)
    {
        // Convert dp to pixel
        return (int) (dp * density + 0.5f);
    }
    public float scaleDensity(float size)
    {
        return  size * density;
    }

    public int getCellWidth()
    {
        return  cellWidth;
    }
    public int getCellHeight()
    {
        return  cellHeight;
    }
    public int getIconPadding() {
        return iconPadding;
    }


    /**
     * Extends the cell left by iconPadding, right by iconPadding plus sideMargin, up by topMargin,
     * and down to the stride plus topOffset.
     */
    public Rect getHitRect(int left, int top)
    {
        Rect r = new Rect();
        // hit area extends around the cell by the icon padding and margins

        r.left = left - iconPadding;
        r.right = left + cellWidth + iconPadding + sideMargin;
        r.top = top- topMargin;
        r.bottom = top + cellStride + topOffset;

        return r;
    }

    /**
     * Left side uses iconPadding here, while the max form uses leftPadding, which is never
     * smaller.
     */
    public int getSpanWidthMin() {
        return cellWidth + iconPadding + rightPadding;
    }

    public int getSpanWidthMax() {
        return cellWidth + leftPadding + rightPadding;
    }

    public int getInnerWidth() {
        return cellWidth + leftBound + rightBound;
    }

    public int getOuterWidth() {
        return cellWidth + innerLeft + rightBound;
    }

    public int getTotalHeight() {
        return cellStride + topOffset + minMargin;
    }

    public int getCellStride() {
        return cellStride;
    }

    public int getStartX() {
        return startX;
    }

    public int getTopPad() {
        return topPad;
    }

    public int getCellGapX() {
        return cellGapX;
    }

    public int getCellGapY() {
        return cellGapY;
    }

    public int getContentWidth() {
        // Cell widths plus the inner gaps between them, the left bound, and the widest right-side
        // allowance.
        return (columnCount * cellWidth) + (columnCount - 1) * cellGapX + leftBound +
                Math.max(Math.max(rightMargin, sideMargin), iconPadding);
    }

    public int getContentHeight() {
        // Uses the row stride, so label room is included.
        return (rowCount * cellStride) + ((rowCount - 1) * cellGapY) + topOffset + topMargin;
    }

    /** Size of one page-cache bitmap: one icon cell when icons are cached one by one, else the grid area */
    public int getCacheBitmapWidth() {
        return hasHalfSlotSpacing ? getInnerWidth() : getContentWidth();
    }

    public int getCacheBitmapHeight() {
        return hasHalfSlotSpacing ? getTotalHeight() : getContentHeight();
    }

    public int getStartOffset() {
        // Left edge of the first cell relative to its left bound, so drawing that starts at
        // leftBound lines up with getCellPosition.
        return -leftBound  + (startX) + getCellGapX();
    }

    public int getEndOffset() {
        return topPad + getCellGapY() - topMargin;
    }



    /**
     * Fills row by row: with 4 columns, index 5 is row 1, column 1. Indices past the page's cell
     * count give rows below the grid.
     */
    public Point getCellPosition(int screenQueueIndex) {
        int row = screenQueueIndex / columnCount;
        int column = screenQueueIndex % columnCount;
        Point pos = new Point();
        pos.x = startX + getCellGapX() + (column * (cellWidth + getCellGapX()));
        pos.y = topPad + getCellGapY() + (row * (cellStride + getCellGapY()));
        return pos;
    }


    /**
     * yPos is the top of the cell. Clips the area just under the cell and
     * mirrors the canvas about bottom so a reflection draws there; callers should save and restore
     * the canvas around this.
     */
    public int clipReflection(Canvas canvas, int xPos,   int yPos)
    {
        // The clip starts 2dp above the cell's bottom edge and runs to bottom, which is twice the
        // cell height less 3dp below yPos.
        int bottom = yPos + ((cellHeight -  dpToPx(3)) * 2);
        canvas.clipRect(new Rect(xPos, yPos + cellHeight - dpToPx(2), xPos + cellWidth, bottom));
        canvas.scale(1.0f, -1.0f, 0, bottom);
        return bottom;
    }

    public boolean hasRoomForLabels() {
        boolean res = true;

        // Five-row grids always report room without measuring. Otherwise the free height, computed
        // as in layoutGrid, is split seven ways, and each share must be at least 15dp.
        if( rowCount == 5)
            return res;

        int dimension = dpToPx(8);
        int d = cellStride * rowCount;

        dimension = contentHeight - pageBottomPad - dimension - d;

        dimension = dimension/7;

        res = dimension >= dpToPx(15);

        return res;
    }


    public int bottomSpacing;


    public int dotSize;
    public int dotGap;
    public int bottomY;
    public int indicatorWidth;



}
