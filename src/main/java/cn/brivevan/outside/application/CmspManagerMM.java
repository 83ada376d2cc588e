/*
 * Subclass of CmspManager whose getName always returns one fixed string.
 */
package cn.brivevan.outside.application;

public class CmspManagerMM extends CmspManager {
	
	@Override
	public String getName(){
		return "我覆写了这个方法";
	}
}
