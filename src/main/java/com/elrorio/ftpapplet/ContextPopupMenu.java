package com.elrorio.ftpapplet;

import com.elrorio.ftpapplet.menu.StartQueueMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

/**
 * A popup menu whose items are enabled according to the applet settings.
 */
public class ContextPopupMenu
  extends JPopupMenu
  implements ActionListener{
  
  private FtpAppletController settings;
  /**
   * The first button in the popup menu.
   */
  private QueueSelectionItem firstButton;
  /**
   * The second button in the popup menu.
   */
  protected RefreshItem secondButton;
  /**
   * The third button in the popup menu.
   */
  private OpenItem thirdButton;
  /**
   * The fourth button in the popup menu.
   */
  private SelectAllItem fourthButton;
  /**
   * The fifth button in the popup menu.
   */
  private NewFolderItem fifthButton;
  /**
   * The sixth button in the popup menu. Only added when the menu is not extended.
   */
  private ParentFolderItem sixthButton;
  /**
   * The seventh button in the popup menu. Only added when the menu is extended.
   */
  private DeleteItem seventhButton;
  /**
   * The eighth button in the popup menu. Only added when the menu is not extended.
   */
  private StartQueueMenuItem eighthButton;
  private boolean firstEnabled;
  private boolean secondEnabled;
  private boolean thirdEnabled;
  private boolean fourthEnabled;
  private boolean fifthEnabled;
  private boolean sixthEnabled;
  private boolean seventhEnabled;
  private boolean eighthEnabled;
  private boolean extended;
  private PropertyFile resources;

  public ContextPopupMenu(String name, PropertyFile resources, FtpAppletController settings){
    super(name);

    this.firstEnabled = true;
    this.secondEnabled = true;
    this.thirdEnabled = true;
    this.fourthEnabled = true;
    this.fifthEnabled = true;
    this.sixthEnabled = true;
    this.seventhEnabled = true;
    this.eighthEnabled = true;
    this.extended = false;

    this.resources = resources;
    this.settings = settings;
  }

  /**
   * The enabled states are read from the extended or the plain settings
   * depending on the extended flag, and the buttons are created.
   */
  public ContextPopupMenu(String name, PropertyFile resources, FtpAppletController settings, boolean extended) {
    super(name);
    this.firstEnabled = true;
    this.secondEnabled = true;
    this.thirdEnabled = true;
    this.fourthEnabled = true;
    this.fifthEnabled = true;
    this.sixthEnabled = true;
    this.seventhEnabled = true;
    this.eighthEnabled = true;
    this.extended = extended;
    this.resources = resources;
    this.settings = settings;
    
    if(extended) {
      thirdEnabled = settings.isExtendedThirdItemEnabled();
      firstEnabled = settings.isExtendedFirstItemEnabled();
      secondEnabled = settings.isExtendedSecondItemEnabled();
      seventhEnabled = fifthEnabled = settings.isExtendedFifthItemEnabled();
    } else {
      thirdEnabled = settings.isThirdItemEnabled();
      firstEnabled = settings.isFirstItemEnabled();
      secondEnabled = settings.isSecondItemEnabled();
      boolean itemsEnabled = settings.isFifthItemEnabled();
      fifthEnabled = itemsEnabled;
      eighthEnabled = itemsEnabled;
      sixthEnabled = itemsEnabled;
    }
    createButtons();
  }

  public void setFifthEnabled(boolean enabled) {
    fifthEnabled = enabled;
  }

  public void setSeventhEnabled(boolean enabled) {
    seventhEnabled = enabled;
  }

  public void setSixthEnabled(boolean enabled) {
    sixthEnabled = enabled;
  }

  public void setEighthEnabled(boolean enabled) {
    eighthEnabled = enabled;
  }

  public void setFirstText(String text) {
    firstButton.setText(text);
  }
  
  private void createButtons(){
    firstButton = new QueueSelectionItem(this, settings, resources.getString(strings[7]), extended);
    firstButton.setEnabled(firstEnabled);

    secondButton = new RefreshItem(this, settings, resources.getString(strings[2]), extended);
    secondButton.setEnabled(secondEnabled);

    thirdButton = new OpenItem(this, settings, resources.getString(strings[4]), extended);
    thirdButton.setEnabled(thirdEnabled);

    fourthButton = new SelectAllItem(this, settings, resources.getString(strings[5]), extended);
    fourthButton.setEnabled(fourthEnabled);

    fifthButton = new NewFolderItem(this, settings, resources.getString(strings[0]), extended);
    fifthButton.setEnabled(fifthEnabled);

    add(firstButton);
    add(secondButton);
    add(thirdButton);
    add(fourthButton);
    add(fifthButton);

    if(extended){
      seventhButton = new DeleteItem(this, settings, resources.getString(strings[3]));
      seventhButton.setEnabled(seventhEnabled);
      add(seventhButton);
      return;
    }
  
    sixthButton = new ParentFolderItem(this, settings, resources.getString(strings[1]));
    sixthButton.setEnabled(sixthEnabled);
    add(sixthButton);

    eighthButton = new StartQueueMenuItem(this, settings, resources.getString(strings[6]));
    eighthButton.setEnabled(eighthEnabled);
    add(eighthButton);
  }

  public void actionPerformed(ActionEvent event){
    Command command = (Command)event.getSource();
    command.execute();
  }
  
  public void updateFirstEnabled(boolean enabled){
    firstButton.setEnabled(firstEnabled ? enabled : false);
  }
  
  public void updateFourthEnabled(boolean enabled){
    fourthButton.setEnabled(fourthEnabled ? enabled : false);
  }
  
  public void updateThirdEnabled(boolean enabled){
    thirdButton.setEnabled(thirdEnabled ? enabled : false);
  }
  
  public void updateSecondEnabled(boolean enabled){
    secondButton.setEnabled(secondEnabled ? enabled : false); 
  }

    public void updateFifthEnabled(boolean enabled){
    fifthButton.setEnabled(fifthEnabled ? enabled : false); 
  }

  public void updateSixthEnabled(boolean enabled){
    sixthButton.setEnabled(sixthEnabled ? enabled : false); 
  }

  public void updateSeventhEnabled(boolean enabled){
    seventhButton.setEnabled(seventhEnabled ? enabled : false); 
  }

  public void updateEighthEnabled(boolean enabled){
    eighthButton.setEnabled(eighthEnabled ? enabled : false); 
  }

  protected void updateTexts(){
    firstButton.setText(settings.getLocalizedString(strings[7]));
    secondButton.setText(settings.getLocalizedString(strings[2]));
    thirdButton.setText(settings.getLocalizedString(strings[4]));
    fourthButton.setText(settings.getLocalizedString(strings[5]));
    fifthButton.setText(settings.getLocalizedString(strings[0]));

    if(extended){
      seventhButton.setText(settings.getLocalizedString(strings[3]));
      return;
    }

    sixthButton.setText(settings.getLocalizedString(strings[1]));
    eighthButton.setText(settings.getLocalizedString(strings[6]));
  }

  private static final String strings[];

  static {
    String decodedStrings[] = new String[8];
    String encryptedStrings[] = {
      "", "", "", "",
      "", "", "", "",
    };

    for (int stringId = 0; stringId < encryptedStrings.length; stringId++) {
      decodedStrings[stringId] = decodeString(encryptedStrings[stringId]);
    }

    strings = decodedStrings;
  }

  // Reverses the XOR obfuscation of the string table
  private static String decodeString(String encrypted) {
    char[] chars = encrypted.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0:
          key = 43;
          break;
        case 1:
          key = 3;
          break;
        case 2:
          key = 17;
          break;
        case 3:
          key = 114;
          break;
        default:
          key = 81;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }

}
