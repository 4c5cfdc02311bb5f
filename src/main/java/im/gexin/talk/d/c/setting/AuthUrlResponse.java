/*
 * Extracts an authorization address from a successful reply: everything after the first "authurl="
 * up to the end of the body, trimmed.
 */
package im.gexin.talk.d.c.setting;

import im.gexin.talk.d.net.HttpJob;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

/**
 * 获取授权地址请求返回包
 *
 */
public class AuthUrlResponse extends HttpJob
{

    // 返回的授权地址
    public String authUrl;

    public AuthUrlResponse(String host)
    {
        super(host);
    }

    @Override
    public void parseResponse(byte[] responseBody) throws IOException,
            ParserConfigurationException, SAXException, JSONException
    {
        super.parseResponse(responseBody);
        if (success)
        {
            // The whole body is searched, with no offset or minimum length. For example, "authurl=
            // abc \n" yields "abc". authUrl stays null when the prefix is absent.
            String authInfo = new String(responseBody);
            String prefix = "authurl=";
            int authUrlPos = authInfo.indexOf(prefix);
            if (authUrlPos >= 0)
            {
                // 取出授权地址
                authUrl = authInfo.substring(authUrlPos + prefix.length()).trim();
            }
        }
    }

    @Override
    public final int getProgress()
    {
        return 0x0001000b;
    }
}
