/*
 * Address-book list kinds, each carrying an int code that getValue returns and valueOf(int) maps
 * back.
 */
package cn.brivevan.outside.bean;

public enum EAddressBookType {
	TYPE_PHONE(1), // 通讯录
	TYPE_COUNT(2), // 我的联系人
	TYPE_GONE(3); // 我的留言簿
	
	private int mValue;
	
	private EAddressBookType(int value){
		mValue = value;
	}
	
	public int getValue(){
		return mValue;
	}
	
	/**
	 * Maps 1, 2 and 3 to their constants; any other code, such as 0 or 9, falls back to
	 * TYPE_PHONE.
	 */
	public static EAddressBookType valueOf(int value){
		EAddressBookType type;
		switch (value) {
		case 1:
			type = TYPE_PHONE;
			break;
		case 2:
			type = TYPE_COUNT;
			break;
		case 3:
			type = TYPE_GONE;
			break;

		default:
			type = TYPE_PHONE;
			break;
		}
		
		return type;
	}
}
