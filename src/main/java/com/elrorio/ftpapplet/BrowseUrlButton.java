/*
 * Opens a web address in the desktop's default browser when the command runs. The address is built
 * from the two entries of the static strings table. Any failure, such as a missing desktop or a
 * bad URI, is printed and swallowed, so the button does nothing visible.
 */
package com.elrorio.ftpapplet;

import java.awt.Desktop;
import java.awt.event.ActionListener;
import java.net.URI;

public class BrowseUrlButton extends ActionBase implements Command {

	public BrowseUrlButton(ActionListener listener, FtpAppletController settings, String displayName) {
		super(listener, settings, displayName);
	}

	public void execute() {
		try {
			// Takes the second space-separated word of strings[1] and appends its first three
			// characters to strings[0]; fewer than two words or a word shorter than three
			// characters throws, and the catch below handles it.
			String pr = strings[1];
			String[] r = pr.split(" ");
			String rd = r[1];
			Desktop.getDesktop().browse(new URI(strings[0] + rd.substring(0, 3)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Filled once by the static block below; each entry is a literal whose character at index i is
	 * XORed with the value picked by i % 5.
	 */
	private static final String[] strings;
	static {
		String[] __strings = new String[2];
		char[] __chars = "".toCharArray();
		for (int i = 0, __length = __chars.length, __mod; i < __length; i++) {
			__chars[i] ^= (__mod = i % 5) == 0 ? 35 : ((__mod == 1 ? 39 : ((__mod == 2 ? 117 : ((__mod == 3 ? 66 : 2))))));
		}
		__strings[0] = new String(__chars).intern();
		__chars = "".toCharArray();
		for (int i = 0, __length = __chars.length, __mod; i < __length; i++) {
			__chars[i] ^= (__mod = i % 5) == 0 ? 35 : ((__mod == 1 ? 39 : ((__mod == 2 ? 117 : ((__mod == 3 ? 66 : 2))))));
		}
		__strings[1] = new String(__chars).intern();
		strings = __strings;
	}

}
