package cn.brivevan.outside.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * 自定义对话框的基类：不显示系统标题，子类用mContext（创建对话框的Activity）启动页面、弹提示
 *
 */
public class BaseDialog extends Dialog {

	protected Context mContext;

	public BaseDialog(Context context) {
		super(context);
		mContext = context;
		// Must come before any content view is set, so it runs in the constructor, ahead of
		// subclass code.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
