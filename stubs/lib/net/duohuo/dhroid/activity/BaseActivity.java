// Stand-in for the dhroid framework (net.duohuo.dhroid), written from the app's callers: the base of
// the app's screens. It fills @Inject and @InjectExtra fields in onCreate, and @InjectView fields
// (with their click / item-click handlers) each time the content view is set, and the @Inject fields
// of the support Fragments it hosts. A support
// FragmentActivity, so that screens can host the app's support Fragments.
package net.duohuo.dhroid.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;

public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent() == null ? null : getIntent().getExtras();
		for (Field field : injectableFields()) {
			if (field.isAnnotationPresent(Inject.class)) {
				setField(field, IocContainer.getShare().get(field.getType()));
			}
			InjectExtra extra = field.getAnnotation(InjectExtra.class);
			Object value = extra == null || extras == null ? null : extras.get(extra.name());
			if (value != null) {
				setField(field, field.getType() == String.class ? String.valueOf(value) : value);
			}
		}
	}

	/** The hosted support Fragments get their @Inject fields from the container too. */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		for (Class<?> c = fragment.getClass(); c != Fragment.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Inject.class)) {
					setField(fragment, field, IocContainer.getShare().get(field.getType()));
				}
			}
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		injectViews();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		injectViews();
	}

	/** An id that the layout lacks, or a view of another type than the field's, leaves the field as it is. */
	private void injectViews() {
		for (Field field : injectableFields()) {
			InjectView inject = field.getAnnotation(InjectView.class);
			View view = inject == null ? null : findViewById(inject.id());
			if (!field.getType().isInstance(view)) {
				continue;
			}
			setField(field, view);
			final String click = inject.click();
			if (click.length() > 0) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!callHandler(click, new Class<?>[] { View.class }, v)) {
							callHandler(click, new Class<?>[0]);
						}
					}
				});
			}
			final String itemClick = inject.itemClick();
			if (itemClick.length() > 0 && view instanceof AdapterView) {
				((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						callHandler(itemClick, new Class<?>[] { AdapterView.class, View.class, int.class, long.class },
								parent, v, position, id);
					}
				});
			}
		}
	}

	/** Calls the public method {@code name(types)}; false when there is none. */
	private boolean callHandler(String name, Class<?>[] types, Object... args) {
		Method method;
		try {
			method = getClass().getMethod(name, types);
		} catch (NoSuchMethodException e) {
			return false;
		}
		try {
			method.setAccessible(true);
			method.invoke(this, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return true;
	}

	private List<Field> injectableFields() {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = getClass(); c != null && c != BaseActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Inject.class) || field.isAnnotationPresent(InjectView.class)
						|| field.isAnnotationPresent(InjectExtra.class)) {
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private void setField(Field field, Object value) {
		setField(this, field, value);
	}

	private static void setField(Object target, Field field, Object value) {
		try {
			field.setAccessible(true);
			field.set(target, value);
		} catch (Exception e) {
			throw new RuntimeException("cannot inject " + field, e);
		}
	}
}
