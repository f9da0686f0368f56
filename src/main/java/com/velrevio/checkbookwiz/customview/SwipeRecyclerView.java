/*
 * Extends the library's swipe list with custom touch interception. It closes an open row menu when
 * another row is touched, keeps horizontal menu swipes from being taken by parent views, and
 * forwards down and up events to the last grouped decoration added. When item swipe is enabled,
 * the library's own decision is returned unchanged. On each down it stores the touched row's
 * SwipeMenuLayout and position in the inherited mOldSwipedLayout and mOldTouchedPosition fields,
 * which later downs and moves compare against.
 */
package com.velrevio.checkbookwiz.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import com.gavin.com.library.BaseDecoration;
import com.yanzhenjie.recyclerview.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeRecyclerView extends com.yanzhenjie.recyclerview.SwipeRecyclerView {
    /**
     * Mirrors setItemViewSwipeEnabled; true bypasses all custom interception below.
     */
    private boolean allowSwipeDelete = false;
    private static final int INVALID_POSITION = -1;

    private int mDownY;
    private int mDownX;
    private BaseDecoration mDecoration;
    /**
     * When true, a swipe toward the right-hand menu is intercepted by the list itself instead of
     * reaching the row.
     */
    private boolean moveDelete = false;

    public void setTouchDelete(boolean moveDelete) {
        this.moveDelete = moveDelete;
    }

    @Override
    public void setItemViewSwipeEnabled(boolean itemViewSwipeEnabled) {
        super.setItemViewSwipeEnabled(itemViewSwipeEnabled);
        allowSwipeDelete = itemViewSwipeEnabled;

    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SwipeRecyclerView(Context context) {
        super(context);
    }

    @Override
    public void addItemDecoration(ItemDecoration decoration) {
        if (decoration != null) {
            if (decoration instanceof BaseDecoration) {
                // Only the last BaseDecoration added is kept. Touch handling calls it on down,
                // move and up once one is added.
                mDecoration = (BaseDecoration) decoration;
            }
        }
        super.addItemDecoration(decoration);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        boolean isTouch = super.onInterceptTouchEvent(e);
        if (allowSwipeDelete) return isTouch;
        // Any multi-finger gesture is taken by the list.
        if (e.getPointerCount() > 1) return true;
        int action = e.getAction();
        int eventX = ((int) e.getX());
        int eventY =  ((int) e.getY());
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
                isTouch = handleUnDown(eventX,eventY,isTouch);
                return isTouch;
            case MotionEvent.ACTION_DOWN:
                if (mDecoration != null) mDecoration.onEventDown(e);
                mDownX = eventX;
                mDownY = eventY;
                int mTouchedPosition = getChildAdapterPosition(findChildViewUnder(eventX, eventY));
                // Touching a different row while the remembered menu is open closes that menu and
                // intercepts this gesture, so the tap does not reach the new row.
                if (mTouchedPosition != mOldTouchedPosition && mOldSwipedLayout != null && mOldSwipedLayout.isMenuOpen()) {
                    mOldSwipedLayout.smoothCloseMenu();
                    isTouch = true;
                } else {
                    isTouch = false;
                }
                if (isTouch) {
                    mOldSwipedLayout = null;
                    mOldTouchedPosition = INVALID_POSITION;
                } else {//获取touch到的item的菜单
                    // A row without a SwipeMenuLayout leaves the previous record unchanged.
                    SwipeMenuLayout touchedLayout = null;
                    RecyclerView.ViewHolder holder = findViewHolderForAdapterPosition(mTouchedPosition);
                    if (holder != null) {
                        View view = holder.itemView;
                        View menuView = getSwipeMenuView(view);
                        if (menuView instanceof SwipeMenuLayout) {
                            touchedLayout = (SwipeMenuLayout) menuView;
                        }
                    }
                    if (touchedLayout != null) {
                        mOldSwipedLayout = touchedLayout;
                        mOldTouchedPosition = mTouchedPosition;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                isTouch = handleUnDown(eventX,eventY,isTouch);
                // Without a remembered row, the move returns here, skipping both the parent
                // request and the decoration.
                if (mOldSwipedLayout == null) return isTouch;
                ViewParent parent = getParent();
                if (parent == null) return isTouch;
                int mDownMoveX = eventX;
                // dx is positive when the finger moves left, which reveals a right menu or closes
                // an open left one; a negative dx is the mirror case.
                int dx = mDownX - mDownMoveX;
                boolean isRightMenuSwipe = dx > 0 && (mOldSwipedLayout.hasRightMenu() || mOldSwipedLayout.isLeftCompleteOpen());
                boolean isLeftMenuSwipe = dx < 0 && (mOldSwipedLayout.hasLeftMenu() || mOldSwipedLayout.isRightCompleteOpen());
                boolean isMenuSwipe = isRightMenuSwipe || isLeftMenuSwipe;
                if (moveDelete) {
                    if (isRightMenuSwipe) return true;
                    // Asking parents not to intercept during a menu swipe keeps an outer scrolling
                    // container from stealing the horizontal drag.
                    parent.requestDisallowInterceptTouchEvent(isMenuSwipe);
                } else {
                    parent.requestDisallowInterceptTouchEvent(isMenuSwipe);
                }
                // 继续执行 ACTION_UP 的处理
            case MotionEvent.ACTION_UP:
                // A move falls through to here, so the decoration's up handler also runs on every
                // move; a true result makes the list intercept.
                if (mDecoration != null && mDecoration.onEventUp(e)) {
                    isTouch = true;
                }
                break;
        }
        return isTouch;
    }

    /**
     * Example with slop 8 and a down at (100,100): a move to (80,95) gives deltaX 20 and deltaY 5,
     * a horizontal drag, so false. A move to (98,130) gives deltaY −30, so the earlier decision is
     * kept. A move to (103,104) stays inside the slop and gives false.
     */
    private boolean handleUnDown(int moveX, int moveY,boolean isTouch) {
        int deltaX = mDownX - moveX;
        int deltaY = mDownY - moveY;
        if (Math.abs(deltaX) > mScaleTouchSlop && Math.abs(deltaX) > Math.abs(deltaY)) {
            return false;
        } else if (Math.abs(deltaY) >= mScaleTouchSlop || Math.abs(deltaX) >= mScaleTouchSlop) {
            return isTouch;
        }
        return false;
    }

    /**
     * Searches the row's view tree breadth-first for the first SwipeMenuLayout. If none exists it
     * returns itemView, which the caller's instanceof check then rejects.
     */
    private View getSwipeMenuView(View itemView) {
        if (itemView instanceof SwipeMenuLayout) return itemView;
        List<View> list = new ArrayList<>();
        list.add(itemView);
        while (list.size() > 0) {
            View v = list.remove(0);
            if (v instanceof ViewGroup) {
                if (v instanceof SwipeMenuLayout) return v;
                ViewGroup vg = (ViewGroup) v;
                int cCount = vg.getChildCount();
                for (int i = 0; i < cCount; i++) {
                    list.add(vg.getChildAt(i));
                }
            }
        }
        return itemView;
    }
}
