/*
 * Holds a string and a boolean fixed at construction and readable only through getters.
 */
package com.elrorio.ftpapplet;

public class FlaggedValue {

	private String value = null;

	private boolean flag = false;

	public FlaggedValue(String value, boolean flag) {
		this.value = value;
		this.flag = flag;
	}

	public String getValue() {
		return value;
	}

	public boolean isFlag() {
		return flag;
	}

}
