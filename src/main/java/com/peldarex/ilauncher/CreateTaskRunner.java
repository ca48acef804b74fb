/*
 * Carries out the delayed drag task that LauncherController last scheduled, choosing it by
 * controller.taskId and reading its arguments from controller.args. Task 0 moves the page's empty
 * gap. Task 3 drives a two-step hover over an icon that ends in opening a folder or building one.
 * Tasks 1 and 2 scroll pages through the drag scheduler. Clearing controller.task first lets code
 * run from here schedule new tasks without cancelling this one.
 */
package com.peldarex.ilauncher;

class CreateTaskRunner implements Runnable
{
	final LauncherController controller;
	
	CreateTaskRunner(final LauncherController controller) {
		this.controller = controller;
	}
	
	@Override
	public void run() {
        controller.task = null;
        switch (controller.taskId) {
            // Task 0 is scheduled by onDragOver. Its args hold the page, the gap's current index
            // and its new index; e.g. (page, 2, 4) moves the gap from cell 2 to cell 4.
            case 0: {
                final ItemPage itemPage = (ItemPage)controller.args[0];
                final int endIndex = (int)controller.args[2];
                itemPage.shiftIcons((int)controller.args[1], endIndex);
                break;
            }
            // Task 3 runs twice for one hover. On the first run the icon still has its
            // ShakingIcon, which is wrapped in a growing ScaleRenderer whose callback schedules
            // task 3 again 1000 ms later. On the second run the ScaleRenderer is done, so it
            // shrinks back and its callback opens the folder or builds a new one.
            case 3: {
                final ItemInfo itemInfo = (ItemInfo)controller.args[0];
                final BaseRenderer extra = itemInfo.extra;
                if (extra != null) {
                    if (itemInfo instanceof FolderInfo) {
                        final FolderInfo folderInfo = (FolderInfo)itemInfo;
                        if (extra instanceof ShakingIcon) {
                            final ShakingIcon shakingIcon = (ShakingIcon)extra;
                            shakingIcon.update(controller.launcher.drawParams);
                            final ScaleRenderer extra2 = new ScaleRenderer(folderInfo, shakingIcon);
                            itemInfo.extra = extra2;
                            extra2.startGrow(new FolderOpenRunner(this, controller.taskId, itemInfo));
                            // Freezing the drag controller and recording hoverTarget lets onDrop
                            // place the dragged item into this folder while it is enlarged.
                            controller.launcher.dragController.freeze();
                            controller.hoverTarget = folderInfo;
                        }
                        else if (extra instanceof ScaleRenderer && ((ScaleRenderer)extra).isDone()) {
                            // A ScaleRenderer that is still growing leaves everything as it is
                            // until the rescheduled run.
                            controller.launcher.needsRefresh = false;
                            controller.launcher.dragController.unfreeze();
                            // frozen makes schedule and cancelDrag do nothing until
                            // FolderHoverOpenRunner clears it after the shrink-back.
                            controller.frozen = true;
                            final ScaleRenderer scaleRenderer = (ScaleRenderer)extra;
                            scaleRenderer.startShrinkBack(0, true, new FolderHoverOpenRunner(this, folderInfo));
                        }
                    }
                    else if (extra instanceof ShakingIcon) {
                        // A plain icon goes through the same grow step, but its second run leads
                        // to CreateFolderTask instead of opening a folder.
                        final ShakingIcon shakingIcon = (ShakingIcon)extra;
                        shakingIcon.update(controller.launcher.drawParams);
                        final ScaleRenderer extra2 = new ScaleRenderer(itemInfo, shakingIcon);
                        itemInfo.extra = extra2;
                        extra2.startGrow(new FolderDropRunner(this, controller.taskId, itemInfo));
                        controller.launcher.dragController.freeze();
                        controller.hoverTarget = itemInfo;
                    }
                    else if (extra instanceof ScaleRenderer) {
                        if (((ScaleRenderer)extra).isDone()) {
                            controller.launcher.needsRefresh = false;
                            controller.launcher.dragController.unfreeze();
                            // frozen stops further scheduling and hover cancelling while the
                            // shrink-back runs.
                            controller.frozen = true;
                            final ScaleRenderer scaleRenderer2 = (ScaleRenderer)extra;
                            scaleRenderer2.startShrinkBack(0, true, new CreateFolderTask(this, itemInfo));
                        }
                    }
                }
                break;
            }
            case 1:
            case 2: {
                final int taskId = controller.taskId;
                // Id 1 scrolls to the previous page and id 2 to the next; the pending runner
                // reschedules the same id for continuous scrolling.
                controller.dragScheduler.toPrevious = (taskId == 1);
                controller.dragScheduler.pending = new DelayedAnimateRunner(this, taskId);
                controller.dragScheduler.run();
                break;
            }
        }
        // Arguments are released once the task has run; schedule treats null args as an empty
        // list.
        controller.args = null;
	}
}
