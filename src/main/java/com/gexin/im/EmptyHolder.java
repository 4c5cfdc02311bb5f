/*
 * Final class with no members, holding no state and defining no behavior.
 */
package com.gexin.im;

public final class EmptyHolder
{

}
