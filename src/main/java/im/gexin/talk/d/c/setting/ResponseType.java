/*
 * Selects how switch replies are handled; copyValues returns a new array on each call.
 */
package im.gexin.talk.d.c.setting;

public enum ResponseType {
	SINA_PARSEJSON,

	TAOBAO_SAVEJSON;

	public static ResponseType[] copyValues() {
		return values().clone();
	}
}
