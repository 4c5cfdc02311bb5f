package com.gexin.im.ui.chats;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The page transition animations. Each call returns a new animation: a slide across the view's
 * own width, or a fade (the "alpha", "follow", "secondary" and "fade" ones). "In" and "enter"
 * bring a page onto the screen and "out" and "exit" take it off; moving forward (to a chat) pages
 * come in from the right and leave to the left, going back (root, content, title, pageOut) they
 * come in from the left and leave to the right.
 */
public final class AnimationFactory
{
	private static final long DURATION = 300L;

	private AnimationFactory()
	{
	}

	private static Animation slide(float fromX, float toX)
	{
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
				Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, 0.0F,
				Animation.RELATIVE_TO_SELF, 0.0F);
		animation.setDuration(DURATION);
		return animation;
	}

	private static Animation fade(float from, float to)
	{
		Animation animation = new AlphaAnimation(from, to);
		animation.setDuration(DURATION);
		return animation;
	}

	public static Animation fadeIn()
	{
		return fade(0.0F, 1.0F);
	}

	public static Animation fadeOut()
	{
		return fade(1.0F, 0.0F);
	}

	public static Animation fadeInAnimation()
	{
		return fadeIn();
	}

	public static Animation fadeOutAnimation()
	{
		return fadeOut();
	}

	public static Animation enterAnimation()
	{
		return slideInFromRight();
	}

	public static Animation enterSecondaryAnimation()
	{
		return fadeIn();
	}

	public static Animation exitAnimation()
	{
		return slideOutToLeft();
	}

	public static Animation exitSecondaryAnimation()
	{
		return fadeOut();
	}

	public static Animation enterLeft()
	{
		return slideInFromLeft();
	}

	public static Animation enterRight()
	{
		return slideInFromRight();
	}

	public static Animation exitLeft()
	{
		return slideOutToLeft();
	}

	public static Animation exitRight()
	{
		return slideOutToRight();
	}

	public static Animation inAnimation()
	{
		return slideInFromRight();
	}

	public static Animation inFollowAnimation()
	{
		return fadeIn();
	}

	public static Animation outAnimation()
	{
		return slideOutToLeft();
	}

	public static Animation outFollowAnimation()
	{
		return fadeOut();
	}

	public static Animation slideIn()
	{
		return slideInFromRight();
	}

	public static Animation slideOut()
	{
		return slideOutToLeft();
	}

	public static Animation slideInAnimation()
	{
		return slideInFromRight();
	}

	public static Animation slideOutAnimation()
	{
		return slideOutToLeft();
	}

	public static Animation slideInFromLeft()
	{
		return slide(-1.0F, 0.0F);
	}

	public static Animation slideInFromRight()
	{
		return slide(1.0F, 0.0F);
	}

	public static Animation slideOutToLeft()
	{
		return slide(0.0F, -1.0F);
	}

	public static Animation slideOutToRight()
	{
		return slide(0.0F, 1.0F);
	}

	public static Animation slideRootIn()
	{
		return slideInFromLeft();
	}

	public static Animation slideRootOut()
	{
		return slideOutToRight();
	}

	public static Animation slideContentIn()
	{
		return slideInFromLeft();
	}

	public static Animation slideContentOut()
	{
		return slideOutToRight();
	}

	public static Animation pageOutAnimation()
	{
		return slideOutToRight();
	}

	public static Animation pageOutAlphaAnimation()
	{
		return fadeOut();
	}

	public static Animation titleInAnimation()
	{
		return slideInFromLeft();
	}

	public static Animation titleInAlphaAnimation()
	{
		return fadeIn();
	}
}
