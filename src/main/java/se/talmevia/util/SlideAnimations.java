/*
 * Builds 200 ms vertical slide animations with deceleration for a button panel and attaches the
 * listener that hides it after sliding out.
 */
package se.talmevia.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public final class SlideAnimations {
	public static Animation createSlideAnimation(View activeButton,
			View activeButtonPanel, boolean slideIn) {
		// Sliding in moves from one panel height above to rest; sliding out moves the reverse way.
		// The height is read now, so a panel that has not been laid out (height 0) does not move.
		TranslateAnimation ta1 = new TranslateAnimation(
				Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
				slideIn ? -activeButtonPanel.getHeight() : 0.0f,
				Animation.ABSOLUTE, slideIn ? 0.0f
						: -activeButtonPanel.getHeight());
		ta1.setInterpolator(new DecelerateInterpolator());
		ta1.setDuration(200);
		SlideAnimationListener animListener = new SlideAnimationListener(
				slideIn, activeButtonPanel, activeButton);

		ta1.setAnimationListener(animListener);
		return ta1;
	}
}
