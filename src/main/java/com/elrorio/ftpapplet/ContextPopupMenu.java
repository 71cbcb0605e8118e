/*
 * Builds a popup menu of command items whose enabled state combines a per-item flag with a live
 * state. The flag is read once from FtpAppletController by the four-argument constructor, and the
 * live state is passed to the update methods. createButtons adds five shared items, then either a
 * delete item (extended) or parent-folder and start-queue items (plain). actionPerformed runs any
 * event source as a Command. Labels are looked up with keys from a static table filled when the
 * class loads, and updateTexts reloads them through the controller.
 */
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
  private QueueSelectionItem queueSelectionItem;
  /**
   * The second button in the popup menu.
   */
  protected RefreshItem refreshItem;
  /**
   * The third button in the popup menu.
   */
  private OpenItem openItem;
  /**
   * The fourth button in the popup menu.
   */
  private SelectAllItem selectAllItem;
  /**
   * The fifth button in the popup menu.
   */
  private NewFolderItem newFolderItem;
  /**
   * The sixth button in the popup menu. Only added when the menu is not extended.
   */
  private ParentFolderItem parentFolderItem;
  /**
   * The seventh button in the popup menu. Only added when the menu is extended.
   */
  private DeleteItem deleteItem;
  /**
   * The eighth button in the popup menu. Only added when the menu is not extended.
   */
  private StartQueueMenuItem startQueueItem;
  /**
   * Configured availability per item: the update methods never enable an item whose flag is false,
   * and the setters below change only these flags.
   */
  private boolean queueSelectionEnabled;
  private boolean refreshEnabled;
  private boolean openEnabled;
  private boolean selectAllEnabled;
  private boolean newFolderEnabled;
  private boolean parentFolderEnabled;
  private boolean deleteEnabled;
  private boolean startQueueEnabled;
  /**
   * Chooses both the group of settings read and the item layout; only the constructors assign it.
   */
  private boolean extended;
  private PropertyFile resources;

  /**
   * Leaves every flag true and extended false, and adds no menu items.
   */
  public ContextPopupMenu(String name, PropertyFile resources, FtpAppletController settings){
    super(name);

    this.queueSelectionEnabled = true;
    this.refreshEnabled = true;
    this.openEnabled = true;
    this.selectAllEnabled = true;
    this.newFolderEnabled = true;
    this.parentFolderEnabled = true;
    this.deleteEnabled = true;
    this.startQueueEnabled = true;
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
    this.queueSelectionEnabled = true;
    this.refreshEnabled = true;
    this.openEnabled = true;
    this.selectAllEnabled = true;
    this.newFolderEnabled = true;
    this.parentFolderEnabled = true;
    this.deleteEnabled = true;
    this.startQueueEnabled = true;
    this.extended = extended;
    this.resources = resources;
    this.settings = settings;
    
    // In extended mode delete and new folder share the extended new-folder setting, while
    // parent-folder and start-queue keep true. In plain mode the new-folder setting also drives
    // start-queue and parent-folder, and delete keeps true. Select-all is never read from
    // settings, so it stays true in both modes.
    if(extended) {
      openEnabled = settings.isExtendedOpenItemEnabled();
      queueSelectionEnabled = settings.isExtendedQueueSelectionItemEnabled();
      refreshEnabled = settings.isExtendedRefreshItemEnabled();
      deleteEnabled = newFolderEnabled = settings.isExtendedNewFolderItemEnabled();
    } else {
      openEnabled = settings.isOpenItemEnabled();
      queueSelectionEnabled = settings.isQueueSelectionItemEnabled();
      refreshEnabled = settings.isRefreshItemEnabled();
      boolean itemsEnabled = settings.isNewFolderItemEnabled();
      newFolderEnabled = itemsEnabled;
      startQueueEnabled = itemsEnabled;
      parentFolderEnabled = itemsEnabled;
    }
    // Must follow the flag assignments, because createButtons applies each flag as its item's
    // initial enabled state.
    createButtons();
  }

  /**
   * Changing a flag does not touch any item until the matching update method runs. For example,
   * setDeleteEnabled(false) followed by updateDeleteEnabled(true) leaves delete disabled.
   */
  public void setNewFolderEnabled(boolean enabled) {
    newFolderEnabled = enabled;
  }

  public void setDeleteEnabled(boolean enabled) {
    deleteEnabled = enabled;
  }

  public void setParentFolderEnabled(boolean enabled) {
    parentFolderEnabled = enabled;
  }

  public void setStartQueueEnabled(boolean enabled) {
    startQueueEnabled = enabled;
  }

  /**
   * The text set here lasts until updateTexts replaces it with the localized string for the same
   * key.
   */
  public void setQueueSelectionText(String text) {
    queueSelectionItem.setText(text);
  }
  
  /**
   * Menu order follows the add calls: queue selection, refresh, open, select all, new folder, then
   * the mode-specific items. Key indices do not follow this order; queue selection uses index 7
   * and new folder uses index 0.
   */
  private void createButtons(){
    queueSelectionItem = new QueueSelectionItem(this, settings, resources.getString(strings[7]), extended);
    queueSelectionItem.setEnabled(queueSelectionEnabled);

    refreshItem = new RefreshItem(this, settings, resources.getString(strings[2]), extended);
    refreshItem.setEnabled(refreshEnabled);

    openItem = new OpenItem(this, settings, resources.getString(strings[4]), extended);
    openItem.setEnabled(openEnabled);

    selectAllItem = new SelectAllItem(this, settings, resources.getString(strings[5]), extended);
    selectAllItem.setEnabled(selectAllEnabled);

    newFolderItem = new NewFolderItem(this, settings, resources.getString(strings[0]), extended);
    newFolderItem.setEnabled(newFolderEnabled);

    add(queueSelectionItem);
    add(refreshItem);
    add(openItem);
    add(selectAllItem);
    add(newFolderItem);

    // Extended menus end with delete and return early, so parentFolderItem and startQueueItem stay
    // null in that mode, and plain menus leave deleteItem null.
    if(extended){
      deleteItem = new DeleteItem(this, settings, resources.getString(strings[3]));
      deleteItem.setEnabled(deleteEnabled);
      add(deleteItem);
      return;
    }
  
    parentFolderItem = new ParentFolderItem(this, settings, resources.getString(strings[1]));
    parentFolderItem.setEnabled(parentFolderEnabled);
    add(parentFolderItem);

    startQueueItem = new StartQueueMenuItem(this, settings, resources.getString(strings[6]));
    startQueueItem.setEnabled(startQueueEnabled);
    add(startQueueItem);
  }

  /**
   * Requires the event source to implement Command; any other source makes the cast throw
   * ClassCastException.
   */
  public void actionPerformed(ActionEvent event){
    Command command = (Command)event.getSource();
    command.execute();
  }
  
  /**
   * Enables the item only when both the configured flag and the argument are true. For example, a
   * flag of false with an argument of true gives disabled.
   */
  public void updateQueueSelectionEnabled(boolean enabled){
    queueSelectionItem.setEnabled(queueSelectionEnabled ? enabled : false);
  }
  
  public void updateSelectAllEnabled(boolean enabled){
    selectAllItem.setEnabled(selectAllEnabled ? enabled : false);
  }
  
  public void updateOpenEnabled(boolean enabled){
    openItem.setEnabled(openEnabled ? enabled : false);
  }
  
  public void updateRefreshEnabled(boolean enabled){
    refreshItem.setEnabled(refreshEnabled ? enabled : false); 
  }

    public void updateNewFolderEnabled(boolean enabled){
    newFolderItem.setEnabled(newFolderEnabled ? enabled : false); 
  }

  public void updateParentFolderEnabled(boolean enabled){
    parentFolderItem.setEnabled(parentFolderEnabled ? enabled : false); 
  }

  public void updateDeleteEnabled(boolean enabled){
    deleteItem.setEnabled(deleteEnabled ? enabled : false); 
  }

  public void updateStartQueueEnabled(boolean enabled){
    startQueueItem.setEnabled(startQueueEnabled ? enabled : false); 
  }

  /**
   * Uses the same keys that createButtons passed to the resource file, and relabels only the items
   * built for the current mode.
   */
  protected void updateTexts(){
    queueSelectionItem.setText(settings.getLocalizedString(strings[7]));
    refreshItem.setText(settings.getLocalizedString(strings[2]));
    openItem.setText(settings.getLocalizedString(strings[4]));
    selectAllItem.setText(settings.getLocalizedString(strings[5]));
    newFolderItem.setText(settings.getLocalizedString(strings[0]));

    if(extended){
      deleteItem.setText(settings.getLocalizedString(strings[3]));
      return;
    }

    parentFolderItem.setText(settings.getLocalizedString(strings[1]));
    startQueueItem.setText(settings.getLocalizedString(strings[6]));
  }

  private static final String strings[];

  static {
    String decodedStrings[] = new String[8];
    String encryptedStrings[] = {
      "", "", "", "",
      "", "", "", "",
    };

    // Entries are decoded in order, so index i of strings matches index i of the literal array.
    for (int stringId = 0; stringId < encryptedStrings.length; stringId++) {
      decodedStrings[stringId] = decodeString(encryptedStrings[stringId]);
    }

    strings = decodedStrings;
  }

  // Reverses the XOR obfuscation of the string table
  private static String decodeString(String encrypted) {
    // XORs each character with a key chosen by its position modulo 5, so the key pattern repeats
    // every five characters. For example, index 7 gives 7 % 5 = 2 and key 17. Applying it twice
    // returns the input, and interning makes equal results share one instance.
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
