package im.gexin.talk.task;

/**
 * The account an unbind is for: Sina weibo (app key 110005) or Taobao (110006).
 */
public enum WeiboType {
    SINA,
    TAOBAO;
}
