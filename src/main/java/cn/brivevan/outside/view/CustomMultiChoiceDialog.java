package cn.brivevan.outside.view;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog to tick several entries of a list, made by its Builder. InfoCollect keeps one of each in
 * fields and calls neither yet.
 */
public class CustomMultiChoiceDialog extends Dialog {

	public CustomMultiChoiceDialog(Context context) {
		// Uses the default dialog theme of the context.
		super(context);
	}

	public static class Builder {
	}
}
