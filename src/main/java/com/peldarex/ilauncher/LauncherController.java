/*
 * Coordinates icon drags on the launcher pages and the item actions of the home screen. onDragOver
 * turns each drag position into at most one delayed task through schedule: moving the page's empty
 * gap (id 0), scrolling a page (ids 1 and 2) or hovering over an icon toward a folder (id 3).
 * CreateTaskRunner runs these tasks. onDrop then cancels any pending task and places the item,
 * using the state those tasks left in hoverTarget and in the gap. The rest opens and closes
 * folders, snapshots the dock, and shows the hide, remove, rename and icon dialogs.
 */
package com.peldarex.ilauncher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import iOS.activity.IosDialog;
import iOS.activity.ListDialog;
import iOS.widget.EditTextFactory;

import java.util.LinkedHashMap;

public class LauncherController {
	/**
	 * Arguments of the pending task; schedule compares them with a new request, and
	 * CreateTaskRunner reads and then clears them.
	 */
	Object[] args;
	/**
	 * Id of the last scheduled task, -1 until the first one. It is kept after the task is
	 * cancelled or has run, so only task tells whether one is pending.
	 */
	int taskId;
	/**
	 * Pending delayed task, or null when none waits.
	 */
	DelayedTask task;
	/**
	 * Item whose icon a hover task has enlarged; onDrop drops into it and cancelDrag shrinks it
	 * back.
	 */
	ItemInfo hoverTarget;
	/**
	 * While true, schedule refuses new tasks and cancelDrag does nothing; it is set during the
	 * shrink-back that ends a hover.
	 */
	boolean frozen;
	public boolean searchPageEnabled;
	final LauncherActivity launcher;
	PendingScrollRunnable dragScheduler;
	/**
	 * A single runner serves all tasks; it reads taskId and args when it fires.
	 */
	private Runnable taskRunner;

	public LauncherController(LauncherActivity launcher) {
		this.launcher = launcher;
		this.dragScheduler = new PendingScrollRunnable(this);
		this.taskId = -1;
		this.hoverTarget = null;
		this.frozen = false;
		this.searchPageEnabled = true;
		this.taskRunner = new CreateTaskRunner(this);
	}

	/**
	 * Places the released drag item on the page at the touch point. When the touch misses every
	 * cell, the item is appended after the last icon. Otherwise it goes into the target cell after
	 * the icons there are shifted aside.
	 */
	private void dropOnPage(ItemPage page) {
		Point touchPoint = this.launcher.drawableCache.getPoint(0);
		this.launcher.dragController.getDragPosition(touchPoint);

		final int dropPosition = page.getDropPosition(touchPoint.x, touchPoint.y);
		if (dropPosition < 0) {
			// If the page has room, the item goes to the end. Otherwise dropDraggedItem places it.
			if (page.getCount() < LayoutConstants.pageCellCount) {
				this.launcher.controller.removeGap(page, true);
				Point position = page.indexToPoint(page.getCount());
				this.launcher.dragController.animateBack(
						position.x,
						position.y,
						new AppendItemCallback(this, page));
			} else {
				this.dropDraggedItem(false);
			}
		} else {
			// The low 16 bits of the drop position hold the cell index and the high bits hold the
			// touch mode. An edge touch (modes 0 and 3) drops into the gap onDragOver opened.
			int targetIndex = dropPosition & 0xFFFF;
			final int touchMode = dropPosition >>> 16;
			final int gap = page.indexOfGap();
			if ((touchMode == 0 || touchMode == 3) && gap >= 0) {
				targetIndex = gap;
			}
			if (targetIndex < page.getCount()) {
				final ItemInfo targetItem = page.getIconAt(targetIndex);
				if (targetItem != null) {
					// If the target cell holds an icon, the gap (or the end of the page when there
					// is none) is moved to the target so the cell is free; e.g. gap 7 and target 3
					// gives shiftIcons(7, 3).
					int freeSlot = page.indexOfGap();
					if (freeSlot < 0) {
						freeSlot = page.getCount();
					}
					page.shiftIcons(freeSlot, targetIndex);
				}
				final Point targetPoint = page.indexToPoint(targetIndex);
				this.launcher.dragController.animateBack(
						targetPoint.x,
						targetPoint.y,
						new AddItemAtPositionCallback(this, page, targetIndex));
				// Any page holding more than pageCellCount items then pushes its last item onto
				// the next page.
				this.shiftItemsForward();
			}
		}
	}

