/*
 * Renders a dragged item into an off-screen bitmap and lifts, moves, freezes and settles the
 * ImageView showing it, using property animators when Application.hasPropertyAnimation is set and
 * view animations with FrameLayout margins otherwise. startDrag must run first: it stores dragItem
 * and the grab offsets that setPosition and rendering rely on. The state field moves between
 * steady, lifted, frozen, in-animation, settling and drop-pending, and freeze, unfreeze and
 * animateTo act only from matching states. When a settle or drop ends, dragItem is cleared, the
 * ItemCallback gets the item, and HidePanelTask is posted to hide the view.
 */
package com.peldarex.ilauncher;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public class PanelMoveAnimator {
	
	/**
	 * State codes held in state; HidePanelTask compares against 0 directly, so POSITION_STEADY has
	 * to stay 0.
	 */
	private static final int POSITION_STEADY = 0;
	private static final int POSITION_LIFTED = 1;
	private static final int POSITION_SETTLING = 2;
	private static final int POSITION_FROZEN = 3;
	private static final int POSITION_IN_ANIMATION = 4;
	private static final int POSITION_DROP_PENDING = 5;
	
	private LauncherDrawableCache drawableCache;
	
	/**
	 * Used to post hideTask after a drop, so hiding runs on a later handler pass, after the item
	 * callback has returned.
	 */
	Handler handler;
	
	/**
	 * The panelMoving view that shows the buffer; it is moved by translation or by layout margins
	 * depending on the animation mode.
	 */
	ImageView panelView;
	
	/**
	 * innerLeft and minMargin give the inset at which the item is drawn inside the buffer, which
	 * every position calculation here accounts for.
	 */
	private LayoutConstants host;
	
	/**
	 * One of the POSITION_ codes; HidePanelTask also reads it.
	 */
	int state;
	
	Runnable hideTask;
	
	ItemInfo dragItem;
	
	/**
	 * Set by startDrag and subtracted in setPosition, keeping the original grab distance while the
	 * view follows the pointer.
	 */
	private float offsetX, offsetY;
	
	/**
	 * Soft reference, so the buffer can be reclaimed under memory pressure and rebuilt by
	 * getBuffer.
	 */
	private SoftReference cachedBitmap;
	
	private PreferenceStore preferences;
	
	@SuppressLint("NewApi")
	public PanelMoveAnimator(Activity activity, LayoutConstants layout, FontProvider fontProvider, LauncherDrawableCache drawableCache, Handler handler, PreferenceStore preferences) {
		
		super();
		
		this.state = POSITION_STEADY;
		this.hideTask = new HidePanelTask(this);
		
		this.host = layout;
		this.drawableCache = drawableCache;
		this.handler = handler;
		this.preferences = preferences;
		
		panelView = (ImageView)activity.findViewById(R.id.panelMoving);
		
	}
		
	/**
	 * Returns the cached buffer, creating one of outer width by total height when none exists or
	 * the soft reference was cleared; every render call shares this one bitmap.
	 */
	private Bitmap getBuffer() {
		
		Bitmap buffer = cachedBitmap == null ? null :(Bitmap) cachedBitmap.get();
		
		if (buffer == null) {			
			buffer = IconUtils.createBitmap(host.getOuterWidth(), host.getTotalHeight(), Bitmap.Config.ARGB_8888);
			cachedBitmap = new SoftReference(buffer);
		}
		
		return buffer;
		
	}
	
	/**
	 * Redraws dragItem into bitmap at (innerLeft, minMargin): dimmed selects the cache's dimmed
	 * paint, reflected chooses draw over drawItem, and withShadow adds the black circle. dragItem
	 * must not be null.
	 */
	private void renderToBitmap(Bitmap bitmap, boolean dimmed, boolean reflected, boolean withShadow) {
		
		boolean effectApplicable;
		Canvas canvas;
		Paint dimmedPaint;
		
		canvas = new Canvas(bitmap);
        // Clears with SRC mode because the buffer is reused, so pixels from the previous render
        // would otherwise remain.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);

        dimmedPaint = dimmed ? drawableCache.getDimmedPaint() : null;
        // The final draw argument is 1 only with property animation and shadows not hidden in
        // preferences, otherwise 0.
        effectApplicable = Application.hasPropertyAnimation && !preferences.isShadowHidden();
        
        if (reflected) {
        	dragItem.draw(host, drawableCache, drawableCache.getDefaultPaint(), canvas, host.innerLeft, host.minMargin, dimmedPaint, effectApplicable ? 1 : 0);
        } else {
        	dragItem.drawItem(host, drawableCache, canvas, host.innerLeft, host.minMargin, dimmedPaint, effectApplicable ? 1 : 0);
        }
        
        // Disabled and unavailable items never get the black circle.
        if (withShadow && !dragItem.disabled && !dragItem.unavailable) {
        	
        	Bitmap circle;
        	Paint circlePaint;
        	
			circlePaint = new Paint();
			// Alpha 0xe0 is 224 of 255, so the circle is drawn mostly opaque.
			circlePaint.setAlpha(0xe0);
			
			circle = drawableCache.getBlackCircleBitmap();
			
			// The circle bitmap is shared through drawableCache, so drawing locks on it like the other
			// shared bitmaps do.
			synchronized(circle) {
				canvas.drawBitmap(circle, host.innerLeft - host.dotOffsetX, 0, circlePaint);
			}
			
        }
		
	}
	
	/**
	 * Re-renders dimmed without reflection or circle, then plays the drop animation in place (zero
	 * offset, no callback), scaling the lifted view back to normal size; calls while already
	 * frozen do nothing.
	 */
	public void freeze() {
		
		if (state != POSITION_FROZEN) {
			
			renderToBitmap(getBuffer(), true, false, false);
			
			animateDrop(panelView, 0, 0, null);
			
			state = POSITION_FROZEN;
			
		}
		
	}
	
	/**
	 * Only from frozen: restores the lifted look (dimmed, reflected, with circle), replays the
	 * lift and returns to lifted.
	 */
	public void unfreeze() {
		
		if (state == POSITION_FROZEN) {
			
			renderToBitmap(getBuffer(), true, true, true);
			
			animateLift(panelView);
			
			state = POSITION_LIFTED;
			
		}
		
	}
	
	/**
	 * Current view position: the translation when property animation moves the view, otherwise the
	 * laid-out left or top, which follow the margins set in startDrag and setPosition.
	 */
	@SuppressLint("NewApi")
	private int getViewX() {
		return Application.hasPropertyAnimation ? Math.round(panelView.getTranslationX()) :  panelView.getLeft();
	}
	
	@SuppressLint("NewApi")
	private int getViewY() {
		return Application.hasPropertyAnimation ? Math.round(panelView.getTranslationY()) : panelView.getTop();
	}
	
	/**
	 * Acts only when frozen; in any other state nothing runs and callback is never called. Renders
	 * the plain item, then settles it from the current view position to (x, y).
	 */
	public void animateTo(int x, int y, final ItemCallback callback) {
		
		if (state == POSITION_FROZEN) {
			
			state = POSITION_IN_ANIMATION;
			
			renderToBitmap(getBuffer(), false, false, false);
			
			animateSettle(panelView,  x, y, getViewX(), getViewY(), new AnimationEndCallback() {
				
				@Override
				public void onAnimationEnd(Object sender) {
					
					// The state must be steady again before hideTask runs, or HidePanelTask leaves
					// the view showing.
					state = POSITION_STEADY;
					
					// dragItem is cleared before the callback runs, so hasItem is already false
					// inside onItemReady.
					ItemInfo item = dragItem;
					dragItem = null;
					if (callback != null) {
						callback.onItemReady(item);
					}
					
					handler.post(hideTask);
					
				}
			});
			
		}
		
	}
	
	/**
	 * (x, y) is where the item's top-left should appear; since the item is drawn at the buffer
	 * inset, subtracting innerLeft and minMargin gives the view position. With innerLeft 20, x 100
	 * and left 90, pivotX is 80 and offsetX 10, so setPosition(90, …) keeps the view at 80 and
	 * setPosition(150, …) moves it to 140.
	 */
	@SuppressLint("NewApi")
	public void startDrag(ItemInfo item, int x, int y, int left, int top) {
		
		int pivotX, pivotY;
		Bitmap buffer;
		
		dragItem = item;
        pivotX = x - host.innerLeft;
        pivotY = y - host.minMargin;
        offsetX = left - pivotX; 
        offsetY = top - pivotY;
        
        buffer = getBuffer();
        
        renderToBitmap(buffer, true, true, true);
        
        panelView.setImageBitmap(buffer);
        
        if (Application.hasPropertyAnimation) {
        	panelView.setTranslationX(pivotX);
        	panelView.setTranslationY(pivotY);
        } else {

			// Margin positioning needs the parent's params to be FrameLayout.LayoutParams, and the
			// view is sized to the buffer so the whole bitmap shows.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) panelView
					.getLayoutParams();
			layoutParams.width = buffer.getWidth();
			layoutParams.height = buffer.getHeight();

			layoutParams.leftMargin = pivotX;
			layoutParams.topMargin = pivotY;
			
			panelView.setLayoutParams(layoutParams);

		}
        
        panelView.setVisibility(View.VISIBLE);
        
        animateLift(panelView);
        
        state = POSITION_LIFTED;
		
	}
	
	/**
	 * Re-renders in the lifted look and reassigns the bitmap so the view redraws with dragItem's
	 * current appearance.
	 */
	public void refreshBitmap() {
		
		Bitmap buffer = getBuffer();
		
		renderToBitmap(buffer, true, true, true);
		
        panelView.setImageBitmap(buffer);
		
	}
	
	public ItemInfo getDragItem() {
		return dragItem;
	}
	
	/**
	 * Hands back the item and detaches the displayed drawable, clearing its callback; state and
	 * visibility are left as they are.
	 */
	public ItemInfo releaseItem() {
		
		ItemInfo item = dragItem;
		dragItem = null;
		
		Drawable drawable = panelView.getDrawable();
		
		panelView.setImageDrawable(null);
		
		if (drawable != null) {
			drawable.setCallback(null);
		}
		
		return item;
		
	}
	
	/**
	 * Moves the item so its top-left lands on (x, y): the shift is the target minus the item's
	 * current place, innerLeft plus view X, so x 300, innerLeft 20 and view X 200 give 80. State
	 * becomes settling either way; only with a callback does finishDrop later reset state and
	 * clear dragItem.
	 */
	public void animateBack(int x, int y, final ItemCallback callback) {
		
		renderToBitmap(getBuffer(), false, true, true);
		
		int horizontal = x - (host.innerLeft + getViewX());
    	int vertical = y - (host.minMargin + getViewY());
    	
    	AnimationEndCallback animationCallback = null;
    	
    	if (callback != null) {
    		animationCallback = new AnimationEndCallback() {
				
				@Override
				public void onAnimationEnd(Object sender) {
					finishDrop(callback);
				}
				
			};
    	} 
    	
    	animateDrop(panelView, horizontal, vertical, animationCallback);
		
		state = POSITION_SETTLING;
		
	}
	
	/**
	 * Same ending as animateTo: steady state first, dragItem cleared before the callback, then
	 * hideTask posted.
	 */
	private void finishDrop(ItemCallback callback) {
		
		state = POSITION_STEADY;
		
    	ItemInfo item = dragItem;
    	dragItem = null;
    	callback.onItemReady(item);
    	
		handler.post(hideTask);
		
	}
	
	public boolean hasItem() {
		return dragItem != null;
	}
	
	/**
	 * False whenever no item is held, even if state still names an animation.
	 */
	public boolean isAnimating() {
		
		if (dragItem == null) {
			return false;
		}
		
		return state == POSITION_IN_ANIMATION || 
			   state == POSITION_SETTLING ||
			   state == POSITION_DROP_PENDING;
		
	}
	
	/**
	 * Subtracts the startDrag offsets so the view follows the given point at the original grab
	 * distance.
	 */
	@SuppressLint("NewApi")
	public void setPosition(int x, int y) {
		
		int horizontal, vertical;
		
		horizontal = Math.round(x - offsetX);
        vertical = Math.round(y - offsetY);
        
        if (Application.hasPropertyAnimation) {
        	
        	panelView.setTranslationX(horizontal);
        	panelView.setTranslationY(vertical);
        	
        } else {
        	
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) panelView
					.getLayoutParams();

			layoutParams.leftMargin = horizontal;
			layoutParams.topMargin = vertical;

			panelView.setLayoutParams(layoutParams);
			
		}
		
	}
	
	/**
	 * Gives the center of the item's cell in parent coordinates: innerLeft 20, cellWidth 80 and
	 * view X 100 give x = 20 + 40 + 100 = 160.
	 */
	public void getDragPosition(Point dragPosition) {
		
		computeCenter(dragPosition);
		
		dragPosition.x += getViewX(); 
		dragPosition.y +=  getViewY();
		
	}
	
	private void computeCenter(Point dragPosition) {
		
		dragPosition.x = host.innerLeft + host.cellWidth / 2;
		dragPosition.y = host.minMargin + host.cellHeight / 2;
		
	}
	
	/**
	 * Computed as view X plus innerLeft, which is the item's left edge in parent coordinates.
	 */
	public int getCenterX() {
		return getViewX() + host.innerLeft;
	}
	
	/**
	 * Needs a drag item; with dragItem null the call throws NullPointerException.
	 */
	public boolean matchesName(String packageName) {
		return dragItem.getPackageName().equals(packageName);
	}
	
	/**
	 * True only when the dragged item is a FolderInfo.
	 */
	public boolean isWidgetItem() {
		return dragItem instanceof FolderInfo;
	}
	
	/**
	 * While an item is held, isAnimating reports true in this state.
	 */
	public void setDropPending() {
		state = POSITION_DROP_PENDING;
	}
	
	public boolean isDropPending() {
		return state == POSITION_DROP_PENDING;
	}
	
	/**
	 * Spans from the view position, with the top raised by minMargin, to the view position plus
	 * the buffer's width and height.
	 */
	public Rect getBounds() {
		
		Rect rect;
		Bitmap buffer;
		int left, top;
		
		buffer = getBuffer();
		
		left = getViewX();
    	top = getViewY();
    	
    	rect = new Rect(left, top - host.minMargin, left + buffer.getWidth(), top + buffer.getHeight());
    	
    	return rect;
    	
	}
	
	/**
	 * Grows the view from 1.0 to 1.2 over 200 ms.
	 */
	@SuppressLint("NewApi")
	private void animateLift(ImageView image) {
		
		if (Application.hasPropertyAnimation) {
			
			AnimatorSet animatorSet = new AnimatorSet();
			
	        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(image, "scaleX", new float[]{1.0f, 1.2f});
	        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(image, "scaleY", new float[]{1.0f, 1.2f});
	        
	        // A cached Point serves as scratch; computeCenter overwrites it with the cell center,
	        // which becomes the scale pivot.
	        Point point = drawableCache.getPoint(0);
	        
	        computeCenter(point);
	        
	        image.setPivotX(point.x);
	        image.setPivotY(point.y);
	        
	        animatorSet.setDuration(200);
	        
	        animatorSet.playTogether(objectAnimator1, objectAnimator2);
	        animatorSet.start();
	        
		} else {
			
			// View animations scale from the view's top-left, so a translate up and left plays
			// alongside: with cellWidth 80 it is 80 × 0.20000005 / 2, about 8 px. fillAfter keeps
			// the lifted transform after the set ends.
			AnimationSet animationSet = new AnimationSet(true);
			
			animationSet.setFillAfter(true);
			
			float horizontal = host.cellWidth * 0.20000005f / 2;
	        float vertical = host.cellHeight * 0.20000005f / 2;
	        
	        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, -horizontal, 0.0f, -vertical);
	        
	        translateAnimation.setDuration(200);
	        
	        animationSet.addAnimation(translateAnimation);
	        
	        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 
	        		1.0f, 1.2f);
	        
	        scaleAnimation.setDuration(200);
	        
	        animationSet.addAnimation(scaleAnimation);
	        
			image.startAnimation(animationSet);
	        
		}
		
	}
	
	/**
	 * Scales from 1.2 back to 1.0 over 200 ms while shifting by (horizontal, vertical) from the
	 * current position; a callback, when given, is attached through the drop listener.
	 */
	@SuppressLint("NewApi")
	private void animateDrop(ImageView image, float horizontal, float vertical, final AnimationEndCallback callback) {
		
		if (Application.hasPropertyAnimation) {
			
			float translationX = image.getTranslationX();
	        float translationY = image.getTranslationY();
			
			AnimatorSet animatorSet = new AnimatorSet();
			
	        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(image, "translationX", new float[]{translationX, translationX + horizontal});
	        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(image, "translationY", new float[]{translationY, translationY + vertical});
	        
	        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(image, "scaleX", new float[]{1.2f, 1.0f});
	        ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(image, "scaleY", new float[]{1.2f, 1.0f});
	        
	        Point point = drawableCache.getPoint(0);
	        
	        computeCenter(point);
	        
	        image.setPivotX(point.x);
	        image.setPivotY(point.y);
	        
	        animatorSet.setDuration(200);
	        
	        animatorSet.playTogether(objectAnimator1, objectAnimator2, objectAnimator3, objectAnimator4);
	        
	        if (callback != null) {
		        animatorSet.addListener(new DropAnimatorListener(this, callback));
	        }
	        	
	        animatorSet.start();
	        
		} else {
			
			// The translate starts at the same inset animateLift ended at, so the view continues
			// from its lifted offset; without fillAfter the transform is not kept once the set
			// ends.
			AnimationSet animationSet = new AnimationSet(true);
			
			float horizontalInset = host.cellWidth * 0.20000005f / 2;
	        float verticalInset = host.cellHeight * 0.20000005f / 2;
	        
	        TranslateAnimation translateAnimation = new TranslateAnimation(-horizontalInset, horizontal,
	        		-verticalInset, vertical);
	        
	        translateAnimation.setDuration(200);
	        
	        animationSet.addAnimation(translateAnimation);
	        
	        ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f, 1.0f, 
	        		1.2f, 1.0f);
	        
	        scaleAnimation.setDuration(200);
	        
	        animationSet.addAnimation(scaleAnimation);
	        
			if (callback != null) {
				
				animationSet.setAnimationListener(new DropAnimationListener(this,  callback));
			
			}
			
			image.startAnimation(animationSet);
		
		}
		
	}
	
	/**
	 * Shrinks the view to dot size and moves it over 300 ms; zoom is dotSize over the cell size.
	 * With the pivot at (0, 0) the inset shrinks too, so innerLeft × zoom is subtracted to land
	 * the item on (x, y): dotSize 20, cellWidth 80 and innerLeft 20 give zoomx 0.25 and a 5 px
	 * shift, so x 100 becomes translation 95.
	 */
	@SuppressLint("NewApi")
	public void animateSettle(ImageView image, int x, int y, int fromX, int fromY, AnimationEndCallback callback) {
		
		float zoomx = (float) host.dotSize / (float) host.cellWidth;
        float zoomy = (float) host.dotSize / (float) host.cellHeight;
        
        if (Application.hasPropertyAnimation) {

        	x = x - Math.round(host.innerLeft * zoomx);
        	y = y - Math.round(host.minMargin * zoomy);
        	
        	AnimatorSet animatorSet = new AnimatorSet();
         	
             ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(image, "scaleX", new float[]{1.0f, zoomx});
             ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(image, "scaleY", new float[]{1.0f, zoomy});
             
             ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(image, "translationX", new float[]{fromX, x});
             ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(image, "translationY", new float[]{fromY, y});
 	        
 	        image.setPivotX(0);
 	        image.setPivotY(0);
 	        
 	        animatorSet.setDuration(300);
 	        
 	        animatorSet.playTogether(objectAnimator3, objectAnimator4, objectAnimator1, objectAnimator2);
 	        
 	        animatorSet.addListener(new DropAnimatorListener(this, callback));
 	        animatorSet.start();
 	        
		} else {

        	// TranslateAnimation moves relative to the view's laid-out place, so the current
        	// position fromX, fromY is subtracted as well.
        	x = x - Math.round(host.innerLeft * zoomx) - fromX;
        	y = y - Math.round(host.minMargin * zoomy) - fromY;

			AnimationSet animationSet = new AnimationSet(true);

			// fillAfter keeps the shrunk, moved transform until the view is hidden.
			animationSet.setFillAfter(true);
			
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, zoomx, 1.0f, zoomy);

			scaleAnimation.setDuration(300);

			animationSet.addAnimation(scaleAnimation);
			
			TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, x, 0.0F, y);

			translateAnimation.setDuration(300);

			animationSet.addAnimation(translateAnimation);

			if (callback != null) {

				animationSet.setAnimationListener(new DropAnimationListener(this, callback));

			}

			image.startAnimation(animationSet);

		}
        
	}

}
