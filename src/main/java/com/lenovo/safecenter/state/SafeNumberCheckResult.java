/*
 * Wraps the outcome of a safe-number check as one SafeNumberCheckStatus value.
 */
package com.lenovo.safecenter.state;

/**
 * 
 * 校验SIM卡安全号码
 * 
 */
public final class SafeNumberCheckResult {
	public enum SafeNumberCheckStatus {
		/**
		 * 检查未通过，安全号码未设置
		 */
		SAFE_NUMBER_NOT_SET,
		/**
		 * 检查未通过，SIM卡未初始化
		 */
		SIM_CARD_NOT_READY,
		/**
		 * 检查通过
		 */
		SUCESS
	}

	/**
	 * Fixed at construction with no setter.
	 */
	private SafeNumberCheckStatus status;

	public SafeNumberCheckResult(SafeNumberCheckStatus status) {
		this.status = status;
	}

	public final SafeNumberCheckStatus getStatus() {
		return status;
	}
}
