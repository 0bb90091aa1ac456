/*
 * Animates a typing indicator of three dots that pulse in turn, optionally with a capitalized text
 * label. The constructor gives the dots one shared background and sets the label only for
 * indicator style 1. bindMessage cancels any running pulse, builds a fresh looping AnimatorSet and
 * starts it, and resetAnimation stops the pulse and restores the dots' scale.
 */
package app.chat.cards;

import app.color.ColorUtils;
import app.resources2.StringRes;
import app.resources2.ViewResourceIds;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

public class TypingIndicatorHolder extends BaseMessageHolder {

    public AnimatorSet pulseAnimator;
    public View firstDot;
    public View secondDot;
    public View thirdDot;
    public TextView label;

    public TypingIndicatorHolder(View itemView, ConstraintLayout parent) {
        super(itemView);

        setContentLayout(parent);

        firstDot = itemView.findViewById(ViewResourceIds.typingDotFirst);
        secondDot = itemView.findViewById(ViewResourceIds.typingDotSecond);
        thirdDot = itemView.findViewById(ViewResourceIds.typingDotThird);


        // A single drawable instance is shared by all three dots, so any change to it shows on
        // every dot.
        GradientDrawable dotBg = ColorUtils.createShapeDrawable(1, ColorUtils.getAttrColor(firstDot.getContext(), android.R.attr.textColorTertiary));

        firstDot.setBackground(dotBg);
        secondDot.setBackground(dotBg);
        thirdDot.setBackground(dotBg);

        // Style 1 also shows a text label next to the dots
        if(ColorUtils.getTypingIndicatorStyle(firstDot.getContext()) == 1) {
            // For other styles the label is never looked up and stays null.
            label = itemView.findViewById(ViewResourceIds.typingLabel);
            String labelText = getContext().getResources().getString(StringRes.typingLabel);
            // Only the first character is upper-cased, so "abc" becomes "Abc"; the label string
            // needs at least one character for substring(0, 1).
            String capitalizedText = labelText.substring(0, 1).toUpperCase() + labelText.substring(1);
            label.setText(capitalizedText);
        }
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);
        // A pulse still running from an earlier bind is cancelled and its dots are reset before
        // the new set replaces the field.
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            resetAnimation();
        }
        // Each dot grows to 1.6 times its size and shrinks back, on both axes.
        ObjectAnimator firstDot1 = ObjectAnimator.ofFloat(firstDot, "scaleX", 1, 1.6f, 1);
        ObjectAnimator firstDot2 = ObjectAnimator.ofFloat(firstDot, "scaleY", 1, 1.6f, 1);

        AnimatorSet firstDotAnimator = new AnimatorSet();
        firstDotAnimator.playTogether(firstDot1, firstDot2);

        ObjectAnimator secondDot1 = ObjectAnimator.ofFloat(secondDot, "scaleX", 1, 1.6f, 1);
        ObjectAnimator secondDot2 = ObjectAnimator.ofFloat(secondDot, "scaleY", 1, 1.6f, 1);

        AnimatorSet secondDotAnimator = new AnimatorSet();
        secondDotAnimator.playTogether(secondDot1, secondDot2);
        secondDotAnimator.setStartDelay(250);

        ObjectAnimator thirdDot1 = ObjectAnimator.ofFloat(thirdDot, "scaleX", 1, 1.6f, 1);
        ObjectAnimator thirdDot2 = ObjectAnimator.ofFloat(thirdDot, "scaleY", 1, 1.6f, 1);

        AnimatorSet thirdDotAnimator = new AnimatorSet();
        thirdDotAnimator.playTogether(thirdDot1, thirdDot2);
        // Start delays of 0, 250 and 500 ms stagger the dots. With the 500 ms duration below, one
        // round ends when the third dot finishes at 1000 ms.
        thirdDotAnimator.setStartDelay(500);

        pulseAnimator = new AnimatorSet();
        pulseAnimator.playTogether(firstDotAnimator, secondDotAnimator, thirdDotAnimator);
        pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // A duration and interpolator set on an AnimatorSet apply to every child animator and
        // override the children's own values.
        pulseAnimator.setDuration(500);
        pulseAnimator.addListener(new Animator.AnimatorListener() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                // The flag is cleared at each start so that a restarted round can loop again.
                cancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Loop the pulse unless it was cancelled
                if (!cancelled) {
                    animation.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // cancel() on an Android animator also triggers onAnimationEnd, so this flag is
                // what keeps onAnimationEnd from restarting the loop.
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        pulseAnimator.start();
    }

    /**
     * Must run after bindMessage has created pulseAnimator. cancel leaves the dots at whatever
     * scale they had mid-pulse, so each one is set back to 1.
     */
    public void resetAnimation() {
        pulseAnimator.cancel();
        firstDot.setScaleX(1);
        firstDot.setScaleY(1);

        secondDot.setScaleX(1);
        secondDot.setScaleY(1);

        thirdDot.setScaleX(1);
        thirdDot.setScaleY(1);

    }
}
