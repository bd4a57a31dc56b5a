/*
 * Wraps the outcome of a phone-number input check as one NumberCheckStatus value.
 */
package com.lenovo.safecenter.state;

public final class NumberCheckResult {
	public enum NumberCheckStatus {
		/**
		 * 校验未通过，号码格式不正确
		 */
		NUMBER_FORMAT_ERROR,
		/**
		 * 校验未通过，号码未输入
		 */
		NUMBER_EMPTIED,
		/**
		 * 校验未通过，号码无修改
		 */
		NUMBER_IS_NEW,
		/**
		 * 校验通过
		 */
		SUCESS
	}

	/**
	 * Fixed at construction with no setter, so each outcome needs a new object.
	 */
	private NumberCheckStatus status;

	public NumberCheckResult(NumberCheckStatus status) {
		this.status = status;
	}

	public final NumberCheckStatus getStatus() {
		return status;
	}
}
