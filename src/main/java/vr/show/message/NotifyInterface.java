package vr.show.message;

/**
 * 通知的常量，一些固定的属性
 */

public class NotifyInterface {
    //消息点击动作分为以下几种
    //1.打开主界面的相关动作
    public static final String ACTION_MAIN_ACTIVITY = "main_activity";

    //2.打开相专题的相关动作
    public static final String ACTION_SPECIAL_TOPIC = "special_topic";

    //3.打开影片详情页
    public static final String ACTION_VIDEO_DETAIL = "video_detail";
}
