/*
 * A host-only HTTP job that sets no body itself and handles replies exactly as the base class
 * does, differing only by its fixed getProgress value.
 */
package im.gexin.talk.d.c.setting;

import im.gexin.talk.d.net.HttpJob;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

public class BareRequest extends HttpJob
{
    public BareRequest(String host)
    {
        super(host);
    }

    @Override
    public void parseResponse(byte[] responseBody) throws IOException,
            ParserConfigurationException, SAXException, JSONException
    {
        super.parseResponse(responseBody);
    }

    @Override
    public final int getProgress()
    {
        return 0x0001000c;
    }
}
