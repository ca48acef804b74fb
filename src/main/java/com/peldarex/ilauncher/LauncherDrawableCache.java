/*
 * Lazily builds and holds shared drawing resources: paints, colour filters, decoded or scaled
 * bitmaps for shadows, folders and the dock, count badges, and a per-cell table of start
 * positions. Most getters follow one pattern. They read a SoftReference, and if it is null or was
 * cleared by the garbage collector, they build the object, wrap it in a new reference and return
 * it. A caller may therefore get a new instance after memory pressure. The cell table sits in a
 * plain field until clearCache nulls it, and clearCache also drops the dock bitmap so it is
 * rebuilt from the current layout.
 */
package com.peldarex.ilauncher;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;

import java.lang.ref.SoftReference;
import java.text.DecimalFormat;

public class LauncherDrawableCache {

	private Context context;
	private LayoutConstants layout;
	private FontProvider fontProvider;
	private IconFactory iconFactory;

	/**
	 * Pool of reusable Point objects handed out by getPoint; with a length of one, only index 0 is
	 * usable.
	 */
	private Point[] points = new Point[1];
	/**
	 * Cached result of computeCoords, four ints per page cell; null until first computed and again
	 * after clearCache.
	 */
	private int[] coords;

	/**
	 * Each SoftReference field holds one lazily built object; when the collector clears the
	 * referent, the matching getter rebuilds it on its next call.
	 */
	private SoftReference blackCircleRef;

	private SoftReference wallpaperShadowRef;
	private SoftReference dockbarShadowRef;

	private SoftReference folderIconRef;
	private SoftReference folderBackgroundRef;

	private SoftReference dockBitmapRef;

	private SoftReference scratchBitmapRef;
	private SoftReference secondScratchBitmapRef;
	private SoftReference dockBarBitmapRef;

	private SoftReference folderTitleFieldRef;
	private SoftReference textClearButtonRef;
	private SoftReference folderDropBackgroundRef;

	private SoftReference defaultPaintRef;
	private SoftReference dimmedPaintRef;
	private SoftReference labelPaintRef;
	private SoftReference colorFilterRef;

	public LauncherDrawableCache(Activity activity, LayoutConstants layout, FontProvider typefaces, IconFactory iconfactory) {
		// Keeps the application context, so the cached resources hold no reference to the activity
		// itself.
		context = activity.getApplicationContext();
		this.layout = layout;
		fontProvider = typefaces;
		iconFactory = iconfactory;
	}

	/**
	 * Drops only the dock bitmap and the cell table, so the next request rebuilds both from the
	 * current layout; every other cached object is kept.
	 */
	public void clearCache() {
		dockBitmapRef = null;
		coords = null;
	}

	/**
	 * Returns a new paint on each call. Text size takes the smaller of the height-scaled and
	 * density-scaled 13, so it grows past neither, and centre alignment makes the x given to
	 * drawText the middle of the text.
	 */
	public Paint createCountPaint() {
		Paint icntPnt = new Paint();
		icntPnt.setColor(Color.WHITE);
		icntPnt.setTextSize(Math.min(layout.scaleToHeight(13), layout.scaleDensity(13)));
		icntPnt.setTextAlign(Align.CENTER);
		icntPnt.setAntiAlias(true);
		icntPnt.setShadowLayer(1, 0, 2, 0xc0000000); // radius, dx, dy, color
		icntPnt.setTypeface(fontProvider.getTypeface());
		return icntPnt;
	}

	public Paint getLabelPaint() {
		// While the referent is reachable, all callers share this one Paint, so a change one
		// caller makes to it is seen by the others.
		Paint label = this.labelPaintRef == null ? null
				: (Paint) this.labelPaintRef.get();
		if (label == null) {
			label = new Paint();
			label.setColor(Color.WHITE);
			label.setTextSize(layout.scaleToHeight(20));
			label.setTextAlign(Align.LEFT);
			label.setAntiAlias(true);
			label.setShadowLayer(1, 0, 2, 0xc0000000);
			label.setTypeface(fontProvider.getTypeface());
			labelPaintRef = new SoftReference(label);
		}
		return label;
	}

