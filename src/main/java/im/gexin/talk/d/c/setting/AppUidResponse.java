/*
 * Parses an appuid=value entry out of a successful server reply into appUid, after the base class
 * has set success.
 */
package im.gexin.talk.d.c.setting;

import im.gexin.talk.d.net.HttpJob;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

/**
 * 获取应用ID请求返回包
 * 
 */
public class AppUidResponse extends HttpJob
{
    // 返回的应用ID
    public String appUid;

    @Override
    public void parseResponse(byte[] responseBody) throws IOException,
            ParserConfigurationException, SAXException, JSONException
    {
        super.parseResponse(responseBody);
        final int bodyLen = responseBody.length;
        // Only replies longer than 17 bytes are read, starting after the first 11 bytes. For a
        // tail of "appuid=abc \n", everything after the first "=" that follows "appuid" is trimmed
        // to "abc", so any later lines would also be kept. appUid is left unchanged when there is
        // no match.
        if (success && responseBody.length > 17)
        {
            String authInfo = new String(responseBody, 11, bodyLen - 11);
            String prefix = "appuid";
            int appUidPos = authInfo.indexOf(prefix);
            if (appUidPos >= 0 && appUidPos + prefix.length() < bodyLen)
            {
                int equalPos = authInfo.indexOf("=", appUidPos + prefix.length());
                if (equalPos >= 0 && equalPos + 1 < bodyLen)
                {
                    // 取出应用ID
                    appUid = authInfo.substring(equalPos + 1).trim();
                }
            }
        }
    }

    @Override
    public final int getProgress()
    {
        return 0x0001000a;
    }

    /**
     * Protected and host-less, so only subclasses or same-package code can create one, always with
     * a null host.
     */
    protected AppUidResponse()
    {
        super(null);
    }
}
