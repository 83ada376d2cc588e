/*
 * Keeps the InfoNotice list passed to its constructor; loadLayout walks it and reads each entry's
 * AMOUNT.
 */
package cn.brivevan.outside.util;

import cn.brivevan.outside.bean.InfoNotice;

import java.util.List;

/*
 * 根据集合动态画布局
 * */
public class NewLayoutUtil {
	private List<InfoNotice> list;
	
	public NewLayoutUtil(List<InfoNotice> list){
		this.list = list;
	}
	
	public void loadLayout(){
		// The list must be non-null, because size() is called on it directly.
		for(int i = 0; i < list.size(); i++){
			InfoNotice info = list.get(i);
			int num = info.getAMOUNT();
		}
		
	}

}
