/*
 * Sends a switch update and applies the server's reply. The boolean constructor builds a "lists="
 * body from the current sixin and newspaper settings, with one of them overridden. On an ok reply,
 * it writes each listed type's default back into BasicDataManager. The byte-array constructor
 * sends a caller-supplied body, and on an ok reply it only keeps the raw JSON text in json.
 */
package im.gexin.talk.d.c.setting;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.d.net.HttpJob;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchRequest extends HttpJob
{
    /**
     * 1 selects the sixin switch and 2 the newspaper switch; any other value changes neither.
     */
    int              switchType;
    boolean          enabled;
    // 返回的json串
    public String    json;
    /**
     * Set by whichever constructor is used, and decides both how the body is built and how the
     * reply is handled.
     */
    private ResponseType type;

    /**
     * 新浪switch请求
     * 
     * @param host
     * @param switchType
     * @param enabled
     */
    public SwitchRequest(String host, int switchType, boolean enabled)
    {
        super(host);
        this.switchType = switchType;
        this.enabled = enabled;
        // type must be assigned before buildBody runs, because buildBody returns null for any
        // other type.
        type = ResponseType.SINA_PARSEJSON;
        setBody(buildBody());
    }

    /**
     * 淘宝switch请求
     * 
     * @param host
     * @param body
     *            淘宝switch消息内容
     */
    public SwitchRequest(String host, byte[] body)
    {
        super(host);
        type = ResponseType.TAOBAO_SAVEJSON;
        // buildBody is not used on this path; the given bytes are sent as they are.
        setBody(body);
    }

    private byte[] buildBody()
    {
        if (type == ResponseType.SINA_PARSEJSON)
        {
            // Starts from isSixinOn and isNewspaperOn so only the switch named by switchType is
            // overridden. Other switchType values leave both as read.
            boolean newBit3 = BasicDataManager.getInstance().isSixinOn();
            boolean newBit4 = BasicDataManager.getInstance().isNewspaperOn();
            switch (switchType)
            {
                case 1:
                    newBit3 = enabled;
                    break;
                case 2:
                    newBit4 = enabled;
                    break;

                default:
                    break;
            }
            // Lists enabled switches by id. Both on gives "lists=1,2", only newspaper gives
            // "lists=2", and neither gives just "lists=".
            StringBuilder stat = new StringBuilder();
            stat.append("lists=");
            if (newBit3)
            {
                stat.append('1');
            }
            if (newBit4)
            {
                if (newBit3)
                {
                    stat.append(",2");
                }
                else
                {
                    stat.append('2');
                }
            }
            return stat.toString().getBytes();
        }
        return null;
    }

    @Override
    public void parseResponse(byte[] responseBody) throws JSONException
    {
        // success starts false, so a non-ok result or a JSON exception leaves it false.
        this.success = false;
        String json = new String(responseBody);
        JSONObject response = new JSONObject(json);
        if ("ok".equals(response.getString("result")))
        {
            // 淘宝
            if (type == ResponseType.TAOBAO_SAVEJSON)
            {
                this.json = json;
            }
            else
            {
                // 成功返回
                JSONArray lists = response.getJSONArray("lists");
                int len = lists.length();
                for (int i = 0; i < len; i++)
                {
                    JSONObject list = lists.getJSONObject(i);
                    // This local type shadows the field of the same name inside the loop and holds
                    // the entry's numeric type.
                    int type = list.getInt("type");
                    // Only a default of exactly 1 enables the switch; any other number disables
                    // it. Entry types other than 1 and 2 are ignored.
                    boolean enabled = list.getInt("default") == 1 ? true : false;
                    switch (type)
                    {
                        case 1:
                            BasicDataManager.getInstance().setSixinOn(enabled);

                            break;
                        case 2:
                            BasicDataManager.getInstance().setNewspaperOn(enabled);
                            break;

                        default:
                            break;
                    }
                }

            }
            this.success = true;
        }
    }

    @Override
    public int getProgress()
    {
        return 0x0001001e;
    }
}
