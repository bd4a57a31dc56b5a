/*
 * Wraps the outcome of a SIM number input check as one SimNumberCheckStatus value, fixed when the
 * object is built and read through getStatus.
 */
package com.lenovo.safecenter.state;

public final class SimNumberCheckResult {
	public enum SimNumberCheckStatus {
		/**
		 * 校验未通过，号码未输入
		 */
		NUMBER_EMPTIED,
		/**
		 * 校验未通过，号码格式不正确
		 */
		NUMBER_FORMAT_ERROR,
		/**
		 * 校验未通过，SIM卡未初始化
		 */
		SIM_NOT_READY,
		/**
		 * 校验通过
		 */
		SUCESS
	}

	private SimNumberCheckStatus status;

	public SimNumberCheckResult(SimNumberCheckStatus status) {
		this.status = status;
	}

	public final SimNumberCheckStatus getStatus() {
		return status;
	}

}
