/*
 * ServerConfig subclass carrying a process-wide Resources reference in a public static field.
 */
package im.gexin.talk.contact2;

import android.content.res.Resources;

public class ResourceHolder extends ServerConfig
{

    public static Resources resources;

    public ResourceHolder()
    {
    }
}
