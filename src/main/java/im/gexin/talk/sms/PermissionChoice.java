package im.gexin.talk.sms;

/**
 * The user's answer in the SMS permission dialog.
 */
public enum PermissionChoice {
   ONCE_ALLOW,
   ALWAYS_ALLOW,
   ONCE_DENY;
}
