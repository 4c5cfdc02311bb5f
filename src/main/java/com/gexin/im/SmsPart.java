/*
 * Plain field holder for an address, part index, timestamp and text, with no behavior.
 */
package com.gexin.im;

class SmsPart
{
	String address;
	int partIndex;
	long timestamp;
	String text;
}
