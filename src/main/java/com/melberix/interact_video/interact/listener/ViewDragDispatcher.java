/*
 * Lets a view be dragged inside its parent and, on release, snaps it to the centre of a start or
 * an end rectangle. ACTION_DOWN records the raw touch point. Each ACTION_MOVE shifts the view by
 * the raw delta since the previous event and lays it out again. On ACTION_UP after real movement,
 * the view's bounds are tested against mEndRect. The view is snapped there or back to mStartRect,
 * and the result is reported with dragItemsId to the listener. The rectangles are compared with
 * layout bounds, so they must be in the parent's coordinates.
 */
package com.melberix.interact_video.interact.listener;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class ViewDragDispatcher implements View.OnTouchListener {

    /**
     * Raw screen position of the previous event, so each move applies only the step since that
     * event.
     */
    private int lastX, lastY; // 记录移动的最后的位置
    /**
     * True once a nonzero move has been seen since the last ACTION_DOWN; it gates the release
     * handling.
     */
    private boolean hasDragged = false;

    /**
     * Value returned from onTouch.
     */
    private boolean isDrag = false; // 是否在拖拽中
    private boolean isNeedAdsorb = true;
    private MyDragListener myDragListener;
    private RectF mStartRect, mEndRect;

    private String dragItemsId = "";

    public void setDragItemsId(String dragItemsId) {
        this.dragItemsId = dragItemsId;
    }

    public ViewDragDispatcher(RectF startRect, RectF endRect, MyDragListener myDragListener) {
        this.mStartRect = startRect;
        this.mEndRect = endRect;
        this.myDragListener = myDragListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int ea = event.getAction();
        // Parent width and height; the parent is cast to ViewGroup, so the view must sit directly
        // in one.
        int pr = ((ViewGroup) v.getParent()).getWidth();
        int pb = ((ViewGroup) v.getParent()).getHeight();
        switch (ea) {
            case MotionEvent.ACTION_DOWN: // 获取手指第一次接触屏幕
                lastX = (int) event.getRawX(); // 获取触摸事件触摸位置的原始X坐标
                lastY = (int) event.getRawY();
                isDrag = false;
                hasDragged = false;
                break;
            case MotionEvent.ACTION_MOVE: // 获取手指移动的距离
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;

                // A zero delta before any real movement leaves hasDragged false, so a tap without
                // movement never reaches onCompleted.
                if (hasDragged) {
                    isDrag = true;
                } else {
                    if (dx == 0 && dy == 0) {
                        hasDragged = false;
                    } else {
                        hasDragged = true;
                        isDrag = true;
                    }
                }

                // The view keeps its size: e.g. left 10, right 110 and dx -30 give l -20 and r 80,
                // which the checks below move back to l 0 and r 100.
                int l = v.getLeft() + dx;
                int b = v.getBottom() + dy;
                int r = v.getRight() + dx;
                int t = v.getTop() + dy;

                // 下面判断移动是否超出父容器
                if (l < 0) {
                    l = 0;
                    r = l + v.getWidth();
                }
                if (t < 0) {
                    t = 0;
                    b = t + v.getHeight();
                }
                if (r > pr) {
                    r = pr;
                    l = r - v.getWidth();
                }
                if (b > pb) {
                    b = pb;
                    t = b - v.getHeight();
                }

                // 下面这两个是更新系统记录的X，Y轴位置
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();

                // 移动切换位置
                v.layout(l, t, r, b);
                v.postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (hasDragged) {
                    hasDragged = false;
                    // Containment is judged at the dropped position, before any snapping moves the
                    // view.
                    boolean contain = isContain(v, false);
                    if (isNeedAdsorb) {
                        if (!contain) {
                            // Centres the view on the rectangle, e.g. centre (200, 300) and a 100
                            // by 60 view give l 150, t 270, r 250, b 330.
                            l = (int) (mStartRect.centerX() - v.getWidth() / 2);
                            t = (int) (mStartRect.centerY() - v.getHeight() / 2);
                            r = (int) (mStartRect.centerX() + v.getWidth() / 2);
                            b = (int) (mStartRect.centerY() + v.getHeight() / 2);
                            lastX = (int) (mStartRect.centerX());
                            lastY = (int) (mStartRect.centerY());
                            v.layout(l, t, r, b);

                        } else {
                            l = (int) (mEndRect.centerX() - v.getWidth() / 2);
                            t = (int) (mEndRect.centerY() - v.getHeight() / 2);
                            r = (int) (mEndRect.centerX() + v.getWidth() / 2);
                            b = (int) (mEndRect.centerY() + v.getHeight() / 2);
                            lastX = (int) (mEndRect.centerX());
                            lastY = (int) (mEndRect.centerY());
                            v.layout(l, t, r, b);
                        }
                    }

                    // Fires after snapping, with contain still describing where the view was
                    // dropped.
                    myDragListener.onCompleted(contain, dragItemsId);
                }
                break;
        }
        // Always false for ACTION_DOWN, and true afterwards only once movement has been seen.
        return isDrag;
    }

    private boolean isContain(View childV, boolean isStart) {
        RectF parentRect = null;
        if (isStart) {
            parentRect = mStartRect;
        } else {
            parentRect = mEndRect;
        }
        return isContainRect(parentRect, childV);
    }

    private boolean isContainRect(RectF parentRect, View childV) {
        // RectF.contains with four edges is true only when the view's whole bounds lie inside the
        // rectangle.
        return parentRect.contains(childV.getLeft(), childV.getTop(), childV.getRight(), childV.getBottom());
    }
}
