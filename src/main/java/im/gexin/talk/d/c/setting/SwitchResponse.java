/*
 * Handles a switch reply according to the ResponseType given at construction. TAOBAO_SAVEJSON
 * accepts the body as text, stores it in BasicDataManager.signature and persists it with
 * saveConfig, but only when it differs from the current signature. SINA_PARSEJSON parses an ok
 * reply and applies each lists entry's default to the sixin or newspaper setting, the same way
 * SwitchRequest does.
 */
package im.gexin.talk.d.c.setting;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.d.net.HttpJob;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchResponse extends HttpJob
{

    private ResponseType     type;

    public SwitchResponse(String host, ResponseType type)
    {
        super(host);
        this.type = type;
    }

    @Override
    public void parseResponse(byte[] responseBody) throws JSONException
    {
        // type must be non-null, since switching on a null enum throws NullPointerException.
        switch (type)
        {
            case TAOBAO_SAVEJSON:
                // This branch sets success without any JSON parsing, so any bytes are accepted.
                this.success = true;
                String taoboTaJson = new String(responseBody);
                // Comparing first means saveConfig runs only when the body changes the stored
                // signature.
                if (!taoboTaJson.equals(BasicDataManager.signature))
                {
                    BasicDataManager.signature = taoboTaJson;
                    BasicDataManager.getInstance().saveConfig(0x28, null, taoboTaJson);
                }
                break;
            case SINA_PARSEJSON:
                // success stays false unless result is ok; JSON errors propagate out of
                // parseResponse.
                this.success = false;
                String sinaResponse = new String(responseBody);
                JSONObject sinaBody = new JSONObject(sinaResponse);
                if ("ok".equals(sinaBody.getString("result")))
                {
                    // 成功返回
                    JSONArray lists = sinaBody.getJSONArray("lists");
                    int len = lists.length();
                    for (int i = 0; i < len; i++)
                    {
                        JSONObject list = lists.getJSONObject(i);
                        int type = list.getInt("type");
                        // Entry type 1 sets sixin and 2 sets newspaper, and only a default of 1
                        // enables the switch.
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
                    this.success = true;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public int getProgress()
    {
        return 0x0001001f;
    }
}