	/**
	 * Finishes a drag on the current page. Any pending task is cancelled first, so a hover or gap
	 * move cannot fire during the drop. With a hover target, the item goes into the enlarged
	 * folder or into a new folder built from the hovered icon. If the hovered icon has not
	 * finished growing, the item lands on the page as an ordinary drop.
	 */
	public void onDrop(float x, float y) {
		this.cancelPendingTask();
		int targetColumnCount = this.launcher.getCurrentPageIndex();
		final ItemPage targetColumnPage = this.launcher.getPage(targetColumnCount);
		if (this.hoverTarget != null) {
			if (this.hoverTarget instanceof FolderInfo) {
				final FolderInfo folderInfo = (FolderInfo) this.hoverTarget;
				if (folderInfo.extra != null && (folderInfo.extra instanceof ScaleRenderer)) {
					// The target point is the folder's cell plus the grid position of its next
					// free slot (index getItemCount), raised by the folder's scroll height, which
					// is also passed to startShrinkBack.
					final ScaleRenderer extra2 = (ScaleRenderer) folderInfo.extra;					int targetIndex = targetColumnPage.indexOfIcon(hoverTarget);
					if (targetIndex >= 0) {
						Point p1 = this.launcher.settings
								.getCellPosition(targetIndex);
						final Point p2 = FolderInfo.cellPosition(
								this.launcher.settings, folderInfo
										.getItemCount());
						final int pixelHeight = folderInfo.getMaxScroll(
								this.launcher.settings, 1);
						extra2.startShrinkBack(pixelHeight, true, null);
						this.launcher.dragController.animateTo(
								p1.x + p2.x, p1.y + p2.y - pixelHeight,
								new PlaceItemCallback(this, folderInfo,
										targetColumnPage));
					}
				}
			} else {
				ItemInfo item = this.hoverTarget;
				if (item.extra != null && (item.extra instanceof ScaleRenderer)) {
					final ScaleRenderer extra2 = (ScaleRenderer) item.extra;
					if (extra2.isDone()) {
						int targetIndex = targetColumnPage.indexOfIcon(hoverTarget);
						if (targetIndex >= 0) {
							// The new folder holds the hovered item. The dragged item is animated
							// to the position of slot 1 within that cell, and MoveItemCallback
							// receives the page, cell index, folder and renderer.
							final FolderInfo insertFolder = this.launcher.database
									.insertFolder(this.launcher
											.getString(R.string.folder));
							insertFolder.selected = true;
							insertFolder.addItem(item);
							insertFolder.extra = new ShakingIcon(
									this.launcher.settings, insertFolder);

							final Point cellPosition = this.launcher.settings
									.getCellPosition(targetIndex);
							final Point cellPosition2 = FolderInfo
									.cellPosition(this.launcher.settings, 1);
							extra2.startShrinkBack(0, false, null);
							this.launcher.dragController.animateTo(
									cellPosition.x + cellPosition2.x,
									cellPosition.y + cellPosition2.y,
									new MoveItemCallback(this,
											targetColumnPage, targetIndex,
											insertFolder, extra2));
						}
					} else {
						// The icon is still growing, so the hover is dropped (cancelDrag shrinks
						// it and clears hoverTarget) and the item lands as if no icon were
						// hovered.
						this.cancelPendingTask();
						this.cancelDrag();
						this.dropOnPage(targetColumnPage);
					}
				} else {
					// CreateFolderTask has already put the hovered item into a folder: the
					// dragged item joins it there.
					final FolderInfo folder = (FolderInfo) targetColumnPage.findIcon(item);
					final Point folderPoint = targetColumnPage.indexToPoint(targetColumnPage.indexOfIcon(folder));
					this.launcher.dragController.animateBack(folderPoint.x, folderPoint.y,
							new PlaceItemCallback(this, folder, targetColumnPage));
				}
			}
			// Cleared on every path, including when the target icon is no longer on the page.
			this.hoverTarget = null;
		} else {
			this.dropOnPage(targetColumnPage);
		}
	}

