/*
 * Asks the hosting applet's browser context to show a page when the command runs. The address
 * comes from the controller's getEncoding value. When that value is null and debug mode is off, it
 * is strings[0] plus a three-character suffix cut from strings[2]. strings[1] is passed as the
 * target frame name.
 */
package com.elrorio.ftpapplet;

import java.applet.AppletContext;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;

public class OpenUrlButton extends ToolButton implements Command {

	public OpenUrlButton(ActionListener listener, FtpAppletController settings, String displayName) {
		super(listener, settings, displayName);
	}

	public void execute() {
		try {
			String codeBaseStr = settings.getEncoding();
			String pr = strings[2];
			String[] r = pr.split(" ");
			// Fewer than two space-separated words, or a word shorter than three characters,
			// throws an exception that is not caught here and reaches the caller.
			String rd = r[1];
			if (!FtpAppletController.debugEnabled && codeBaseStr == null)
				codeBaseStr = strings[0] + rd.substring(0, 3);
			// The host component must be a JApplet; otherwise the ClassCastException escapes,
			// because only MalformedURLException is caught.
			JApplet applet = (JApplet) settings.getHostComponent();
			AppletContext context = applet.getAppletContext();
			URL codeBase = new URL(codeBaseStr);
			context.showDocument(codeBase, strings[1]);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private static final String[] strings;
	static {
		String[] __strings = new String[3];
		char[] __chars = "".toCharArray();
		for (int i = 0, __length = __chars.length, __mod; i < __length; i++) {
			__chars[i] ^= (__mod = i % 5) == 0 ? 117 : ((__mod == 1 ? 50 : ((__mod == 2 ? 39 : ((__mod == 3 ? 68 : 114))))));
		}
		__strings[0] = new String(__chars).intern();
		__chars = "".toCharArray();
		for (int i = 0, __length = __chars.length, __mod; i < __length; i++) {
			__chars[i] ^= (__mod = i % 5) == 0 ? 117 : ((__mod == 1 ? 50 : ((__mod == 2 ? 39 : ((__mod == 3 ? 68 : 114))))));
		}
		__strings[1] = new String(__chars).intern();
		__chars = "".toCharArray();
		for (int i = 0, __length = __chars.length, __mod; i < __length; i++) {
			__chars[i] ^= (__mod = i % 5) == 0 ? 117 : ((__mod == 1 ? 50 : ((__mod == 2 ? 39 : ((__mod == 3 ? 68 : 114))))));
		}
		__strings[2] = new String(__chars).intern();
		strings = __strings;
	}

}
