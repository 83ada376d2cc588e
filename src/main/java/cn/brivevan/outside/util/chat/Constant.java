/*
 * Holds six fixed string constants for use elsewhere: three item names, one account-removed value
 * and two message attribute names.
 */
package cn.brivevan.outside.util.chat;

public class Constant {
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";
	public static final String CHAT_ROOM = "item_chatroom";
    public static final String ACCOUNT_REMOVED = "account_removed";

    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
}
