/*
 * Animation listener built by SlideAnimations. When built with false, the slide-out case, it sets
 * the panel GONE and clears the animation from animatedView at the end. When built with true,
 * nothing happens. Start and repeat events are ignored.
 */
package se.talmevia.util;

import android.view.View;
import android.view.animation.Animation;

final class SlideAnimationListener implements Animation.AnimationListener {
	final boolean hideOnEnd;
	final View panel;
	final View animatedView;

	SlideAnimationListener(boolean hideOnEnd, View panelToSlide,
			View animatedView) {
		this.hideOnEnd = hideOnEnd;
		this.panel = panelToSlide;
		this.animatedView = animatedView;
	}

	@Override
	public final void onAnimationEnd(Animation a) {
		if (!hideOnEnd) {
			panel.setVisibility(View.GONE);
			animatedView.clearAnimation();
		}
	}

	@Override
	public final void onAnimationRepeat(Animation a) {
	}

	@Override
	public final void onAnimationStart(Animation a) {
	}
}
