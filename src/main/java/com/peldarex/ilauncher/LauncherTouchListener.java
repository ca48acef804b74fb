/*
 * Routes raw touches on the launcher's pages to selecting, launching, dragging and paging. onTouch
 * dispatches on the activity's screenState: state 4 goes to handleTouchEvent, which works against
 * the page's open folder; state 0 handles the pager and the dock; any other state consumes the
 * event. A press records its point and arms longPressTimer (normal mode, 600 ms) or selectTimer
 * (edit mode), whose runnables call beginDrag; moving past activity.touchSlop cancels them or
 * starts the drag at once, and release launches, opens a menu or drops. The pressed page is kept
 * in activity.pendingPageIndex, which is -1 when nothing is pending.
 */
package com.peldarex.ilauncher;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

class LauncherTouchListener implements View.OnTouchListener
{
    final LauncherActivity activity;
    /**
     * Press point of the current gesture, used for the touch-slop test and passed to startDrag as
     * the grab point.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Scroll position at the press, the base for the half-speed scroll while the pager is out of
     * bounds.
     */
    private int scrollStartX;
    /**
     * Each timer is nulled by its runnable when it fires and cancelled on release or on a move
     * past touch slop, so a non-null value means a press is still waiting.
     */
    DelayedTask longPressTimer;
    DelayedTask selectTimer;
    /**
     * Created once and reused for every DelayedTask, so no runnable is allocated per press.
     */
    private Runnable longPressAction;
    private Runnable selectAction;

    LauncherTouchListener(LauncherActivity activity)
    {
        this.activity = activity;
        longPressAction = new LongPressRunnable(this);
        selectAction = new PendingSelectRunnable(this);
    }

