/*
 * Lists two server addresses, and serverUrl is taken from serverIndex once, when the class loads.
 */
package im.gexin.talk.contact2;

public class ServerConfig {
	
	public static final String[] serverUrls = new String[] {
		"socket://talk.server-a.example:5224/",
		"socket://talk.server-b.example:5224/"
		};
	
	public static int serverIndex = 0;
	
	public static String serverUrl = serverUrls[serverIndex];

}
