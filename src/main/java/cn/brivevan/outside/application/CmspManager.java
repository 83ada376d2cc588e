package cn.brivevan.outside.application;

/**
 * 管理类基类，子类CmspManagerMM覆写getName()
 *
 */
public class CmspManager {

	/**
	 * A fixed string; subclasses return their own.
	 */
	public String getName() {
		return "CmspManager";
	}
}
