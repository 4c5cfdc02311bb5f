/*
 * Builds an HTTP job whose body reports one DeviceInfo as newline-separated key=value lines,
 * followed by a fixed type line.
 */
package im.gexin.talk.d.c.device;

import im.gexin.talk.d.net.HttpJob;

/**
 * 发送设备信息的请求
 *
 */
public class DeviceInfoRequest extends HttpJob {

    DeviceInfo info;

    public DeviceInfoRequest(String host, DeviceInfo info) {
        super(host);
        this.info = info;
        // The body is written once here from the current field values, so changes made to info
        // afterwards do not reach the bytes already set.
        writeBody();
    }

    @Override
    public final int getProgress() {
        return 0x00010008;
    }

    /**
     * Null fields become empty values, so every key is always present. For example, a null sim
     * gives the line "sim=". The type line is always "type=ANDROID".
     */
    void writeBody() {
        StringBuffer buffer = new StringBuffer();

        buffer
                .append("model=")
                .append(info.model == null ? "" : info.model)
                .append("\n");

        buffer
                .append("sim=")
                .append(info.sim == null ? "" : info.sim)
                .append("\n");

        buffer
                .append("imei=")
                .append(info.imei == null ? "" : info.imei)
                .append("\n");

        // 默认增加版本号
        buffer
                .append("version=")
                .append(info.version == null ? "" : info.version)
                .append("\n");

        // 默认增加渠道号
        buffer
                .append("channelid=")
                .append(info.channelId == null ? "" : info.channelId)
                .append("\n");
        buffer.append("type=").append("ANDROID").append("\n");

        // getBytes() without arguments encodes with the platform default charset.
        setBody(buffer.toString().getBytes());

    }
}