	/**
	 * Starts task taskId after delay ms with args, replacing any other pending task. It returns
	 * false without changes when frozen, or when the same id with equal args is already pending,
	 * so repeated drag events over one cell do not restart its timer; e.g. calling schedule(3,
	 * 200, item) twice keeps the first timer. Replacing a pending task also cancels the current
	 * hover.
	 */
	boolean schedule(int taskId, int delay, Object... args) {
		boolean scheduled = true;
		if (this.frozen) {
			scheduled = false;
		} else {
			boolean equals = true;
			if (this.task != null) {
				if (this.taskId == taskId) {
					int length;
					// Stored null args count as an empty list, so a pending task without arguments
					// matches a new call without any.
					if (this.args == null) {
						length = 0;
					} else {
						length = this.args.length;
					}
					if (length != args.length) {
						equals = false;
					} else {
						for (int j = 0; j < length; j++) {
							// Elements are compared with equals, and two nulls match.
							if (this.args[j] == null && args[j] != null) {
								equals = false;
								break;
							}
							if (this.args[j] != null
									&& !this.args[j].equals(args[j])) {
								equals = false;
								break;
							}
						}
					}
					if (equals) {
						return false;
					}
				}
				cancelDrag();
				this.task.cancel();
			}
			this.task = new DelayedTask(this.launcher.handler, delay,
					this.taskRunner);
			this.taskId = taskId;
			this.args = args;
		}
		return scheduled;
	}

	/**
	 * Ends a hover: an enlarged hover target shrinks back (offset -1), hoverTarget is cleared and
	 * the drag controller is unfrozen. The whole step is skipped while frozen, so a shrink-back
	 * already started by task 3 is left alone.
	 */
	public void cancelDrag() {
		if (!this.frozen) {
			if (this.hoverTarget != null) {
				if (this.hoverTarget != null
						&& this.hoverTarget.extra != null
						&& (this.hoverTarget.extra instanceof ScaleRenderer)) {
					((ScaleRenderer) this.hoverTarget.extra).startShrinkBack(-1,
							true, null);
				}
				this.hoverTarget = null;
			}
			this.launcher.dragController.unfreeze();
		}
	}

	/**
	 * Only task and args are cleared; taskId keeps its value.
	 */
	public void cancelPendingTask() {
		if (this.task != null) {
			this.task.cancel();
			this.task = null;
			this.args = null;
		}
	}

	/**
	 * Cancels the pending task only when it has this id, so e.g. cancelling scroll task 1 leaves a
	 * pending gap move intact.
	 */
	private void cancelTaskFor(int id) {
		if (this.task != null && this.taskId == id) {
			this.task.cancel();
			this.task = null;
			this.args = null;
		}
	}

