/*
 * Stand-in for the likebamboo image chooser's BaseActivity (com.likebamboo.imagechooser.ui.BaseActivity).
 * The app's subclasses (WorkattenceCall, SetSupervisor, ShowNormalFileActivity) use dhroid injection,
 * so it is dhroid's BaseActivity.
 */
package com.likebamboo.imagechooser.ui;

public class BaseActivity extends net.duohuo.dhroid.activity.BaseActivity {
}
