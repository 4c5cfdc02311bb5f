package com.gexin.im;

/**
 * The layout params of a recipient tag in GexinLayout: FlowLayoutParams under the name the tag
 * listeners use.
 */
public class TagLayoutParams extends FlowLayoutParams
{
	public TagLayoutParams(int horizontalSpacing, int verticalSpacing)
	{
		super(horizontalSpacing, verticalSpacing);
	}
}