	/**
	 * Called for each drag movement. It moves the drag image and then, only when no scroll runs
	 * and the view sits exactly on a page, uses the cell under the touch to choose which task to
	 * schedule and whether to start edge scrolling.
	 */
	public void onDragOver(float x, float y) {
		int dragX = (int) x;
		int dragY = (int) y;
		int dragPosition = -1;

		this.launcher.dragController.setPosition(dragX, dragY);
		final int scrollOffset = this.launcher.scrollContainer.getScrollX();
		if (!this.launcher.isScrolling()
				&& scrollOffset % this.launcher.pageWidth == 0) {
			boolean pendingCancel;
			boolean shouldCancelDrag;
			int targetColumnCount = this.launcher.getCurrentPageIndex();
			final ItemPage targetPage = (ItemPage) this.launcher.pagesLayout
					.getChildAt(targetColumnCount);
			// An empty page offers no cell to act on, so only the edge-scroll check runs.
			if (targetPage.getCount() <= 0) {
				shouldCancelDrag = true;
				pendingCancel = true;
			} else {
				final Point touchPoint = this.launcher.drawableCache.getPoint(0);
				this.launcher.dragController.getDragPosition(touchPoint);
				final int dropPosition = targetPage.getDropPosition(touchPoint.x,
						touchPoint.y);

				int currentDragPosition = targetPage.indexOfGap();
				int targetIndex;
				int touchMode;
				// A touch outside all cells is treated as a mode 3 touch on the last cell. A gap
				// is added at the end first if the page had none.
				if (dropPosition < 0) {
					targetIndex = targetPage.getCount() - 1;
					if (currentDragPosition < 0) {
						targetPage.addIcon(null);
						currentDragPosition = targetPage.getCount() - 1;
					}
					touchMode = 3;
					pendingCancel = true;
				} else {
					targetIndex = dropPosition & 0xffff;
					// When the gap already sits in the target cell there is nothing to move, so
					// edge scrolling may be considered.
					pendingCancel = currentDragPosition == targetIndex;
					touchMode = dropPosition >>> 16;
				}

				// Touch modes 0 and 3 move the gap; a gap is appended first if the page has none.
				if (touchMode == 0 || touchMode == 3) {
					if (currentDragPosition < 0) {
						targetPage.addIcon(null);
						currentDragPosition = targetPage.getCount() - 1;
					}
					// In mode 0, with the gap lying before the target, the gap moves to the cell
					// before the target. In mode 3, with the gap lying after it, the gap moves to
					// the cell after. In both cases it stays put when that cell would be in
					// another row; e.g. gap 2, target 5, mode 0, cell 5 not in the first column
					// gives dragPosition 4, so task 0 runs shiftIcons(2, 4) after 200 ms.
					final int dragColumn = targetIndex % LayoutConstants.columnCount;
					if (touchMode == 0 && currentDragPosition < targetIndex) {
						if (dragColumn > 0) {
							dragPosition = targetIndex - 1;
						}
					} else if (touchMode == 3 && currentDragPosition > targetIndex){
						if (dragColumn < LayoutConstants.columnCount - 1) {
							dragPosition = targetIndex + 1;
						}
					} else {
						dragPosition = targetIndex;
					}

					if (dragPosition >= 0 && currentDragPosition != dragPosition) {
						this.schedule(
								0,
								200,
								targetPage,
								Integer.valueOf(currentDragPosition),
								Integer.valueOf(dragPosition));
					} else {
						// With no move needed, only a pending folder hover is cancelled, and a
						// scheduled gap move stays.
						this.cancelTaskFor(3);
						pendingCancel = true;
					}
					shouldCancelDrag = true;
				} else if (touchMode == 1) {
					// Widget drags start no hover tasks.
					if (this.launcher.dragController
							.isWidgetItem()) {
						this.cancelPendingTask();
						shouldCancelDrag = true;
					} else {
						final ItemInfo targetItem = targetPage.getIconAt(targetIndex);
						// A hover starts only over an icon that has a renderer and, for a folder,
						// has room below FolderInfo.maxItems. The wait is 1000 ms when the icon is
						// already a ScaleRenderer, otherwise 200 ms.
						if (targetItem != null
								&& (!(targetItem instanceof FolderInfo) || ((FolderInfo) targetItem)
										.getItemCount() < FolderInfo.maxItems)
								&& targetItem.extra != null) {
							int delay;
							if (targetItem.extra instanceof ScaleRenderer) {
								delay = 1000;
							} else {
								delay = 200;
							}
							schedule(3, delay, targetItem);
							// shouldCancelDrag stays false so the hover in progress is not undone.
							shouldCancelDrag = false;
						} else {
							this.cancelPendingTask();
							shouldCancelDrag = true;
						}
					}
				} else if (touchMode == 2) {
					cancelPendingTask();
					shouldCancelDrag = true;
				} else {
					shouldCancelDrag = true;
				}
			}
			// The drag x from getCenterX decides edge scrolling. Below 0 asks for task 1, and x
			// plus one cell width past the page width asks for task 2, each after 500 ms; inside
			// the page both are cancelled. With pageWidth 480 and five children, task 1 needs
			// scrollX above 480 and task 2 needs scrollX below 1440.
			if (pendingCancel) {
				int dragOffset = this.launcher.dragController.getCenterX();
				int iconRight = dragOffset + this.launcher.settings.getCellWidth();
				boolean dragOverLeft = (dragOffset < 0);
				if (!dragOverLeft && iconRight <= this.launcher.pageWidth) {
					this.cancelTaskFor(1);
					this.cancelTaskFor(2);
				} else if ((dragOverLeft && scrollOffset > this.launcher.pageWidth)
						|| (iconRight > this.launcher.pageWidth && scrollOffset < (this.launcher.pagesLayout
						.getChildCount() - 2)
						* this.launcher.pageWidth)) {
					int taskId = dragOverLeft ? 1 : 2;
					schedule(taskId, 500, new Object[0]);
				}
			} else {
				// Otherwise any pending page scroll is cancelled.
				this.cancelTaskFor(1);
				this.cancelTaskFor(2);
			}

			if (shouldCancelDrag) {
				this.cancelDrag();
			}
		}
	}

	public void removeGapOnCurrentPage(boolean animate) {
		this.removeGap(this.launcher.getCurrentItemPage(), animate);
	}

