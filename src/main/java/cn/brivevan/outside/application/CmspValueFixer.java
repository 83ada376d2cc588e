package cn.brivevan.outside.application;

import net.duohuo.dhroid.adapter.ValueFix;

/**
 * 数据填充类，由CmspApplication以单例绑定到ValueFix
 *
 */
public class CmspValueFixer implements ValueFix {

}
