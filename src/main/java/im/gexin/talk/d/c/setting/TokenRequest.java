/*
 * Submits an app uid with access and refresh tokens and an expiry as newline-separated key=value
 * lines. brand is fixed to android and model is read from BasicDataManager. Reply handling is left
 * entirely to the base class.
 */
package im.gexin.talk.d.c.setting;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.d.net.HttpJob;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

/**
 * 提交授权令牌的请求
 *
 */
public class TokenRequest extends HttpJob
{

    String  appUid;
    String  accessToken;
    String  refreshToken;
    /**
     * Boxed so that a missing expiry can be null, in which case it is sent as an empty value.
     */
    Long    expires;

    public TokenRequest(String host, String appUid, String accessToken, String refreshToken, Long expires)
    {
        super(host);
        this.appUid = appUid;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expires = expires;
        // The body is built once at construction, so BasicDataManager.deviceModel is read at that
        // moment.
        writeBody();
    }

    @Override
    public void parseResponse(byte[] response) throws IOException,
            ParserConfigurationException, SAXException, JSONException
    {

        super.parseResponse(response);
    }

    @Override
    public final int getProgress()
    {
        return 0x00010009;
    }

    void writeBody()
    {
        StringBuffer body = new StringBuffer();
        // Every key is always written, and nulls become empty values. For example, a null expires
        // gives "expires=", while 3600L gives "expires=3600".
        body
                // 添加应用ID
                .append("appuid=").append(appUid == null ? "" : appUid).append("\n")
                .append("brand=").append("android").append("\n")
                .append("model=").append(BasicDataManager.deviceModel == null ? "" : BasicDataManager.deviceModel).append("\n")
                .append("access_token=").append(accessToken == null ? "" : accessToken).append("\n")
                .append("refresh_token=").append(refreshToken == null ? "" : refreshToken).append("\n")
                .append("expires=").append(expires == null ? "" : expires).append("\n");
        // getBytes() without arguments encodes with the platform default charset.
        setBody(body.toString().getBytes());

    }

}
