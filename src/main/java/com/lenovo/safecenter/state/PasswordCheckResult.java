/*
 * Wraps the outcome of a combined number, password and SIM-readiness check as one
 * PasswordCheckStatus value.
 */
package com.lenovo.safecenter.state;

public final class PasswordCheckResult {
	public enum PasswordCheckStatus {
		/**
		 * 校验未通过，号码未输入
		 */
		NUMBER_EMPTIED,
		/**
		 * 校验未通过，号码格式不正确
		 */
		NUMBER_FORMAT_ERROR,
		/**
		 * 校验未通过，密码未输入
		 */
		PASSWORK_EMPTIDE,
		/**
		 * 校验未通过，密码格式不正确
		 */
		PASSWORK_FORMAT_ERROR,
		/**
		 * 校验未通过，SIM卡未初始化
		 */
		SIM_NOT_READY,
		/**
		 * 校验通过
		 */
		SUCESS,
	}

	/**
	 * Fixed at construction and read only through getStatus.
	 */
	private PasswordCheckStatus status;

	public PasswordCheckResult(PasswordCheckStatus status) {
		this.status = status;
	}

	public final PasswordCheckStatus getStatus() {
		return status;
	}

}
