/*
 * Stand-in for the vendor security SDK's manager factory (the SDK can't be had here): one manager
 * per class, created on first use and given the context of TMSApplication.
 */
package com.tencent.tmsecure.common;

import java.util.HashMap;
import java.util.Map;

public final class ManagerCreator {
	private static final Map<Class<?>, BaseManager> managers = new HashMap<>();

	private ManagerCreator() {
	}

	public static synchronized <T extends BaseManager> T getManager(Class<T> type) {
		BaseManager manager = managers.get(type);
		if (manager == null) {
			try {
				manager = type.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(type.getName(), e);
			}
			manager.onCreate(TMSApplication.getApplicaionContext());
			managers.put(type, manager);
		}
		return type.cast(manager);
	}
}
