// Stand-in for the dhroid framework (net.duohuo.dhroid), written from the app's callers: one binding of
// IocContainer, set up with chained calls.
package net.duohuo.dhroid.ioc;

import java.lang.reflect.Constructor;

public class Instance {
	public enum InstanceScope {
		SCOPE_SINGLETON, SCOPE_PROTOTYPE
	}

	/** Runs on every new instance, right after it is made. */
	public interface PerpareAction {
		void perpare(Object obj);
	}

	private final Class<?> clazz;
	private final IocContainer container;
	private InstanceScope scope = InstanceScope.SCOPE_SINGLETON;
	private PerpareAction perpare;
	private Object single;

	Instance(Class<?> clazz, IocContainer container) {
		this.clazz = clazz;
		this.container = container;
	}

	public Instance to(Class<?> key) {
		container.register(key, this);
		return this;
	}

	public Instance name(String name) {
		container.register(name, this);
		return this;
	}

	public Instance scope(InstanceScope scope) {
		this.scope = scope;
		return this;
	}

	public Instance perpare(PerpareAction perpare) {
		this.perpare = perpare;
		return this;
	}

	synchronized Object get() {
		if (scope == InstanceScope.SCOPE_SINGLETON && single != null) {
			return single;
		}
		Object obj;
		try {
			Constructor<?> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			obj = constructor.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("cannot make " + clazz.getName(), e);
		}
		if (perpare != null) {
			perpare.perpare(obj);
		}
		if (scope == InstanceScope.SCOPE_SINGLETON) {
			single = obj;
		}
		return obj;
	}
}
