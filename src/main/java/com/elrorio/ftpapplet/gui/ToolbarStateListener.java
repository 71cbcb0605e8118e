/*
 * Single callback whose implementations disable toolbar buttons, as ToolbarDisabler does.
 */
package com.elrorio.ftpapplet.gui;

public abstract interface ToolbarStateListener {
  public abstract void disable();
}
