/*
 * Each thread sees only the value it set itself. On a thread that never called setValue, getValue
 * returns null and isValueSet returns false.
 */
package com.j256.ormlite.stmt;

import com.j256.ormlite.field.SqlType;

/**
 * Thread-local argument which can be used to change select args on the fly by multiple threads.
 */
public class ThreadLocalSelectArg extends BaseArgumentHolder implements ArgumentHolder {

	private ThreadLocal<ValueWrapper> threadValue = new ThreadLocal<ValueWrapper>();

	public ThreadLocalSelectArg() {
	}

	/**
	 * The constructors call setValue, so the initial value is visible only to the thread that
	 * builds the object.
	 */
	public ThreadLocalSelectArg(SqlType sqlType, Object value) {
		super(sqlType);
		setValue(value);
	}

	public ThreadLocalSelectArg(Object value) {
		setValue(value);
	}

	public ThreadLocalSelectArg(String columnName, Object value) {
		super(columnName);
		setValue(value);
	}

	@Override
	protected Object getValue() {
		ValueWrapper wrapper = threadValue.get();
		if (wrapper == null) {
			return null;
		} else {
			return wrapper.value;
		}
	}

	@Override
	public void setValue(Object value) {
		threadValue.set(new ValueWrapper(value));
	}

	@Override
	protected boolean isValueSet() {
		return threadValue.get() != null;
	}

	/**
	 * The wrapper lets a stored null count as set, which a bare ThreadLocal value could not tell
	 * apart from never set.
	 */
	private static final class ValueWrapper {
		Object value;

		public ValueWrapper(Object value) {
			this.value = value;
		}
	}
}
