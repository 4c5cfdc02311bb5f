/*
 * Snapshots the device and client identity from BasicDataManager's static fields when constructed,
 * with a fixed channel id of "DemoGW", so the values can be sent in a device-info request body.
 */
package im.gexin.talk.d.c.device;

import im.gexin.talk.contact2.BasicDataManager;

public class DeviceInfo
{

    public String           channelId   ;

    public String           version     ;

    public String           sim         ;

    public String           imei        ;

    public String           model       ;

    public DeviceInfo()
    {
        channelId = "DemoGW";
        version = BasicDataManager.clientVersion;
        sim = BasicDataManager.subscriberId;
        imei = BasicDataManager.deviceId;
        model = BasicDataManager.deviceModel;
    }


}
