/*
 * Two sex values, each carrying an int code for conversion.
 */
package cn.brivevan.outside.bean;

public enum ESexType {
	TYPE_MAN(1), TYPE_WOMAN(2);

	private int mValue;

	private ESexType(int value) {
		mValue = value;
	}

	public int getValue() {
		return mValue;
	}

	/**
	 * Maps 1 to TYPE_MAN and 2 to TYPE_WOMAN; any other number, such as 0, yields TYPE_MAN.
	 */
	public static ESexType valueOf(int value) {
		ESexType type;
		switch (value) {
		case 1:
			type = TYPE_MAN;
			break;
		case 2:
			type = TYPE_WOMAN;
			break;
		default:
			type = TYPE_MAN;
			break;
		}

		return type;
	}
}
