/*
 * Shows a transparent guide dialog that loops a demonstration: an item fades in, a finger image
 * slides across it, a switch flips on, and then the finger and the item fade before everything
 * resets for the next pass. The constructor registers a receiver for the close-system-dialogs
 * broadcast, and dismiss unregisters it. onCreate inflates the layout and binds the views.
 * onAttachedToWindow then starts the loop, so the views are bound before any animator touches
 * them. The back key and the OK button share one exit animation, which ends in dismiss.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

/**
 * Guide dialog with a looping finger and switch animation.
 */
public class FingerGuideDialog extends BaseDialog {

    private View clickCheckView;
    private View checkRoundView;
    private ImageView fingerView;
    private View itemInside;
    private View checkView;
    private View okButton;
    /**
     * The same set is reused for every pass. Its end listener calls start() on it again while the
     * dialog is showing.
     */
    private AnimatorSet mainAnimator;
    private View dialogMainLayout;
    /**
     * Together with subType, this chooses the description text in onCreate.
     */
    private int type = 0;
    private int subType = 0;

    private final CloseReceiver closeReceiver ;
    private Context context;
    /**
     * Set once the exit animation starts, so a second back press or OK tap does not start another
     * exit.
     */
    private boolean dismissing;

    public FingerGuideDialog(Context context,int type,int subType) {
        super(context, R.style.Transparent);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.type =type;
        this.subType = subType;
        this.context = context;
        dismissing = false;
        closeReceiver = new CloseReceiver();
        // Registering here makes the receiver live from construction, before the dialog is shown.
        // With a null context nothing is registered, and dismiss skips unregistering as well.
        if(context != null){
            context.registerReceiver(closeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }

    }

    /**
     * Must run after setContentView in onCreate, or every lookup would return null.
     */
    private void bindViews() {
        fingerView = (ImageView) findViewById(R.id.iv_finger);
        clickCheckView = findViewById(R.id.iv_click_check);
        itemInside = findViewById(R.id.item_inside);
        checkView = findViewById(R.id.check);
        checkRoundView = findViewById(R.id.check_round);
        dialogMainLayout = findViewById(R.id.dialog_main_layout);
        okButton = findViewById(R.id.ok_button);
    }

    /**
     * One pass lasts 3500 ms: fade-in 500, slide 1000, switch flip 300, then a 700 ms delay,
     * finger fade 500 and item fade 500. The finger travels half the screen width minus dp2px(50);
     * with a 1080 px screen and 150 px for the dp value, that is 390 px.
     */
    private void startAnimations() {

        mainAnimator = new AnimatorSet();

        // 条目淡入
        ObjectAnimator itemFadeIn = ObjectAnimator.ofFloat(itemInside, "alpha", 0, 1).setDuration(500);
        // The reset leaves the item GONE after each pass, so it is made visible here as its
        // fade-in begins.
        itemFadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                itemInside.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        //手指从左向右移动，移动长度为总长度的一半
        ObjectAnimator fingerSlide = ObjectAnimator.ofFloat(fingerView, "translationX", 0
                , DensityUtil.screenWidth / 2 - DensityUtil.dp2px(50))
                .setDuration(1000);

        //白色背景铺开+开关白色小圆点移动
        AnimatorSet switchFlip = new AnimatorSet();
        // Scaling the small click view 56 times on both axes in 300 ms spreads it over the item as
        // a backdrop; a 10 px dot grows to 560 px.
        ObjectAnimator zoom = ObjectAnimator.ofFloat(clickCheckView, "scaleX", 1, 56)
                .setDuration(300);
        ObjectAnimator zoom2 = ObjectAnimator.ofFloat(clickCheckView, "scaleY", 1, 56)
                .setDuration(300);
        // The round knob moves right by dp2px(16) over the same 300 ms, so the knob and the
        // backdrop finish together.
        ObjectAnimator bounce = ObjectAnimator.ofFloat(checkRoundView, "translationX", 0, DensityUtil.dp2px(16))
                .setDuration(300);

        switchFlip.play(zoom).with(zoom2).with(bounce);
        // During the flip the switch shows the check background with the moving knob on top. At
        // the end both helper views are hidden and the switch shows its on drawable instead.
        switchFlip.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                clickCheckView.setVisibility(View.VISIBLE);
                checkView.setBackgroundResource(R.drawable.check_background);
                checkRoundView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                clickCheckView.setVisibility(View.GONE);
                checkView.setBackgroundResource(R.drawable.switch_on);
                checkRoundView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        // 动画结束条目和手指渐变
        AnimatorSet fadeOut = new AnimatorSet();
        ObjectAnimator itemFadeOut = ObjectAnimator.ofFloat(itemInside, "alpha", 1, 0)
                .setDuration(500);
        ObjectAnimator fingerFadeOut = ObjectAnimator.ofFloat(fingerView, "alpha", 1, 0)
                .setDuration(500);
        // The delay holds the switched-on state for 700 ms before anything fades.
        fadeOut.setStartDelay(700);
        // The finger fades first and the item only after it.
        fadeOut.play(fingerFadeOut).before(itemFadeOut);
        fadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        // These three calls chain the four steps strictly in sequence.
        mainAnimator.play(itemFadeIn).before(fingerSlide);
        mainAnimator.play(fingerSlide).before(switchFlip);
        mainAnimator.play(switchFlip).before(fadeOut);

        mainAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // clearAnimation only affects view animations, not property animators, so it is
                // the reset below that returns these views to their starting values.
                fingerView.clearAnimation();
                itemInside.clearAnimation();
                clickCheckView.clearAnimation();

                // Restores the alpha and position left behind by the fade and the slide, and turns
                // the switch back off, so every pass starts from the same state.
                fingerView.setAlpha(1.0f);
                fingerView.setTranslationX(0);
                itemInside.setAlpha(1.0f);
                checkView.setBackgroundResource(R.drawable.switch_off);

                // The item goes back to GONE so that the next fade-in's start listener can reveal
                // it again.
                itemInside.setVisibility(View.GONE);
                clickCheckView.setVisibility(View.GONE);
                fingerView.setVisibility(View.VISIBLE);

                // Restarting here makes the guide loop for as long as it is shown. cancel() and
                // end() also reach onAnimationEnd, so either one restarts the cycle while it is
                // shown; once it is dismissed, the cycle that is running is the last.
                if (isShowing()) {
                    mainAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mainAnimator.start();
    }

    /**
     * Dismisses the dialog when the system asks dialogs to close, for example when the home key is
     * pressed.
     */
    class CloseReceiver extends BroadcastReceiver
    {
        private CloseReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (isShowing())
                dismiss();
        }
    }


    @Override
    public void dismiss() {
        // The receiver is unregistered after the window is dismissed.
        super.dismiss();
        if (closeReceiver != null && context != null)
            context.unregisterReceiver(closeReceiver);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starting here rather than in onCreate runs the loop once the window is attached, after
        // bindViews has filled the view fields.
        startAnimations();
    }

    @Override
    public void onBackPressed() {
        if (isShowing() && !dismissing) {
            // Removing the listener stops the OK button from re-entering this method while the
            // exit runs.
            okButton.setOnClickListener(null);
            dismissing = true;
            final AnimatorSet exitAnimator = new AnimatorSet();
            // With the pivot at the right edge and the vertical middle, the layout collapses and
            // tilts toward its right side.
            dialogMainLayout.setPivotX(dialogMainLayout.getWidth());
            dialogMainLayout.setPivotY(dialogMainLayout.getHeight() / 2);

            AnimatorSet shrink = new AnimatorSet();

            AnimatorSet grow = new AnimatorSet();
            ObjectAnimator zoomInX = ObjectAnimator.
                    ofFloat(dialogMainLayout, "scaleX", 1f, 1.05f).setDuration(200);
            ObjectAnimator zoomInY = ObjectAnimator.
                    ofFloat(dialogMainLayout, "scaleY", 1f, 1.05f).setDuration(200);
            grow.play(zoomInX).with(zoomInY);
            ObjectAnimator shrinkX = ObjectAnimator.
                    ofFloat(dialogMainLayout, "scaleX", 1.05f, 0).setDuration(500);
            ObjectAnimator shrinkY = ObjectAnimator.
                    ofFloat(dialogMainLayout, "scaleY", 1.05f, 0).setDuration(500);
            ObjectAnimator tilt = ObjectAnimator.ofFloat(dialogMainLayout, "rotation", 0f, -22.5f).setDuration(500);
            // grow runs first for 200 ms up to 105%. Then shrink takes scaleX and scaleY from 1.05
            // to 0 with a -22.5 degree turn over 500 ms, which makes 700 ms in all.
            shrink.play(shrinkX).with(shrinkY).with(tilt).after(grow);

            ObjectAnimator buttonFadeOut = ObjectAnimator.ofFloat(okButton, "alpha", 1, 0).setDuration(700);
            // Animates the click layout's background from 0, which is fully transparent, to the
            // trans colour over the same 700 ms as the button fade.
            ObjectAnimator backgroundFade = ObjectAnimator.ofInt(findViewById(R.id.click_layout), "backgroundColor",
                    0, getContext().getResources().getColor(R.color.trans));
            // ArgbEvaluator blends each colour channel separately. Without it the packed int would
            // be interpolated as one number and pass through unrelated colours.
            backgroundFade.setEvaluator(new ArgbEvaluator());
            backgroundFade.setDuration(700);

            exitAnimator.play(shrink).with(buttonFadeOut).with(backgroundFade);
            // Set on the whole set, the accelerating curve applies to each child animator, so the
            // exit starts slowly and speeds up.
            exitAnimator.setInterpolator(new AccelerateInterpolator());

            exitAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The dialog may already be gone, for example after the close broadcast, so
                    // dismiss runs only while it is still showing.
                    if (isShowing())
                        dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            exitAnimator.start();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_guid_single_page);
        TextView description  = (TextView)findViewById(R.id.txt_des);

        // Only type 2 with subType 1 replaces the description; every other combination keeps the
        // text from the layout.
        switch (type){
            case 2:{
                if(subType == 1){
                    description.setText(context.getResources().getString(R.string.authority_info_tips));
                }
                break;
            }
        }

        // The OK button takes the same exit path as the back key.
        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                if (isShowing())
                {
                onBackPressed();

                }
            }
        });

        // Outside taps leave the dialog open, so it closes through the back key, OK or the close
        // broadcast.
        setCanceledOnTouchOutside(false);
        bindViews();
    }
}
