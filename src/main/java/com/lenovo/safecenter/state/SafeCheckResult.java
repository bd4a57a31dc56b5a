/*
 * Wraps the outcome of the anti-theft readiness check, covering password, safe number, SIM state
 * and lock state, as one SafeCheckStatus value.
 */
package com.lenovo.safecenter.state;

public final class SafeCheckResult {
	public enum SafeCheckStatus {
		/**
		 * 检查未通过，密码未设置
		 */
		PASSWORD_NOT_SET,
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
		SUCESS,
		/**
		 * 检查未通过，防盗锁处于关闭状态
		 */
		CLOSE,
		/**
		 * 检查未通过，防盗锁处于关闭状态
		 */
		CLOSE_WARNING
	}

	/**
	 * Fixed at construction and read only through getStatus.
	 */
	private SafeCheckStatus status;

	public SafeCheckResult(SafeCheckStatus status) {
		this.status = status;
	}

	public final SafeCheckStatus getStatus() {
		return status;
	}

}
