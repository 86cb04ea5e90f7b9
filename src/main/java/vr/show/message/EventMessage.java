package vr.show.message;

/**
 * 事件分发消息类
 */

public class EventMessage {
    //主界面执行finish
    public static final int MAIN_ACTIVITY_FINISH = 100;

    //同步完毕之后，更新登录信息
    public static final int SYNC_LOGIN_DATA = 101;

    //更新本地的头像
    public static final int LOCAL_HEAD_PHOTO_UPDATE = 102;

    //更改昵称成功
    public static final int CHANGE_NICK_NAME = 103;

    //更改邮箱成功
    public static final int CHANGE_EMAIL = 104;

    //社区响应登录
    public static final int COMMUNITY_USER_LOGIN = 105;

    //社区响应退出登录
    public static final int COMMUNITY_USER_LOGIN_OUT = 106;

}
