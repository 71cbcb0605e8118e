/*
 * A radio button that starts selected with a class-wide label and sends item changes to the given
 * listener. It registers itself and the supplied group with the controller, takes its colors from
 * it, and delegates execute to the controller's selectOption.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class OptionRadioButton
    extends JRadioButton
    implements Command {

  private FtpAppletController settings;

  public OptionRadioButton(ItemListener listener, FtpAppletController settings,
                    ButtonGroup buttonGroup) {
    // label is assigned during class initialization, so it is set before this constructor runs;
    // the true argument makes the button start selected.
    super(label, true);
    
    addItemListener(listener);
    this.settings = settings;

    settings.registerRadioButton(this);
    settings.registerButtonGroup(buttonGroup);

    setBackground(settings.getBackgroundColor());
    setForeground(settings.getForegroundColor());
  }
  
  public void execute() {
    settings.selectOption();
  }
  
  private static final String label;

  static {
    String encryptedStrings[] = {
      "",
    };

    label = decodeString(encryptedStrings[0]);
  }

  // Reverses the XOR obfuscation of the label
  private static String decodeString(String encrypted) {
    // XORs each character with a key chosen by position modulo 5; for example, index 3 uses key
    // 108.
    char[] chars = encrypted.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0:
          key = 20;
          break;
        case 1:
          key = 64;
          break;
        case 2:
          key = 119;
          break;
        case 3:
          key = 108;
          break;
        default:
          key = 91;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }

}
