package com.j256.ormlite.stmt;

import com.j256.ormlite.field.SqlType;

/**
 * Thread-local argument which can be used to change select args on the fly by multiple threads.
 */
public class ThreadLocalSelectArg extends BaseArgumentHolder implements ArgumentHolder {

	/**
	 * Each thread holds its own wrapper, so a value set on one thread is never seen by others.
	 */
	private ThreadLocal<a_2> threadValue = new ThreadLocal<a_2>();

	public ThreadLocalSelectArg() {
	}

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
		a_2 wrapper = threadValue.get();
		if (wrapper == null) {
			return null;
		} else {
			return wrapper.a;
		}
	}

	@Override
	public void setValue(Object value) {
		threadValue.set(new a_2(value));
	}

	@Override
	protected boolean isValueSet() {
		// This is true even when null was set, because the wrapper itself still exists.
		return threadValue.get() != null;
	}

	private static final class a_2 {
		Object a;

		public a_2(Object value) {
			this.a = value;
		}
	}
}
