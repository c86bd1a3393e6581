/*
 * A pull-down notification panel that starts hidden above the screen, at Y equal to minus
 * drawerHeight, and follows the finger down to 0. onTouchEvent feeds a GestureDetector: onScroll
 * moves the panel through childMove, while onFling and the ACTION_UP rule choose between expand
 * (animate to 0) and moveToTop (animate back to minus drawerHeight). Each animation clears
 * canAnimate while it runs. At its end it sets opened, switches the top child and notification
 * list clickable and touchable, and reports to the DrawerListener. While closed, the layout
 * intercepts every touch, so its children get none.
 */
package clock.lock.screen.clocklocker.screenclock.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import clock.lock.screen.clocklocker.AppApplication;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import unnamed.DensityUtil;
import unnamed.SharedPrefsProvider;

/**
 * 下拉 通知view
 */
public class SlidingDrawerLayout extends LinearLayout {
    /**
     * Length of every animation, including a moveToTop call that was passed guideDuration.
     */
    private final long animDuration = 300;
    /**
     * Only a marker compared with moveToTop's argument: it suppresses showHigh and triggers
     * guideFinish, but does not change how long the animation runs.
     */
    private final long guideDuration = 1000;
    private DrawerListener listener;
    private View dropDownView;
    private View topChild, bottomChild;
    private MyRecyclerView notificationList;
    /**
     * Phone height minus the top margin, which is also how far the panel hides above the screen.
     * For example, 1920 minus 72 gives 1848.
     */
    private int drawerHeight;
    /**
     * False from an animation's start until its end or cancel, so an expand or moveToTop call made
     * meanwhile is ignored.
     */
    private boolean canAnimate = true;
    private boolean opened = false;
    private boolean flinging;
    /**
     * When false, onTouchEvent ignores the event and returns false. The end of moveToTop sets it
     * back to true.
     */
    private boolean canScroll = true;
    private float topMargin = 0;
    /**
     * Panel Y at ACTION_DOWN. Drag distances are measured from it.
     */
    private float startTranslationY;
    /**
     * Pixels the panel must have moved since the down event before a fling opens or closes it.
     */
    private int flingThreshold = 20;
    private GestureDetector gestureDetector;
    private float touchStartY;
    GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            flinging = true;
            float v = getY() - startTranslationY;
            if (v > flingThreshold) {
                if (!isOpenDrawer()) {
                    expand();
                }
            }
            if (v < -flingThreshold) {
                if (isOpenDrawer()) {
                    moveToTop(animDuration);
                }
            }
            flinging = false;
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            //如果top child距离顶部距离>0，则不移动
            float v = e2.getY() - e1.getY();
            float translationY = v + getY();
            if (translationY > 0) {
                translationY = 0;
            }
            childMove(translationY);
            if (listener != null) {
                listener.showHigh(translationY);
            }
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    };

    public SlidingDrawerLayout(Context context) {
        super(context);
        initViews();
    }


    public SlidingDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SlidingDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        topMargin = getResources().getDimension(R.dimen.dimen_24dp);
        // Math.abs keeps the height positive before the margin is taken off.
        drawerHeight = (int) (Math.abs(DensityUtil.getPhoneHeight(getContext())) - topMargin);
        dropDownView = LayoutInflater.from(getContext()).inflate(R.layout.drop_down_view, this, true);
        topChild = dropDownView.findViewById(R.id.drop_child0);
        bottomChild = dropDownView.findViewById(R.id.drop_child1);
        notificationList = (MyRecyclerView) dropDownView.findViewById(R.id.notificationList);
        gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);
        // Hides the panel, and keeps the list from taking touches until the first expand ends.
        setY(-drawerHeight);
        notificationList.setClickable(false);
        notificationList.setScanTouch(false);
    }

    /**
     * Animates from the current Y to 0, passing each frame through childMove and showHigh. Only
     * after the end does the drawer count as open and the list accept touches.
     */
    private void expand() {
        if (canAnimate) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(getY(), 0);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    childMove(value);
                    if (listener != null) {
                        listener.showHigh(value);
                    }
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    canAnimate = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    canAnimate = true;
                    opened = true;
                    topChild.setClickable(true);
                    notificationList.setClickable(true);
                    notificationList.setScanTouch(true);
                    if (listener != null) {
                        listener.openDrawer();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationStart(Animator animation) {
                    canAnimate = false;
                }
            });
            valueAnimator.setDuration(animDuration);
            valueAnimator.start();
        }
    }

    /**
     * Moves the panel, then places the two children inside it for a parallax slide.
     * dropDownProportion is the top child's share of both heights, at least 0.5. With a top child
     * of 300, a bottom child of 200 and drawerHeight 1848, the share is 0.6 and the switch point
     * is 300/0.6 - 1848 = -1348. Above -1348 the top child is held at the screen top. At -1848, d
     * = -500*0.6 = -300, so the top child sits at 1548, just above the screen, and slides in at
     * 0.6 of the panel's speed.
     */
    public void childMove(float dropY) {
        setY(dropY);
        float childMoveHeight = topChild.getHeight() - drawerHeight;
        float dragDistance = getY() - startTranslationY;
        float dropDownProportion = topChild.getHeight() / (bottomChild.getHeight() + (float) topChild.getHeight());
        if (dropDownProportion < 0.5) {
            dropDownProportion = 0.5f;
        }
        // A bottom child at or above the panel top sends both children back to the panel bottom,
        // the same rest spots that moveToTop restores.
        if (bottomChild.getY() <= 0) {
            bottomChild.setY(drawerHeight - bottomChild.getHeight());
            topChild.setY(drawerHeight - topChild.getHeight());
        }
        if (!isOpenDrawer()) {
            if (dropY >= topChild.getHeight() / dropDownProportion - drawerHeight) {
                topChild.setY(-dropY);
            } else {
                float d = (dropY - (topChild.getHeight() / dropDownProportion - drawerHeight)) * dropDownProportion;
                topChild.setY(-dropY + d);
            }
            // Once the panel is past the bottom height plus childMoveHeight, the bottom child is
            // placed right under the top child's screen-top spot.
            if (dropY >= (bottomChild.getHeight() + childMoveHeight)) {
                bottomChild.setY(-dropY + topChild.getHeight());
            }
        } else {
            // While open, the top child follows only until the panel has moved up by half the
            // bottom child's height. With a bottom child of 200, that is while dragDistance stays
            // above -100.
            if (dragDistance > -bottomChild.getHeight() / 2) {
                if (dropY >= topChild.getHeight() / dropDownProportion - drawerHeight) {
                    topChild.setY(-dropY);
                } else {
                    float d = (dropY - (topChild.getHeight() / dropDownProportion - drawerHeight)) * dropDownProportion;
                    topChild.setY(-dropY + d);
                }
            }
        }
    }

    public void closeDrawer() {
        if (isOpenDrawer()) {
            moveToTop(animDuration);
        }
    }

    public boolean isOpenDrawer() {
        return opened;
    }

    /**
     * Animates back to minus drawerHeight. duration only marks a guide run and is not used as the
     * animation length.
     */
    public void moveToTop(final long duration) {
        if (canAnimate) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(getY(), -drawerHeight);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    childMove(value);
                    if (listener != null && duration != guideDuration) {
                        listener.showHigh(value);
                    }
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    canAnimate = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    canAnimate = true;
                    opened = false;
                    topChild.setClickable(false);
                    // Returns both children to their rest spots, so the next drag starts from the
                    // layout childMove expects.
                    bottomChild.setY(drawerHeight - bottomChild.getHeight());
                    topChild.setY(drawerHeight - topChild.getHeight());
                    notificationList.setClickable(false);
                    notificationList.setScanTouch(false);
                    if (listener != null) {
                        listener.closeDrawer();
                    }
                    if (duration == guideDuration) {
                        listener.guideFinish();
                    }
                    canScroll = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationStart(Animator animation) {
                    canAnimate = false;
                }
            });
            valueAnimator.setDuration(animDuration);
            valueAnimator.start();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While open, normal LinearLayout handling lets children such as the notification list
        // receive touches. While closed, returning true sends every touch to this view's
        // onTouchEvent.
        if (isOpenDrawer()) {
            return super.onInterceptTouchEvent(event);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (canScroll) {
            // The detector sees each event first, so on ACTION_UP onFling runs before the release
            // rule below.
            gestureDetector.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startTranslationY = getY();
                touchStartY = event.getY();
                // touchDrawer is reported on a down event only while the is_first_show_lock flag
                // in the lock preferences is false, which is also its default.
                if (listener != null && !SharedPrefsProvider.getLockSP(AppApplication.getInstance().getApplicationContext()).getBoolean("is_first_show_lock", false)) {
                    listener.touchDrawer();
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (flinging) {
                    return true;
                }
                // A drag of at least moveDistanceMin flips the state, and a shorter one snaps
                // back. With drawerHeight 1848 the cap is 924. Children of 300 + 200 give a
                // threshold of 500, while children totalling 924 or more use 924.
                int moveDistanceMax = drawerHeight / 2;
                int moveDistanceMin = bottomChild.getHeight() + topChild.getHeight();
                if (moveDistanceMin >= moveDistanceMax) {
                    moveDistanceMin = moveDistanceMax;
                }
                float dragDistance = getY() - startTranslationY;
                float moveDistanceY = event.getY() - touchStartY;
                // A near tap while open closes the drawer: the panel moved under 5 px and the
                // finger moved less than 5 px down, and any upward finger move also passes.
                if (Math.abs(dragDistance) < 5 && moveDistanceY < 5 && isOpenDrawer()) {
                    moveToTop(animDuration);
                    return true;
                }
                if (Math.abs(dragDistance) >= moveDistanceMin) {
                    if (isOpenDrawer()) {
                        moveToTop(animDuration);
                    } else {
                        expand();
                    }
                } else {
                    if (isOpenDrawer()) {
                        expand();
                    } else {
                        moveToTop(animDuration);
                    }
                }
            }
            // Returning true keeps the rest of the gesture coming to this view. When scrolling is
            // disabled, false is returned.
            result = true;
        }
        return result;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setOpenChangeListener(DrawerListener l) {
        this.listener = l;
    }


    /**
     * showHigh receives the panel Y for each drag step or animation frame, from minus drawerHeight
     * to 0. openDrawer and closeDrawer fire at animation end, touchDrawer fires on a down event,
     * and guideFinish fires after a guide-marked close.
     */
    public interface DrawerListener {
        void openDrawer();

        void closeDrawer();

        void touchDrawer();

        void showHigh(float y);

        void guideFinish();
    }
}
