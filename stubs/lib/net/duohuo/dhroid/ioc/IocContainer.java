// Stand-in for the dhroid framework (net.duohuo.dhroid), written from the app's callers: the shared
// container that hands out bound instances, and the Application context for the rest of dhroid.
package net.duohuo.dhroid.ioc;

import android.app.Application;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class IocContainer {
	private static final IocContainer share = new IocContainer();

	private Application application;
	/** Keyed by Class (bind, to) or by String (name). */
	private final Map<Object, Instance> instances = new HashMap<Object, Instance>();

	public static IocContainer getShare() {
		return share;
	}

	public void initApplication(Application application) {
		this.application = application;
	}

	public Application getApplication() {
		return application;
	}

	/** Binds a class; get(clazz) and get(key) for each {@code to(key)} then give its instances. */
	public synchronized Instance bind(Class<?> clazz) {
		Instance instance = new Instance(clazz, this);
		instances.put(clazz, instance);
		return instance;
	}

	synchronized void register(Object key, Instance instance) {
		instances.put(key, instance);
	}

	/** An unbound concrete class is made once and shared; an unbound interface gives null. */
	@SuppressWarnings("unchecked")
	public <T> T get(Class<T> clazz) {
		Instance instance;
		synchronized (this) {
			instance = instances.get(clazz);
			if (instance == null) {
				if (clazz.isInterface() || Modifier.isAbstract(clazz.getModifiers())) {
					return null;
				}
				instance = bind(clazz);
			}
		}
		return (T) instance.get();
	}
}