	/**
	 * Removes the empty placeholder. When animate is true, it is moved to the end before removal so
	 * the icons after it slide back.
	 */
	public void removeGap(ItemPage page, boolean animate) {
		final int indexNull = page.indexOfGap();
		if (indexNull >= 0) {
			if (animate) {
				// e.g. a gap at index 2 on a page of 6 moves to index 5 and is removed there.
				page.shiftIcons(indexNull, page.getCount() - 1);
				page.removeIconAt(page.getCount() - 1);
			} else {
				page.removeIconAt(indexNull);
			}
		}
	}

	public void deleteFolder(FolderInfo item) {
		launcher.database.deleteFolder(item);
	}

	/**
	 * The child at getChildCount() - 2 is treated as the last item page. When it holds any icon, a
	 * new page is added and the page indicator is updated.
	 */
	final void ensureEmptyLastPage() {
		final ItemPage page = launcher.getPage(launcher.pagesLayout.getChildCount() - 2);
		if (page.getCount() > 0){
			final ItemPage itemPage = launcher.addNewPage();
			itemPage.rebuildFolder();
			launcher.updatePageIndicator();
		}
	}

	/**
	 * Cascades overflow from the current page onward. A page holding more than pageCellCount items
	 * loses its last item, which is inserted at index 0 of the next page, whose count is then
	 * checked in turn. The cascade stops at the first page within capacity, and the last child is
	 * never visited.
	 */
	private void shiftItemsForward() {
		ItemInfo shiftingItem = null;
		for (int i = launcher.getCurrentPageIndex(); i < launcher.pagesLayout.getChildCount() - 1; i++) {
			final ItemPage page = launcher.getPage(i);
			if (shiftingItem != null) {
				page.insertIconAt(0, shiftingItem);
			}
			if (page.getCount() > LayoutConstants.pageCellCount) {
				shiftingItem = page.removeIconAt(page.getCount() - 1);
			} else {
				break;
			}
		}
	}

	public void dropDraggedItem(boolean animate) {
		this.dropDraggedItem(animate, null);
	}

	/**
	 * Puts the released drag item on the current page: into the gap, or into a new gap at the end
	 * if the page has room. An animated drop posts a DropAtPointRunnable toward the cell.
	 * Otherwise the item goes to InsertItemCallback at once, which also receives callback.
	 */
	public void dropDraggedItem(boolean animate, Runnable callback) {
		if (!launcher.isScrolling()) {
			final ItemPage page = launcher.getCurrentItemPage();
			int dropIndex = page.indexOfGap();
			if (dropIndex < 0 && page.getCount() < LayoutConstants.pageCellCount) {
				dropIndex = page.getCount();
				page.addIcon(null);
			}
			if (dropIndex >= 0) {
				final InsertItemCallback action = new InsertItemCallback(this, page, callback);
				if (animate) {
					final Point point = page.indexToPoint(dropIndex);
					launcher.handler.post(new DropAtPointRunnable(this, point, action));
					return;
				}
				action.onItemReady(launcher.dragController.releaseItem());
				return;
			}
		}
		// While scrolling, or on a full page without a gap, the item goes to addItemToPages and
		// callback runs here.
		final ItemInfo item = launcher.dragController.releaseItem();
		launcher.addItemToPages(item);
		if (callback != null) {
			callback.run();
		}
	}

	/**
	 * Asks before hiding: yes runs HideItemClickListener for the item, no just closes the dialog.
	 */
	public void confirmHide(ItemInfo item) {
		launcher.collectGarbage();
		final IosDialog dialog = new IosDialog(launcher);
		dialog.setTitle(item.getLabel());
		dialog.setMessage(R.string.message_want_to_hide);
		dialog.setOkButton(android.R.string.yes, new HideItemClickListener(this, item));
		dialog.setCancelButton(android.R.string.no, null);
		dialog.show();
	}

	/**
	 * Removes the item from the dock, or else from the first item page (index 1 to count - 2) that
	 * holds it. It then detaches the item's draw state, frees its bitmaps and stores location -1
	 * for it.
	 */
	public void hideItem(ItemInfo item) {
		if (!launcher.dockBar.removeIcon(item)) {
			for (int i = 1; i < launcher.pagesLayout.getChildCount() - 1 && !launcher.getPage(i).removeIcon(item); i++){}
		}
		launcher.drawParams.detachFrom(item);
		item.clearBitmaps();
		launcher.database.updateLocation(item, -1);
	}

