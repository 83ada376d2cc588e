package cn.brivevan.outside.bean.chat;

/**
 * 聊天联系人, known by the chat user name (the account).
 */
public class User {
	private String username;

	/**
	 * The chat account is the only identity and is set once.
	 */
	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}
}
