/*
 * Removes every whitespace character from a string with a regex replacement. For example, " 138
 * 0013 " becomes "1380013", which leaves the final trim nothing to remove.
 */
package com.gexin.im.ui.calllog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WhitespaceStripper
{

    public WhitespaceStripper()
    {
    }

    public static String stripWhitespace(String s)
    {
        String ss = s;
        Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
        Matcher matcher = pattern.matcher(ss);
        ss = matcher.replaceAll("");
        return ss.trim();
    }
}