	/**
	 * Asks the system to uninstall the item's package through ACTION_DELETE with a package: URI;
	 * skipResumeAnimation is set before leaving the activity.
	 */
	public void uninstallApp(ItemInfo item) {
		launcher.skipResumeAnimation = true;
		final Intent intent = new Intent(Intent.ACTION_DELETE);
		intent.setData(Uri.parse("package:" + item.getPackageName()));
		launcher.startActivity(intent);
	}

	/**
	 * Asks before removing the shortcut: yes runs RemoveShortcutClickListener, no just closes the
	 * dialog.
	 */
	public void confirmRemoveShortcut(ShortcutInfo item) {
		launcher.collectGarbage();
		final IosDialog dialog = new IosDialog(launcher);
		dialog.setTitle(item.getLabel());
		dialog.setMessage(R.string.message_confirm_remove_shortcut);
		dialog.setOkButton(android.R.string.yes, new RemoveShortcutClickListener(this, item));
		dialog.setCancelButton(android.R.string.no, null);
		dialog.show();
	}

	public void launchItem(ItemInfo item) {
		launcher.launchIntent(item.intent);
	}

	/**
	 * Opens the folder at index in the dock or on the current page; other items are ignored. The
	 * dock is drawn into the cached bitmap with its pager, reflection and animation switched off,
	 * and that bitmap is handed to the page with the folder. The dock itself is hidden and
	 * screenState set to 4, the value MemoryTrimmer checks before closing a folder.
	 */
	public void openFolderAt(int index, boolean inDock) {
		final ItemPage itemPage = launcher.getCurrentItemPage();
		if (itemPage != null) {
			ItemInfo item;
			if (inDock) {
				item = launcher.dockBar.getIcon(index);
			} else {
				item = itemPage.getIconAt(index);
			}
			if (item instanceof FolderInfo) {
				if (launcher.editMode.isActive()) {
					itemPage.flushAndPrepare();
				}
				launcher.rootFrame.setBackgroundDrawable(null);
				final FolderInfo folder = (FolderInfo) item;
				// A dock folder's slot is emptied during the snapshot so its icon is not drawn,
				// then restored.
				if (inDock) {
					launcher.dockBar.setIconAt(index, null);
				}
				Bitmap bitmap = launcher.drawableCache.getDockBarBitmap(launcher.dockBar);
				if (bitmap != null) {
					final Canvas canvas = new Canvas(bitmap);
					launcher.dockBar.pagerVisible = false;
					launcher.dockBar.showReflection = false;
					launcher.dockBar.suppressAnimation = true;
					// Drawing a transparent color with SRC clears the reused bitmap before the
					// dock is drawn into it.
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
					canvas.translate(-launcher.dockBar.getVitalLeft(),
							launcher.settings.pageBottomPad - launcher.dockBar.getHeight());
					launcher.dockBar.draw(canvas);
					launcher.dockBar.suppressAnimation = false;
					launcher.dockBar.pagerVisible = true;
					launcher.dockBar.showReflection = true;
				}
				if (inDock) {
					launcher.dockBar.setIconAt(index, folder);
				}
				launcher.dockBar.setVisibility(View.GONE);
				itemPage.openFolder(launcher.dockBar, folder, bitmap, index,
						launcher.editMode.isActive(), inDock);
				launcher.screenState = 4;
			}
		}
	}

	/**
	 * Redraws one slot after the item in it changed: a dock slot when inDock, otherwise a cell of
	 * the current page.
	 */
	public void updateCell(int index, boolean inDock) {
		if (inDock) {
			launcher.dockBar.invalidate();
		} else {
			launcher.getCurrentItemPage().invalidateIcon(index);
		}
	}

	/**
	 * Closes the current page's folder at once or animated; FolderAnimCallback receives both flags
	 * and the page.
	 */
	public void closeOpenFolder(boolean immediately, boolean ensureWallpaper) {
		final ItemPage itemPage = launcher.getCurrentItemPage();
		final FolderAnimCallback closeAction = new FolderAnimCallback(this,
				ensureWallpaper, immediately, itemPage);
		if (immediately) {
			itemPage.closeFolderNow(true, closeAction);
		} else {
			itemPage.animateClose(closeAction);
		}
	}

