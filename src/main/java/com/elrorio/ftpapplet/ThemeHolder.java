package com.elrorio.ftpapplet;

/**
 * Keeps one process-wide DialogResult in a static field that starts at DEFAULT and can be reset to
 * it; access is not synchronized.
 */
public class ThemeHolder {

	private static DialogResult current = DialogResult.DEFAULT;

	public static void setCurrent(DialogResult current) {
		ThemeHolder.current = current;
	}

	public static DialogResult getCurrent() {
		return current;
	}

	public static void resetCurrent() {
		current = DialogResult.DEFAULT;
	}

}