    /**
     * Handles touches in screen state 4; returns false when there is no current page or drag
     * controller, or after a badge tap, and true otherwise.
     */
    private boolean handleTouchEvent(MotionEvent event)
    {
        int page = activity.getCurrentPageIndex();
        ItemPage appPage = activity.getPage(page);
        boolean handled;
        if(appPage != null && activity.dragController != null)
        {
            switch(event.getAction())
            {
            case MotionEvent.ACTION_DOWN: // 0
                // A press while the page is closing or while an item is already dragged is
                // consumed without effect.
                if(appPage.isClosing() || activity.dragController.hasItem())
                    return true;
                touchDownX = event.getX();
                touchDownY = event.getY();
                if(activity.editMode.isActive())
                {
                    // In edit mode a press outside the folder area closes the folder.
                    if(appPage.isOutsideFolder((int)touchDownY))
                    {
                        activity.controller.closeOpenFolder(false, true);
                        break;
                    }
                    appPage.hitTest((int)touchDownX, (int)touchDownY, activity.hitResult);
                    // hitTest fills hitResult; a negative index means the press missed every icon.
                    if(activity.hitResult.index >= 0)
                    {
                        ItemInfo item = appPage.getIconAt(activity.hitResult.index);
                        if(item == null)
                            break;
                        // A tap on the badge acts at once: shortcuts ask to be removed, system
                        // apps ask to be hidden and others show the item menu; disabled,
                        // unavailable or still-sliding items ignore the badge.
                        if(activity.hitResult.badgeHit && !item.disabled && !item.unavailable && item.slideAnimation == null)
                        {
                            if(item instanceof ShortcutInfo)
                                activity.controller.confirmRemoveShortcut((ShortcutInfo)item);
                            else
                            if(item.systemApp)
                                activity.controller.confirmHide(item);
                            else
                                activity.controller.showItemMenu(item);
                            // Returning false reports the badge tap as unhandled.
                            return false;
                        }
                        // Otherwise the icon is selected and selectTimer starts the drag after 200
                        // ms unless the finger lifts first; an earlier timer is cancelled so only
                        // one can fire.
                        activity.needsRefresh = true;
                        appPage.select(activity.hitResult.index);
                        activity.pendingPageIndex = activity.getCurrentPageIndex();
                        if(selectTimer != null)
                            selectTimer.cancel();
                        selectTimer = new DelayedTask(activity.handler, 200, selectAction);
                        break;
                    }
                    // A press on the rename button empties the folder title.
                    if(appPage.isOverRenameButton((int)touchDownX, (int)touchDownY))
                        activity.folderTitle.setText("");
                } else
                if(appPage.trySelect((int)touchDownX, (int)touchDownY))
                {
                    // Outside edit mode a press on an icon selects it and arms a 600 ms long
                    // press, which enters edit mode and starts the drag.
                    activity.pendingPageIndex = page;
                    longPressTimer = new DelayedTask(activity.handler, 600, longPressAction);
                } else
                if(appPage.isOutsideFolder((int)touchDownY))
                {
                    activity.controller.closeOpenFolder(false, true);
                }
                break;

            case MotionEvent.ACTION_UP: // 1
                if(!activity.editMode.isActive())
                {
                    // In normal mode a release on a selected icon launches it, clears the
                    // selection and cancels the long press.
                    if(appPage.getSelectedIndex() >= 0)
                    {
                        ItemInfo item = appPage.getSelectedApp();
                        activity.controller.launchItem(item);
                        appPage.clearSelection();
                        activity.pendingPageIndex = -1;
                        if(longPressTimer != null)
                        {
                            longPressTimer.cancel();
                            longPressTimer = null;
                        }
                        return true;
                    }
                } else
                {
                    // In edit mode a release before any drag started cancels the select timer and
                    // shows the selected item's menu instead.
                    if(!activity.dragController.hasItem())
                    {
                        if(selectTimer != null)
                        {
                            selectTimer.cancel();
                            selectTimer = null;
                        }
                        if(appPage.getSelectedIndex() >= 0)
                        {
                            ItemInfo item = appPage.getSelectedApp();
                            appPage.clearSelection();
                            activity.pendingPageIndex = -1;
                            activity.controller.showItemMenu(item);
                        }
                    } else
                    if(!activity.dragController.isAnimating())
                    {
                        // While the page is closing, the item is added straight to it if its
                        // non-folder icons number fewer than pageCellCount; a full page leaves the
                        // drop pending on the controller.
                        if(appPage.isClosing())
                        {
                            if(appPage.getNonFolderCount() >= LayoutConstants.pageCellCount)
                            {
                                activity.dragController.setDropPending();
                            } else
                            {
                                appPage.addIcon(activity.dragController.releaseItem());
                                appPage.requestSync();
                            }
                        } else
                        {
                            // Otherwise the item animates back to the gap's screen point, offset
                            // by translateTop, and ItemDropCallback puts it in that slot
                            // afterwards.
                            int slot = appPage.indexOfGap();
                            Point point = appPage.indexToPoint(slot);
                            PanelMoveAnimator panel = activity.dragController;
                            int x1 = point.x;
                            int translateTop = appPage.getTranslateTop();
                            panel.animateBack(x1, translateTop + point.y, new ItemDropCallback(this, appPage, slot));
                        }
                        return true;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE: // 2
                if(!activity.editMode.isActive())
                {
                    if(appPage.getSelectedIndex() >= 0)
                    {
                        // Moves within touchSlop keep the selection; a larger move drops it and
                        // the long press, so the gesture cannot launch the item.
                        if(LauncherActivity.distance(event.getX(), event.getY(), touchDownX, touchDownY) <= activity.touchSlop)
                            return true;
                        appPage.clearSelection();
                        activity.pendingPageIndex = -1;
                        if(longPressTimer != null)
                        {
                            longPressTimer.cancel();
                            longPressTimer = null;
                        }
                    }
                } else
                {
                    if(activity.dragController.hasItem())
                    {
                        // Moves are ignored while the drag controller animates.
                        if(activity.dragController.isAnimating())
                            break;
                        int x = (int)event.getX();
                        int y = (int)event.getY();
                        activity.dragController.setPosition(x, y);
                        // Only the dragged image's bounds are invalidated, keeping redraws small.
                        activity.rootFrame.invalidate(activity.dragController.getBounds());
                        if(!appPage.isClosing())
                        {
                            if(!appPage.isOutsideFolder(y))
                            {
                                activity.needsRefresh = true;
                                // Reordering happens only when isOnFolderTitle accepts the y
                                // position.
                                if(appPage.isOnFolderTitle(y))
                                {
                                    // upper half: side of the hit slot, lower half: slot index
                                    int hit = appPage.getDropPosition((int)event.getX(), y);
                                    int row;
                                    int col;
                                    if(hit >= 0)
                                    {
                                        // For example hit 0x30002 gives row 3 and col 2; a
                                        // negative hit is treated as row 3 of the last slot, so
                                        // the item goes to the end.
                                        row = hit >> 16;
                                        col = hit & 0xffff;
                                    } else
                                    {
                                        row = 3;
                                        col = appPage.getCount() - 1;
                                    }
                                    // Rows 0 and 3 act as the edges of a slot: toward a lower
                                    // slot, row 0 targets col and row 3 targets col+1; toward a
                                    // higher slot, row 0 targets col-1 and row 3 targets col;
                                    // other rows give -1 and nothing moves.
                                    int dragSlot = appPage.indexOfGap();
                                    if(col < dragSlot)
                                    {
                                        if(row == 3)
                                            col++;
                                        else
                                        if(row != 0)
                                            col = -1;
                                    } else
                                    if(dragSlot < col)
                                    {
                                        if(row == 0)
                                            col--;
                                        else
                                        if(row != 3)
                                            col = -1;
                                    }
                                    // For example a gap at 5 and a hit in row 3 of slot 2 shift
                                    // icons so the gap moves to 3; a target equal to the gap
                                    // shifts nothing.
                                    if(col >= 0 && col != dragSlot)
                                        appPage.shiftIcons(dragSlot, col);
                                }
                            } else
                            if(activity.needsRefresh)
                            {
                                // Leaving the folder area after the drag has been over it syncs
                                // the page and closes the folder.
                                appPage.requestSync();
                                activity.controller.closeOpenFolder(false, true);
                            }
                        }
                        return true;
                    }
                    // A selected but not yet dragged icon starts dragging as soon as the finger
                    // passes touchSlop, without waiting for selectTimer.
                    if(LauncherActivity.distance(event.getX(), event.getY(), touchDownX, touchDownY) <= activity.touchSlop)
                        return true;
                    if(selectTimer != null)
                    {
                        selectTimer.cancel();
                        selectTimer = null;
                    }
                    beginDrag(appPage, appPage.getSelectedIndex());
                    return true;
                }
                break;
            }
            // Every other path through the switch, including actions other than down, up and move,
            // counts as handled.
            handled = true;
        } else
        {
            handled = false;
        }
        return handled;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        boolean handled = false;
        // State 4 goes to handleTouchEvent; any state other than 0 and 4 swallows the event.
        if(activity.screenState == 4)
        {
            handled = handleTouchEvent(event);
        } else
        {
            if(activity.screenState != 0)
                return true;
            switch(event.getAction())
            {
            case MotionEvent.ACTION_DOWN: // 0
                // During a drag a new press is only consumed.
                if(activity.dragController.hasItem())
                {
                    handled = true;
                    break;
                }
                touchDownX = event.getX();
                touchDownY = event.getY();
                scrollStartX = activity.scrollContainer.getScrollX();
                // A press in the lower half of the bottom pad goes to the dock in the dock's
                // coordinates unless the pager is scrolling; e.g. height 1200 and pad 160 send y ≥
                // 1120 there.
                int halfDock = activity.settings.pageBottomPad / 2;
                if(touchDownY >= activity.scrollContainer.getHeight() - halfDock && !activity.isScrolling())
                {
                    event.setLocation(touchDownX, touchDownY - activity.dockBar.getTop());
                    activity.dockBar.onTouchEvent(event);
                } else
                if(activity.isOutOfBounds())
                {
                    // When the pager is past its ends, a press stops any fling and clamps the
                    // scroll to the range pageWidth to (childCount - 2) × pageWidth.
                    if(activity.isScrolling())
                        activity.activeFling.cancel();
                    scrollStartX = Math.max(activity.pageWidth, scrollStartX);
                    scrollStartX = Math.min((activity.pagesLayout.getChildCount() - 2) * activity.pageWidth, scrollStartX);
                    activity.scrollContainer.scrollTo(scrollStartX, 0);
                } else
                if(activity.isScrolling())
                {
                    // A press during a fling stops it, so the touch cannot select an icon
                    // mid-scroll.
                    activity.activeFling.cancel();
                } else
                if(scrollStartX % activity.pageWidth == 0 && scrollStartX >= activity.pageWidth)
                {
                    // Selection starts only when resting exactly on a page boundary at or past the
                    // first app page; e.g. scrollX 1440 with pageWidth 720 gives page 2, while
                    // 1000 selects nothing.
                    int pageIndex = scrollStartX / activity.pageWidth;
                    ItemPage appPage = activity.getPage(pageIndex);
                    if(appPage != null)
                    {
                        if(activity.editMode.isActive())
                        {
                            appPage.hitTest((int)touchDownX, (int)touchDownY, activity.hitResult);
                            if(activity.hitResult.index >= 0)
                            {
                                ItemInfo item = appPage.getIconAt(activity.hitResult.index);
                                // Icons whose extra is set to anything but ShakingIcon cannot be
                                // picked; a press on one is still consumed.
                                if(item != null && (item.extra == null || item.extra instanceof ShakingIcon))
                                {
                                    if(activity.hitResult.badgeHit && !item.disabled && !item.unavailable && item.slideAnimation == null)
                                    {
                                        if(item instanceof ShortcutInfo)
                                            activity.controller.confirmRemoveShortcut((ShortcutInfo)item);
                                        else
                                        if(item.systemApp)
                                            activity.controller.confirmHide(item);
                                        else
                                            activity.controller.showItemMenu(item);
                                        break;
                                    }
                                    appPage.select(activity.hitResult.index);
                                    activity.pendingPageIndex = pageIndex;
                                    if(selectTimer != null)
                                    {
                                        selectTimer.cancel();
                                    }
                                    // Selection here drags after 100 ms, half the delay used in
                                    // handleTouchEvent.
                                    selectTimer = new DelayedTask(activity.handler, 100, selectAction);
                                    handled = true;
                                    break;
                                }
                                handled = true;
                                break;
                            }
                        } else
                        if(appPage.trySelect((int)touchDownX, (int)touchDownY))
                        {
                            activity.pendingPageIndex = pageIndex;
                            longPressTimer = new DelayedTask(activity.handler, 600, longPressAction);
                            handled = true;
                            break;
                        }
                    }
                }
                // Every press that reaches here, dock presses included, feeds the gesture detector
                // so later flings see the down event; its result decides whether the event is
                // handled.
                handled = activity.gestureDetector.onTouchEvent(event);
                break;

            case MotionEvent.ACTION_UP: // 1
                if(activity.editMode.isActive())
                {
                    if(activity.dragController.hasItem())
                    {
                        if(!activity.dragController.isAnimating())
                        {
                            // A drop that ends while the pager is still scrolling is not dropped
                            // at the finger; the item goes into a free slot or onto the pages.
                            if(activity.isScrolling())
                            {
                                activity.controller.dropDraggedItem(false);
                                handled = true;
                                break;
                            }
                            // A drop at or below the top of the dock (drawn over the bottom of
                            // the pages) goes to the dock.
                            if(event.getY() >= activity.dockBar.getTop())
                                activity.dockBar.settleDraggedIcon();
                            else
                                activity.controller.onDrop(event.getX(), event.getY());
                            handled = true;
                            break;
                        }
                    } else
                    {
                        // Edit-mode release without a drag: a tap on a folder opens it and a tap
                        // on any other icon shows its menu.
                        if(selectTimer != null)
                        {
                            selectTimer.cancel();
                            selectTimer = null;
                        }
                        if(activity.pendingPageIndex >= 0)
                        {
                            ItemPage appPage = activity.getPage(activity.pendingPageIndex);
                            int selectedIndex = appPage.getSelectedIndex();
                            if(selectedIndex >= 0)
                            {
                                ItemInfo item = appPage.getSelectedApp();
                                appPage.clearSelection();
                                activity.pendingPageIndex = -1;
                                if(item instanceof FolderInfo)
                                    activity.controller.openFolderAt(selectedIndex, false);
                                else
                                    activity.controller.showItemMenu(item);
                            }
                        }
                    }
                } else
                {
                    // In normal mode a release while the pager scrolls is consumed without
                    // launching.
                    if(activity.isScrolling())
                    {
                        handled = true;
                        break;
                    }
                    // A release on the pressed icon opens a folder or launches the item, then
                    // clears the selection and the long press.
                    if(activity.pendingPageIndex >= 0)
                    {
                        ItemPage appPage = activity.getPage(activity.pendingPageIndex);
                        int selectedIndex = appPage.getSelectedIndex();
                        ItemInfo item = appPage.getIconAt(selectedIndex);
                        if(item instanceof FolderInfo)
                            activity.controller.openFolderAt(selectedIndex, false);
                        else
                            activity.controller.launchItem(item);
                        activity.pendingPageIndex = -1;
                        appPage.clearSelection();
                        if(longPressTimer != null)
                        {
                            longPressTimer.cancel();
                            longPressTimer = null;
                        }
                        handled = true;
                        break;
                    }
                }
                // If the detector did not take the release as a fling, the pager settles itself:
                // at scroll 0 it enters search mode, and between pages it snaps.
                if(!activity.gestureDetector.onTouchEvent(event))
                {
                    int scrollX = activity.scrollContainer.getScrollX();
                    if(scrollX == 0)
                        activity.enableSearchMode();
                    else
                    {
                        // offset is how far the scroll sits past a page boundary; e.g. scrollX
                        // 1000 with pageWidth 720 gives 280.
                        int offset = scrollX % activity.pageWidth;
                        if(offset > 0)
                        {
                            // Past the last page the scroll springs back to maxX over 450 ms;
                            // under half a page past a boundary it animates back (e.g. offset 280
                            // < 360), otherwise settleScroll runs.
                            if(activity.controller.searchPageEnabled || scrollX >= activity.pageWidth)
                            {
                                int lastPage = activity.pagesLayout.getChildCount() - 2;
                                int maxX = activity.pageWidth * lastPage;
                                if(scrollX > maxX)
                                {
                                    activity.flingScroller.startScroll(scrollX, 0, -(scrollX - maxX), 0, 450);
                                    new FlingRunnable(activity).start(activity.flingScroller);
                                }
                                else if(offset < activity.pageWidth / 2)
                                {
                                    activity.animateBackward(scrollX, offset, 0.0F, 2, null);
                                } else
                                {
                                    LauncherActivity.settleScroll(activity, scrollX, offset, 0.0F, 2, null);
                                }
                            }
                            else
                            {
                                // With the search page off and the scroll before the first app
                                // page, the pager is pushed forward to pageWidth.
                                activity.flingScroller.startScroll(scrollX, 0, activity.pageWidth - scrollX, 0, 450);
                                new FlingRunnable(activity).start(activity.flingScroller);
                            }
                        }
                    }
                }
                handled = true;
                break;

            case MotionEvent.ACTION_MOVE: // 2
                if(activity.editMode.isActive())
                {
                    if(activity.dragController.hasItem())
                    {
                        if(!activity.dragController.isAnimating())
                        {
                            // Above the dock the drag follows the pages; over it the page
                            // highlight is cleared and the dock takes the drag.
                            if(event.getY() < activity.dockBar.getTop())
                            {
                                activity.controller.onDragOver(event.getX(), event.getY());
                            } else
                            {
                                activity.controller.cancelPendingTask();
                                activity.controller.removeGapOnCurrentPage(true);
                                activity.dockBar.handleDragMove(event.getX(), event.getY() - activity.dockBar.getTop());
                            }
                            handled = true;
                            break;
                        }
                    } else
                    if(activity.pendingPageIndex >= 0)
                    {
                        // In edit mode with a pending selection, a move past touchSlop starts the
                        // drag at once.
                        if(LauncherActivity.distance(event.getX(), event.getY(), touchDownX, touchDownY) <= activity.touchSlop)
                        {
                            handled = true;
                            break;
                        }
                        if(selectTimer != null)
                        {
                            selectTimer.cancel();
                            selectTimer = null;
                        }
                        ItemPage appPage = activity.getPage(activity.pendingPageIndex);
                        beginDrag(appPage, appPage.getSelectedIndex());
                        handled = true;
                        break;
                    }
                } else
                if(activity.pendingPageIndex >= 0)
                {
                    // In normal mode a move past touchSlop drops the selection and the long press.
                    if(LauncherActivity.distance(event.getX(), event.getY(), touchDownX, touchDownY) <= activity.touchSlop)
                    {
                        handled = true;
                        break;
                    }
                    // hand the rest of the gesture to the pager as a fresh press
                    event.setAction(MotionEvent.ACTION_DOWN);
                    // Resetting touchDownX makes the half-speed scroll below start from this
                    // point.
                    touchDownX = event.getX();
                    activity.getPage(activity.pendingPageIndex).clearSelection();
                    activity.pendingPageIndex = -1;
                    if(longPressTimer != null)
                    {
                        longPressTimer.cancel();
                        longPressTimer = null;
                    }
                }
                if(activity.isOutOfBounds())
                {
                    // Out of bounds the pager moves at half the finger distance; e.g. a 100 px
                    // drag moves it 50 px.
                    float dx = event.getX() - touchDownX;
                    activity.scrollContainer.scrollTo((int)(scrollStartX - dx / 2.0F), 0);
                    activity.gestureDetector.onTouchEvent(event);
                    handled = true;
                    break;
                }
                // In bounds, moves drive the pager through the gesture detector but are reported
                // unhandled.
                activity.gestureDetector.onTouchEvent(event);
                break;
            }
        }
        return handled;
    }

    /**
     * Lifts the icon at index into the drag controller: refreshes its extra, hands its bitmap back
     * to iconBitmapCache, empties the slot (the folder slot when a folder is open) and starts the
     * drag at the slot's screen point with the press point as grab point; an empty slot does
     * nothing.
     */
    final void beginDrag(ItemPage appPage, int index)
    {
        ItemInfo item = appPage.getIconAt(index);
        if(item != null)
        {
            if(item.extra != null)
                item.extra.update(activity.drawParams);
            if(item.icon != null)
            {
                // The bitmap goes back to iconBitmapCache and the item's reference to it is
                // cleared.
                activity.iconBitmapCache.release(item.icon);
                item.icon = null;
            }
            appPage.clearSelection();
            if(appPage.isFolderOpen())
                appPage.setFolderIconAt(index, null);
            else
                appPage.setIconAt(index, null);
            Point point = appPage.indexToPoint(index);
            PanelMoveAnimator panel = activity.dragController;
            int x1 = point.x;
            int translateTop = appPage.getTranslateTop();
            panel.startDrag(item, x1, translateTop + point.y, (int)touchDownX, (int)touchDownY);
            // Resetting pendingPageIndex keeps the later release from being taken as a tap.
            activity.pendingPageIndex = -1;
        }
    }
}