	/**
	 * Snapshot of the dock's pager strip only, sized to the dock width and the pager height.
	 */
	public Bitmap captureDockBitmap() {
		final Bitmap bitmap = IconUtils.createBitmap(launcher.dockBar.getWidth(),
				launcher.dockBar.getPagerHeight(), Bitmap.Config.ARGB_8888);
		launcher.dockBar.drawPager(new Canvas(bitmap));
		return bitmap;
	}

	public int getDockTop() {
		return launcher.dockBar.getTop();
	}

	/**
	 * True when scrollX lies within all children and on a page boundary; e.g. with pageWidth 480
	 * and 4 children, 960 is aligned, while 1000 and 1920 are not.
	 */
	public boolean isPageAligned() {
		final int scrollOffset = launcher.scrollContainer.getScrollX();
		return scrollOffset < launcher.pageWidth * launcher.pagesLayout.getChildCount() && scrollOffset % launcher.pageWidth == 0;
	}

	public EditText getFolderTitleView() {
		return launcher.folderTitle;
	}

	public LauncherDatabase getModel() {
		return launcher.database;
	}

	/**
	 * Builds the item menu. Keys are fixed ids, so hide keeps key 4 even when keys 2 and 3 are
	 * left out, and LinkedHashMap keeps insertion order. Shortcuts never get set app type or
	 * unset, and unset appears only when a custom icon or app type is stored.
	 */
	public void showItemMenu(ItemInfo item) {
		final String packageName = item.getPackageName();
		final String className = item.getClassName();
		final boolean hasIcon = !(item instanceof ShortcutInfo) && (launcher.database.hasIcon(packageName, className));
		final boolean hasAppType = !(item instanceof ShortcutInfo) && launcher.database.hasAppType(packageName, className);
		final String changeIcon = launcher.getString(R.string.change_icon);
		final String changeTitle = launcher.getString(R.string.change_title);
		final String unsetIcon = launcher.getString(R.string.unset_icon);
		final String setAppType = launcher.getString(R.string.set_app_type);
		final String hideApp = launcher.getString(R.string.hide_app);
		final LinkedHashMap<Integer, String> buttons = new LinkedHashMap<Integer, String>();
		buttons.put(0, changeIcon);
		buttons.put(1, changeTitle);
		if (!(item instanceof ShortcutInfo) && item.kind != AppCategoryMatcher.CATEGORY_ILAUNCHER) {
			buttons.put(2, setAppType);
		}
		if (hasIcon || hasAppType) {
			buttons.put(3, unsetIcon);
		}
		buttons.put(4, hideApp);
		final ListDialog dialog = new ListDialog(launcher);
		dialog.setTitle(item.getLabel());
		dialog.setButtons(buttons);
		dialog.setOnItemClickListener(new MenuActionListener(this, item));
		dialog.show();
	}

	/**
	 * Starts IconChangerActivity with mode 1 and the item packed by the Application.
	 */
	final void openIconChanger(ItemInfo item) {
		launcher.skipResumeAnimation = true;
		Intent intent = new Intent(launcher,
				IconChangerActivity.class);
		intent.putExtra("mode", 1);
		intent.putExtra("app", ((Application) launcher
				.getApplication()).packItem(item));
		launcher.startActivity(intent);
	}

	/**
	 * Drops the stored icon and app type and clears cached soft icons, then loads the icon again
	 * and redraws the item.
	 */
	final void resetIcon(ItemInfo item) {
		final String packageName = item.getPackageName();
		final String className = item.getClassName();
		launcher.database.updateIcon(packageName, className,
				null);
		launcher.resetAppType(item);
		item.clearSoftIcons();
		launcher.iconFactory.loadItemIcon(item, false);
		launcher.refreshItem(item);
	}

	/**
	 * Shows an edit field with the current label, the cursor at its end and suggestions off; OK
	 * goes to RenameOkListener and cancel to HideKeyboardClickListener.
	 */
	final void renameItem(ItemInfo item) {
		launcher.collectGarbage();
		final String curTitle = item.getLabel();
		final EditText editText = EditTextFactory.createEditText(launcher);
		editText.setText(curTitle);
		editText.setSelection(curTitle.length());
		editText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		final IosDialog dialog = new IosDialog(launcher);
		dialog.setTitle(launcher.getString(R.string.change_title));
		dialog.setCustomView(editText);
		dialog.setOkButton(android.R.string.ok, new RenameOkListener(this,
				editText, item));
		dialog.setCancelButton(android.R.string.cancel,
				new HideKeyboardClickListener(this, editText));
		dialog.show();
	}
}
