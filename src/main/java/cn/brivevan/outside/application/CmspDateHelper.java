package cn.brivevan.outside.application;

/**
 * 由CmspApplication以每次新建（prototype）的方式绑定，创建后由perpare设置名字
 *
 */
public class CmspDateHelper {

	/**
	 * Each bound instance holds its own name, so names are never shared.
	 */
	private String name;

	public void setName(String name) {
		this.name = name;
	}
}
