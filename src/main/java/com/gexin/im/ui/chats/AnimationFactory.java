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

	private static Animation inFromRight()
	{
		return slide(1.0F, 0.0F);
	}

	private static Animation inFromLeft()
	{
		return slide(-1.0F, 0.0F);
	}

	private static Animation outToLeft()
	{
		return slide(0.0F, -1.0F);
	}

	private static Animation outToRight()
	{
		return slide(0.0F, 1.0F);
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
		return inFromRight();
	}

	public static Animation enterSecondaryAnimation()
	{
		return fadeIn();
	}

	public static Animation exitAnimation()
	{
		return outToLeft();
	}

	public static Animation exitSecondaryAnimation()
	{
		return fadeOut();
	}

	public static Animation enterLeft()
	{
		return inFromLeft();
	}

	public static Animation enterRight()
	{
		return inFromRight();
	}

	public static Animation exitLeft()
	{
		return outToLeft();
	}

	public static Animation exitRight()
	{
		return outToRight();
	}

	public static Animation inAnimation()
	{
		return inFromRight();
	}

	public static Animation inFollowAnimation()
	{
		return fadeIn();
	}

	public static Animation outAnimation()
	{
		return outToLeft();
	}

	public static Animation outFollowAnimation()
	{
		return fadeOut();
	}

	public static Animation slideIn()
	{
		return inFromRight();
	}

	public static Animation slideOut()
	{
		return outToLeft();
	}

	public static Animation slideInAnimation()
	{
		return inFromRight();
	}

	public static Animation slideOutAnimation()
	{
		return outToLeft();
	}

	public static Animation slideInFromLeft()
	{
		return inFromLeft();
	}

	public static Animation slideInFromRight()
	{
		return inFromRight();
	}

	public static Animation slideOutToLeft()
	{
		return outToLeft();
	}

	public static Animation slideOutToRight()
	{
		return outToRight();
	}

	public static Animation slideRootIn()
	{
		return inFromLeft();
	}

	public static Animation slideRootOut()
	{
		return outToRight();
	}

	public static Animation slideContentIn()
	{
		return inFromLeft();
	}

	public static Animation slideContentOut()
	{
		return outToRight();
	}

	public static Animation pageOutAnimation()
	{
		return outToRight();
	}

	public static Animation pageOutAlphaAnimation()
	{
		return fadeOut();
	}

	public static Animation titleInAnimation()
	{
		return inFromLeft();
	}

	public static Animation titleInAlphaAnimation()
	{
		return fadeIn();
	}
}
