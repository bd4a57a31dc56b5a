/*
 * Wraps the outcome of a mailbox input check as one MailCheckStatus value.
 */
package com.lenovo.safecenter.state;

public final class MailCheckResult {
	public enum MailCheckStatus {
		/**
		 * 检查未通过，邮箱格式不正确
		 */
		MAIL_FORMAT_ERROR,
		/**
		 * 检查未通过，邮箱未输入
		 */
		MAIL_EMPTIED,
		/**
		 * 检查未通过，邮箱无修改
		 */
		MAIL_IS_NEW,
		/**
		 * 检查通过
		 */
		SUCESS,
	}

	/**
	 * Set only in the constructor with no setter, so each outcome needs a new object.
	 */
	private MailCheckStatus status;

	public MailCheckResult(MailCheckStatus status) {
		this.status = status;
	}

	public final MailCheckStatus getStatus() {
		return status;
	}

}
