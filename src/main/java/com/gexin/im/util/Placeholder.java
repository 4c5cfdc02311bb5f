/*
 * Holds one static method whose two long parameters are ignored, so calling it has no effect.
 */
package com.gexin.im.util;

/*
 * 什么都不做
 */
public class Placeholder
{
	public static final void doNothing(final long a1, final long a2)
	{
	}
}
