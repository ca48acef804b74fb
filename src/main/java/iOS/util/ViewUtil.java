/*
 * Static helpers for view trees: detecting a drag in progress anywhere in a subtree, setting alpha
 * across Android versions, changing a view's height through its layout params, and turning
 * off-screen layers on or off with version-dependent fallbacks.
 */
package iOS.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import iOS.widget.Slider;
import iOS.widget.Switcher;
import iOS.widget.TextView;
import iOS.widget.Draggable;

public class ViewUtil {

    /**
     * 判断视图是否有有效地Switch
     */
    public static boolean hasActiveSwitch(View view) {
        // Any Draggable being dragged counts as an active switch, at any depth.
        if (view instanceof Draggable && ((Draggable)view).isDragging()) {
            return true;
        }

        // Depth-first; the first dragging descendant ends the search.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)view;
            int count = group.getChildCount();

            for (int i = 0; i < count; i++) {
                if (hasActiveSwitch(group.getChildAt(i))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 改变视图的Alpha,3.0以前会递归查找孩子并处理
     */
    @SuppressLint("NewApi")
    public static void setViewAlpha(View view, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // alpha is on a 0-255 scale; e.g. 128 becomes about 0.5, applied to the whole subtree
            // at once.
            view.setAlpha(alpha / 255f);
        } else {
            // Before Honeycomb there is no View alpha, so the value is pushed to each leaf that
            // has its own alpha setter.
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                int count = group.getChildCount();

                for (int i = 0; i < count; i++) {
                    setViewAlpha(group.getChildAt(i), alpha);
                }

            } else if (view instanceof ImageView) {
                ((ImageView)view).setAlpha(alpha);
            } else if (view instanceof TextView) {
                ((TextView)view).setTextAlpha(alpha);
            } else if (view instanceof Switcher) {
                ((Switcher)view).setSwitcherAlpha(alpha);
            } else if (view instanceof Slider) {
                ((Slider)view).setSliderAlpha(alpha);
            } else {
                // Other views can only be shown or hidden: any alpha below 255, e.g. 254, hides
                // them. The TextView matched above is iOS.widget.TextView, so plain Android text
                // views land here.
                view.setVisibility(alpha < 255 ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    /**
     * 改变视图高度
     */
    public static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        // A view with no layout params is left unchanged.
        if (params != null) {
            params.height = height;
            // Reassigning the params makes the view request a new layout with the height.
            view.setLayoutParams(params);
        }
    }

    /**
     * 开启不开启硬件离屏渲染
     */
    @SuppressLint("NewApi")
    public static void setLayerEnabled(View view, boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && view.isHardwareAccelerated()) {
            // 3.0以后使用硬件渲染离屏缓存
            view.setLayerType(enabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
        } else {
            // 3.0以前或者没有开启硬件渲染使用Canvas离屏缓存
            view.setDrawingCacheEnabled(enabled);
        }
    }

    /**
     * 开启不开启离屏渲染
     */
    @SuppressLint("NewApi")
    public static void setLayerEnabledCompat(View view, boolean enabled) {
        // Unlike setLayerEnabled, this does not check isHardwareAccelerated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // 4.1开始使用LAYER_TYPE_HARDWARE开启离屏渲染
            view.setLayerType(enabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 3.0到4.0使用LAYER_TYPE_SOFTWARE开启离屏渲染
            view.setLayerType(enabled ? View.LAYER_TYPE_SOFTWARE : View.LAYER_TYPE_NONE, null);
        } else {
            // 3.0以前使用Canvas离屏缓存
            view.setDrawingCacheEnabled(enabled);
        }
    }
}
