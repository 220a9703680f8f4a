package com.obmevio.android;

public class AccountInfo {
	private int code;
	private String account;
	private String token;
	private String uid;

	/**
	 * The argument order is account, code, token, uid. The fields are set only here and only read
	 * afterwards.
	 */
	public AccountInfo(String account, int code, String token, String uid) {
		this.account = account;
		this.code = code;
		this.token = token;
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public String getAccount() {
		return account;
	}

	public String getUid() {
		return uid;
	}

	public int getCode() {
		return code;
	}
}
