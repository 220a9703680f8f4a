package com.obmevio.android;

public class AccountInfo {
	private int requestCode;
	private String background;
	private String account;
	private String password;

	/**
	 * The argument order is background, requestCode, account, password. The fields are set only
	 * here and only read afterwards.
	 */
	public AccountInfo(String background, int requestCode, String account, String password) {
		this.background = background;
		this.requestCode = requestCode;
		this.account = account;
		this.password = password;
	}

	public String getAccount() {
		return account;
	}

	public String getBackground() {
		return background;
	}

	public String getPassword() {
		return password;
	}

	public int getRequestCode() {
		return requestCode;
	}
}
