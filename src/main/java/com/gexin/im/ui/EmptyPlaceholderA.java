/*
 * An empty package-private class that declares no members.
 */
package com.gexin.im.ui;

class EmptyPlaceholderA
{
}
