/*
 * Shrinks the cached folder icon toward the cell center and fades it out over 200 ms from
 * construction. Once a drawn frame reaches zero size, isFinished reports true for the caller to
 * poll.
 */
package com.peldarex.ilauncher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;

import java.util.List;

public class FadeOutRenderer extends BaseRenderer {

	private long startTime;
	private boolean finished = false;

	public FadeOutRenderer() {
		startTime = SystemClock.uptimeMillis();
	}

	@Override
	public void draw(DrawParams params, Canvas canvas, int x, int y, Paint paint) {

		Bitmap folderIcon = params.drawableCache.getFolderIcon();
		// scale goes from 1 to 0; at 50 ms it is 0.75, so an 80 px cell gives a 60 px icon drawn
		// 10 px in from each side.
		float scale = 1.0f - Math.min((SystemClock.uptimeMillis() - startTime) / 200f, 1.0f);

		int width = (int) (params.layout.cellWidth * scale);
		int height = (int) (params.layout.cellHeight * scale);

		Rect srcRect = new Rect(0, 0, folderIcon.getWidth(), folderIcon.getHeight());

		Rect dstRect = new Rect();

		dstRect.left = x + (params.layout.cellWidth - width) / 2;
		dstRect.top = y + (params.layout.cellHeight - height) / 2;
		dstRect.right = dstRect.left + width;
		dstRect.bottom = dstRect.top + height;

		Paint alphaPaint = new Paint();
		alphaPaint.setAlpha((int) (255.0f * scale));

		synchronized (folderIcon) {
			canvas.drawBitmap(folderIcon, srcRect, dstRect, alphaPaint);
		}

		// The flag is set only inside draw, so it stays false until a frame is drawn after 200 ms.
		if (scale == 0.0f) {
			finished = true;
		}

	}

	@Override
	public void update(DrawParams drawParams) {
	}

	public boolean isFinished() {
		return finished;
	}

	@Override
	public void setItems(List list) {
	}

}