	public Paint getDefaultPaint() {
		Paint defaultPaint = this.defaultPaintRef == null ? null
				: (Paint) this.defaultPaintRef.get();

		if (defaultPaint == null) {
			// Same settings as createCountPaint, but one shared instance instead of a fresh one
			// per call.
			defaultPaint = createCountPaint();
			defaultPaintRef = new SoftReference(defaultPaint);
		}
		return defaultPaint;
	}

	/**
	 * Synchronized, as are getWallpaperShadow and getFolderIcon; the other getters are not.
	 */
	public synchronized Bitmap getBlackCircleBitmap() {
		Bitmap bitmap = this.blackCircleRef == null ? null
				: (Bitmap) this.blackCircleRef.get();
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(this.context.getResources(),
					R.drawable.black_circle_x);
			blackCircleRef = new SoftReference(bitmap);
		}
		return bitmap;
	}

	public Paint getDimmedPaint() {
		Paint dm = this.dimmedPaintRef == null ? null
				: (Paint) this.dimmedPaintRef.get();

		if (dm == null) {
			float scale = 0.75F;
			// The matrix scales red, green and blue by 0.75 and leaves alpha as is, so a white
			// channel of 255 becomes about 191.
			ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(
					new float[] { scale, 0.0F, 0.0F, 0.0F, 0.0F,
							0.0F, scale, 0.0F, 0.0F, 0.0F, 0.0F,
							0.0F, scale, 0.0F, 0.0F, 0.0F, 0.0F,
							0.0F, 1.0F, 0.0F });
			dm = new Paint();
			dm.setColorFilter(cmcf);

			// alpha from 0-255
			int alpha = 224;
			// Together with the filter, drawn pixels are both darkened and drawn at about 88%
			// opacity (224/255).
			dm.setAlpha(alpha);
			dimmedPaintRef = new SoftReference(dm);
		}
		return dm;
	}

	public ColorMatrixColorFilter getColorFilter() {
		ColorMatrixColorFilter cf = this.colorFilterRef == null ? null
				: (ColorMatrixColorFilter) this.colorFilterRef.get();
		if (cf == null) {
			float scale = 0.75F;
			// Builds the same 0.75 darkening matrix as getDimmedPaint, but as a separate instance
			// cached on its own and with no alpha change.
			cf = new ColorMatrixColorFilter(new float[] { scale,
					0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
					scale, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
					scale, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F,
					0.0F });
			colorFilterRef = new SoftReference(cf);
		}
		return cf;
	}

	/**
	 * Builds a new badge bitmap for the count on every call; nothing here is cached.
	 */
	public Bitmap drawBadge(int count) {
		float fontSize = layout.dpToPx(16);

		Bitmap basebadge = IconUtils.loadAppBitmap(R.drawable.badge);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(fontSize);
		paint.setTextAlign(Align.CENTER);
		paint.setColor(Color.WHITE);
		paint.setTypeface(fontProvider.getTypeface());

		DecimalFormat df = new DecimalFormat("#,###"); // thousand separated.
		// Grouping uses the default locale's symbols, so 1234 becomes "1,234" where the separator
		// is a comma.
		String correctedCount = df.format(count);
		Rect textBounds = new Rect();
		paint.getTextBounds(correctedCount, 0, correctedCount.length(), textBounds);

		int textWidth = textBounds.width();
		// Text up to dpToPx(9) wide fits the base image, and only the excess widens the canvas.
		// For example, with text 30 px wide, 9 dp equal to 18 px and a 40 px base, the increase is
		// 12 and the canvas is 52 px wide.
		int xWidthIncrease = Math.max(0, textWidth - layout.dpToPx(9));
		int canvasWidth = basebadge.getWidth() + xWidthIncrease;

		int canvasHeight = basebadge.getHeight();
		Bitmap badge = IconUtils.createBitmap(canvasWidth, canvasHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(badge);

		// Widening is a three-slice stretch: both halves keep their size at the ends, and one
		// pixel column from the middle fills the gap. In the 52 px example the half width is 20,
		// so source 0–20 goes to 0–20, source 20–40 goes to 32–52, and column 20 is stretched
		// across 20–32.
		if (canvasWidth > basebadge.getWidth()) {
			final int BITMAP_HALF_WIDTH = basebadge.getWidth() / 2;

			// Draw the left side.
			canvas.drawBitmap(basebadge, new Rect(0, 0, BITMAP_HALF_WIDTH,
					canvasHeight), new Rect(0, 0, BITMAP_HALF_WIDTH,
					canvasHeight), null);
			// Draw the right side.
			canvas.drawBitmap(basebadge, new Rect(BITMAP_HALF_WIDTH, 0,
					basebadge.getWidth(), canvasHeight), new Rect(canvasWidth
					- BITMAP_HALF_WIDTH, 0, canvasWidth, canvasHeight), null);
			// Repeat the middle pixels.
			canvas.drawBitmap(basebadge, new Rect(BITMAP_HALF_WIDTH, 0,
					BITMAP_HALF_WIDTH + 1, canvasHeight), new Rect(
					BITMAP_HALF_WIDTH, 0, canvasWidth - BITMAP_HALF_WIDTH,
					canvasHeight), null);
		} else {
			canvas.drawBitmap(basebadge, 0, 0, null);
		}

		// The text baseline sits dpToPx(13) above the bottom edge, centred horizontally by the
		// paint's alignment.
		int textBadgeHeight = layout.dpToPx(13);
		canvas.drawText(correctedCount, canvasWidth / 2, canvasHeight
				- textBadgeHeight, paint);

		return badge;
	}

	// Per cell four values: start x, start y, then the cell's own x and y.
	public int[] computeCoords(LayoutConstants constants) {
		// The table is computed once and returned as is on later calls, even when a different
		// constants object is passed, until clearCache nulls it.
		if (this.coords == null) {
			int halfWidth = constants.contentWidth / 2;
			int halfHeight = constants.getBottomY() / 2;

			// A new int array starts at all zeros, so for any grid other than 4x4, 4x5 or 5x4 the
			// returned table holds only zeros.
			this.coords = new int[4 * constants.pageCellCount];
			int cell;
			Point point;

			if ((constants.columnCount == 4)
					&& (constants.rowCount == 4)) {
				cell = 0;

				for (;;) {
					if (cell >= constants.pageCellCount) {
						break;
					}
					int base = cell * 4;
					point = constants.getCellPosition(cell);
					this.coords[(base + 2)] = point.x;
					this.coords[(base + 3)] = point.y;

					// In 4x4, start x is set as follows. Cells 0,12,5,9 sit half the content width
					// to the left and 3,15,6,10 half to the right. Cells 1,13 sit one cell plus
					// gap to the left and 2,14 one cell plus gap to the right. Cells 4,8 sit half
					// width plus gap to the left and 7,11 half width plus gap to the right.
					// Example: contentWidth 320 with cell 0 at x 20 gives a start x of 20 - 160 =
					// -140.
					if ((cell != 0) && (cell != 12)) {
						if ((cell != 5) && (cell != 9)) {
							if ((cell != 1) && (cell != 13)) {
								if ((cell != 2) && (cell != 14)) {
									if ((cell != 6) && (cell != 10)) {
										if ((cell != 3) && (cell != 15)) {
											if ((cell != 4) && (cell != 8)) {
												if ((cell == 7) || (cell == 11)) {
													this.coords[base] = (point.x
															+ halfWidth + constants
																.getCellGapX());
												}
											} else {
												this.coords[base] = (point.x - halfWidth - constants
														.getCellGapX());
											}
										} else {
											this.coords[base] = (point.x + halfWidth);
										}
									} else {
										this.coords[base] = (point.x + halfWidth);
									}
								} else {
									this.coords[base] = (point.x
											+ constants.cellWidth + constants.cellGapX);
								}
							} else {
								this.coords[base] = (point.x
										- constants.cellWidth - constants.cellGapX);
							}
						} else {
							this.coords[base] = (point.x - halfWidth);
						}
					} else {
						this.coords[base] = (point.x - halfWidth);
					}

					// In 4x4, start y is set as follows. Cells 0,3,5,6 move up by half the bottom
					// height and 9,10,12,15 move down by it. Cells 4,7 move up and 8,11 move down
					// by one stride plus the vertical gap. Cells 1,2 start at a fixed y above the
					// top, and 13,14 at a fixed y just below contentHeight.
					if ((cell != 0) && (cell != 3)) {
						if ((cell != 1) && (cell != 2)) {
							if ((cell != 4) && (cell != 7)) {
								if ((cell != 5) && (cell != 6)) {
									if ((cell != 8) && (cell != 11)) {
										if ((cell != 9) && (cell != 10)) {
											if ((cell != 12) && (cell != 15)) {
												if ((cell == 13) || (cell == 14)) {
													this.coords[(base + 1)] = (constants.contentHeight + constants.cellGapY);
												}
											} else {
												this.coords[(base + 1)] = (point.y + halfHeight);
											}
										} else {
											this.coords[(base + 1)] = (point.y + halfHeight);
										}
									} else {
										this.coords[(base + 1)] = (point.y
												+ constants.getCellStride() + constants
												.getCellGapY());
									}
								} else {
									this.coords[(base + 1)] = (point.y - halfHeight);
								}
							} else {
								this.coords[(base + 1)] = (point.y
										- constants.getCellStride() - constants.getCellGapY());
							}
						} else {
							// The same formula serves both top-middle cells and gives a start
							// above the top edge, since halfHeight is smaller than
							// contentHeight.
							this.coords[(base + 1)] = (halfHeight - (constants.contentHeight + constants.cellGapY));
						}
					} else {
						this.coords[(base + 1)] = (point.y - halfHeight);
					}

					cell++;
				}
			}
			else if ((constants.columnCount == 4)
					&& (constants.rowCount == 5)) {
				cell = 0;
				for (;;) {
					if (cell >= constants.pageCellCount) {
						break;
					}
					int base = cell * 4;
					point = constants.getCellPosition(cell);
					this.coords[(base + 2)] = point.x;
					this.coords[(base + 3)] = point.y;

					// In 4x5, start x is set as follows. Cells 0,16 move left and 3,19 move right
					// by half width. Cells 4,12 move left and 7,15 move right by half width plus
					// gap. Cells 5,13 move left and 6,14 move right by a cell plus gap. Cells 1,17
					// move left and 2,18 move right by the gap alone. The middle row 8–11 is
					// placed at twice its distance from the centre, measured from the left edge
					// for 8,9 and beyond the right edge for 10,11. Example: cell 8 at x 20 with
					// halfWidth 160 gives -2 * (160 - 20) = -280.
					if ((cell != 0) && (cell != 16)) {
						if ((cell != 5) && (cell != 13)) {
							if ((cell != 1) && (cell != 17)) {
								if ((cell != 2) && (cell != 18)) {
									if ((cell != 6) && (cell != 14)) {
										if ((cell != 3) && (cell != 19)) {
											if ((cell != 4) && (cell != 12)) {
												if ((cell != 7) && (cell != 15)) {
													if ((cell != 8) && (cell != 9)) {
														if ((cell == 10)
																|| (cell == 11)) {
															this.coords[base] = (constants.contentWidth + 2 * (point.x - halfWidth));
														}
													} else {
														this.coords[base] = (-2 * (halfWidth - point.x));
													}
												} else {
													this.coords[base] = (point.x
															+ halfWidth + constants.getCellGapX());
												}
											} else {
												this.coords[base] = (point.x
														- halfWidth - constants.getCellGapX());
											}
										} else {
											this.coords[base] = (point.x + halfWidth);
										}
									} else {
										this.coords[base] = (point.x
												+ constants.cellWidth + constants.cellGapX);
									}
								} else {
									this.coords[base] = (point.x + constants.cellGapX);
								}
							} else {
								this.coords[base] = (point.x - constants.cellGapX);
							}
						} else {
							this.coords[base] = (point.x
									- constants.cellWidth - constants.cellGapX);
						}
					} else {
						this.coords[base] = (point.x - halfWidth);
					}

					// In 4x5, start y is set as follows. Cells 0,3 move up and 16,19 move down by
					// half height. Cells 4,7 move up and 12,15 move down by stride plus gap. Cells
					// 5,6 move up and 13,14 move down by 2.2 times stride plus gap, rounded. The
					// middle row 8–11 moves down one stride. Cells 1,2 start above the top and
					// 17,18 below contentHeight. Example: stride 80 and gap 10 give round(2.2 *
					// 90) = 198 px.
					if ((cell != 0) && (cell != 3)) {
						if ((cell != 1) && (cell != 2)) {
							if ((cell != 4) && (cell != 7)) {
								if ((cell != 5) && (cell != 6)) {
									if ((cell != 12) && (cell != 15)) {
										if ((cell != 13) && (cell != 14)) {
											if ((cell != 16) && (cell != 19)) {
												if ((cell != 17) && (cell != 18)) {
													if ((cell >= 8) && (cell <= 11)) {
														this.coords[(base + 1)] = (point.y
																+ constants.getCellStride());
													}
												} else {
													this.coords[(base + 1)] = (constants.contentHeight + constants.cellGapY);
												}
											} else {
												this.coords[(base + 1)] = (point.y + halfHeight);
											}
										} else {
											this.coords[(base + 1)] = (point.y + Math.round(2.2F * (constants.cellStride + constants.cellGapY)));
										}
									} else {
										this.coords[(base + 1)] = (point.y
												+ constants.getCellStride() + constants.getCellGapY());
									}
								} else {
									this.coords[(base + 1)] = (point.y - Math.round(2.2F * (constants.cellStride + constants.cellGapY)));
								}
							} else {
								this.coords[(base + 1)] = (point.y
										- constants.getCellStride() - constants.getCellGapY());
							}
						} else {
							this.coords[(base + 1)] = (halfHeight - (constants.contentHeight + constants.cellGapY));
						}
					} else {
						this.coords[(base + 1)] = (point.y - halfHeight);
					}

					cell++;
				}
			} else if ((constants.columnCount == 5)
					&& (constants.rowCount == 4)) {
				cell = 0;
				for (;;) {
					if (cell >= constants.pageCellCount) {
						break;
					}
					int base = cell * 4;
					point = constants.getCellPosition(cell);
					this.coords[(base + 2)] = point.x;
					this.coords[(base + 3)] = point.y;

					// In 5x4, start x is set as follows. Cells 0,15,6,11 move left and 4,19,8,13
					// move right by half width. Cells 1,16 move left and 3,18 move right by a cell
					// plus gap. Cells 5,10 move left and 9,14 move right by half width plus gap.
					// The centre column 2,7,12,17 keeps its own x.
					if ((cell != 0) && (cell != 15)) {
						if ((cell != 6) && (cell != 11)) {
							if ((cell != 1) && (cell != 16)) {
								if ((cell != 3) && (cell != 18)) {
									if ((cell != 8) && (cell != 13)) {
										if ((cell != 4) && (cell != 19)) {
											if ((cell != 5) && (cell != 10)) {
												if ((cell != 9) && (cell != 14)) {
													if ((cell == 2) || (cell == 7)
															|| (cell == 12)
															|| (cell == 17)) {
														this.coords[base] = (point.x);
													}
												} else {
													this.coords[base] = (point.x
															+ halfWidth + constants.getCellGapX());
												}
											} else {
												this.coords[base] = (point.x
														- halfWidth - constants.getCellGapX());
											}
										} else {
											this.coords[base] = (point.x + halfWidth);
										}
									} else {
										this.coords[base] = (point.x + halfWidth);
									}
								} else {
									this.coords[base] = (point.x
											+ constants.cellWidth + constants.cellGapX);
								}
							} else {
								this.coords[base] = (point.x
										- constants.cellWidth - constants.cellGapX);
							}
						} else {
							this.coords[base] = (point.x - halfWidth);
						}
					} else {
						this.coords[base] = (point.x - halfWidth);
					}

					// In 5x4, start y is set as follows. Cells 0,4,6,8 move up and 11,13,15,19
					// move down by half height. Cells 5,9 move up and 10,14 move down by stride
					// plus gap. Cells 1,3 start above the top and 16,18 below contentHeight. The
					// centre column is placed at twice its distance from the vertical centre,
					// measured from the top for 2,7 and beyond contentHeight for 12,17.
					if ((cell != 0) && (cell != 4)) {
						if ((cell != 1) && (cell != 3)) {
							if ((cell != 5) && (cell != 9)) {
								if ((cell != 6) && (cell != 8)) {
									if ((cell != 10) && (cell != 14)) {
										if ((cell != 11) && (cell != 13)) {
											if ((cell != 15) && (cell != 19)) {
												if ((cell != 16) && (cell != 18)) {
													if ((cell != 2) && (cell != 7)) {
														if ((cell == 12)
																|| (cell == 17)) {
															this.coords[(base + 1)] = (constants.contentHeight + 2 * (point.y - halfHeight));
														}
													} else {
														this.coords[(base + 1)] = (-2 * (halfHeight - point.y));
													}
												} else {
													this.coords[(base + 1)] = (constants.contentHeight + constants.cellGapY);
												}
											} else {
												this.coords[(base + 1)] = (point.y + halfHeight);
											}
										} else {
											this.coords[(base + 1)] = (point.y + halfHeight);
										}
									} else {
										this.coords[(base + 1)] = (point.y
												+ constants.getCellStride() + constants
												.getCellGapY());
									}
								} else {
									this.coords[(base + 1)] = (point.y - halfHeight);
								}
							} else {
								this.coords[(base + 1)] = (point.y
										- constants.getCellStride() - constants.getCellGapY());
							}
						} else {
							this.coords[(base + 1)] = (halfHeight - (constants.contentHeight + constants.cellGapY));
						}
					} else {
						this.coords[(base + 1)] = (point.y - halfHeight);
					}

					cell++;
				}
			}
		}
		return this.coords;
	}

	public synchronized Bitmap getWallpaperShadow() {
		Object bitmap;
		if (this.wallpaperShadowRef == null) {
			bitmap = null;
		} else {
			bitmap = (Bitmap) this.wallpaperShadowRef.get();
		}

		// The size depends on Application.largeIcons at load time (93 or 78 before scaling), so a
		// later change to that flag only takes effect once the reference is cleared. Scaling is
		// skipped when the decoded image already has the target size.
		if (bitmap == null) {
			bitmap = IconUtils.decodeRawResource(R.drawable.wallpaper_icon_shadow_hq,
					Bitmap.Config.ARGB_8888);

			int w = this.layout.scaleWidth(Application.largeIcons ? 93 : 78);
			int h = this.layout.scaleHeight(Application.largeIcons ? 93 : 78);
			if ((((Bitmap) bitmap).getWidth() != w) || (((Bitmap) bitmap).getHeight() != h))
				bitmap = IconUtils.scaleBitmap((Bitmap) bitmap, w, h, true);

			this.wallpaperShadowRef = new SoftReference(bitmap);
		}

		return (Bitmap) bitmap;
	}

	public Bitmap getDockbarShadow() {
		Object bitmap;
		if (this.dockbarShadowRef == null) {
			bitmap = null;
		} else {
			bitmap = (Bitmap) this.dockbarShadowRef.get();
		}

		if (bitmap == null) {
			// Scaled to the icon size chosen by iconFactory, the same way getFolderIcon scales the
			// folder image.
			bitmap = this.iconFactory
					.scaleToIconSize(IconUtils.loadBitmap(
									this.context, R.drawable.dockbar_icon_shadow));
			this.dockbarShadowRef = new SoftReference(bitmap);
		}
		return (Bitmap) bitmap;
	}

	public synchronized Bitmap getFolderIcon() {
		Bitmap bitmap;
		if (this.folderIconRef == null) {
			bitmap = null;
		} else {
			bitmap = (Bitmap) this.folderIconRef.get();
		}

		if (bitmap == null) {
			bitmap = this.iconFactory
					.scaleToIconSize((IconUtils.loadBitmap(context,
									R.drawable.folder)));
			this.folderIconRef = new SoftReference(bitmap);
		}
		return bitmap;
	}

	public Bitmap getFolderBackground() {
		Bitmap bitmap;
		if (this.folderBackgroundRef == null) {
			bitmap = null;
		} else {
			bitmap = (Bitmap) this.folderBackgroundRef.get();
		}

		if (bitmap == null) {
			// Decoded as RGB_565, which has no alpha channel and uses half the memory of
			// ARGB_8888.
			bitmap = IconUtils.decodeAppResource(R.drawable.folder_background,
					Bitmap.Config.RGB_565);
			this.folderBackgroundRef = new SoftReference(bitmap);
		}
		return bitmap;
	}

	/**
	 * Returns null for a non-positive size. A request for the same size gets the same bitmap back,
	 * still holding what was last drawn into it. A different size recycles the old bitmap, so any
	 * bitmap a caller kept from an earlier call becomes unusable.
	 */
	public Bitmap getScratchBitmap(int w, int h) {
		if ((w <= 0) || (h <= 0)) {
			return null;
		}
		Bitmap bm = this.scratchBitmapRef == null ? null
				: (Bitmap) this.scratchBitmapRef.get();

		if ((bm == null) || (bm.getWidth() != w)
				|| (bm.getHeight() != h)) {
			if (bm != null) {
				bm.recycle();
			}
			bm = IconUtils.createBitmap(w, h,
					Bitmap.Config.ARGB_8888);
			this.scratchBitmapRef = new SoftReference(bm);
		}
		return bm;
	}

	/**
	 * A separate buffer from getScratchBitmap, so two can be in use at once; it follows the same
	 * size and recycle rules.
	 */
	public Bitmap getSecondScratchBitmap(int w, int h) {
		if ((w <= 0) || (h <= 0)) {
			return null;
		}
		Bitmap bm = this.secondScratchBitmapRef == null ? null
				: (Bitmap) this.secondScratchBitmapRef.get();

		if ((bm == null) || (bm.getWidth() != w)
				|| (bm.getHeight() != h)) {
			if (bm != null) {
				bm.recycle();
			}
			bm = IconUtils.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			this.secondScratchBitmapRef = new SoftReference(bm);
		}
		return bm;
	}

	public Bitmap getDockBarBitmap(DockBar dockbar) {
		Object result;
		// An empty dock yields null, so callers must handle that case.
		if (dockbar.getCount() == 0) {
			result = null;
		} else {
			int vw = dockbar.getVitalWidth();

			Object bitmap;
			if (this.dockBarBitmapRef == null) {
				bitmap = null;
			} else {
				bitmap = (Bitmap) this.dockBarBitmapRef.get();
			}

			// Reuse is decided by width alone; the height stays whatever pageBottomPad was when
			// the bitmap was created.
			if ((bitmap == null) || (((Bitmap) bitmap).getWidth() != vw)) {
				if (bitmap != null) {
					((Bitmap) bitmap).recycle();
				}
				bitmap = IconUtils.createBitmap(vw,
						this.layout.pageBottomPad, Bitmap.Config.ARGB_8888);

				this.dockBarBitmapRef = new SoftReference(bitmap);
			}
			result = bitmap;
		}
		return (Bitmap) result;
	}

	public Bitmap getDockBitmap() {
		Object bitmap;
		if (this.dockBitmapRef == null) {
			bitmap = null;
		} else {
					bitmap = (Bitmap) this.dockBitmapRef.get();
		}

		if (bitmap == null) {
			// Tablet art is picked by the orientation at load time and kept until clearCache runs
			// or the referent is collected.
			if (layout.isTablet) {
				bitmap = this.layout.isPortrait ? IconUtils.loadAppBitmap(R.drawable.dock_tablet_portrait)
						: IconUtils.loadAppBitmap(R.drawable.dock_tablet_landscape);

				// A narrower image is stretched horizontally with its height kept, while a wider
				// one goes through scaleToWidth.
				if (((Bitmap) bitmap).getWidth() < this.layout.contentWidth) {
					bitmap = IconUtils.scaleBitmap(
							(Bitmap) bitmap,
							this.layout.contentWidth, ((Bitmap) bitmap)
									.getHeight(), true);
				} else if (((Bitmap) bitmap).getWidth() > this.layout.contentWidth) {
					bitmap = IconUtils.scaleToWidth((Bitmap) bitmap,
							this.layout.contentWidth);
				}
			} else {
				bitmap = IconUtils.loadBitmap(this.context,
						R.drawable.dock);
				// On phones, any width mismatch is stretched or squeezed to contentWidth while the
				// image height is kept.
				if (((Bitmap) bitmap).getWidth() != this.layout.contentWidth) {
					bitmap = IconUtils.scaleBitmap(
							(Bitmap) bitmap,
							this.layout.contentWidth, ((Bitmap) bitmap)
									.getHeight(), true);
				}
			}

			this.dockBitmapRef = new SoftReference(bitmap);
		}
		return (Bitmap) bitmap;
	}

	public Bitmap getFolderTitleField() {
		Object bitmap;
		if (this.folderTitleFieldRef == null) {
			bitmap = null;
		} else {
			bitmap = (Bitmap) this.folderTitleFieldRef.get();
		}

		if (bitmap == null) {
			bitmap = IconUtils.loadAppBitmap(R.drawable.folder_title_edit_field);
			this.folderTitleFieldRef = new SoftReference(bitmap);
		}
		return (Bitmap) bitmap;
	}

	public Bitmap getTextClearButton() {
		Object bitmap;
		if (this.textClearButtonRef == null) {
			bitmap = null;
		} else {
			bitmap = (Bitmap) this.textClearButtonRef.get();
		}

		if (bitmap == null) {
			bitmap = IconUtils.loadAppBitmap(R.drawable.text_field_clear_button);
			this.textClearButtonRef = new SoftReference(bitmap);
		}

		return (Bitmap) bitmap;
	}

	public Bitmap getFolderDropBackground() {
		Object bitmap;
		if (this.folderDropBackgroundRef == null) {
			bitmap = null;
		} else {
			bitmap = (Bitmap) this.folderDropBackgroundRef.get();
		}

		if (bitmap == null) {
			bitmap = IconUtils.loadAppBitmap(R.drawable.folder_drop_bg);
			this.folderDropBackgroundRef = new SoftReference(bitmap);
		}

		return (Bitmap) bitmap;
	}

	/**
	 * Reuses one mutable Point per slot, so callers asking for the same index share one object and
	 * overwrite each other's values. Because points has length one, any index other than 0 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Point getPoint(int index) {
		Point point = this.points[index];
		if (point == null) {
			point = new Point();
			this.points[index] = point;
		}
		return point;
	}
}
