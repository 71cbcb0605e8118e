/*
 * Receives selection and deselection notifications, each naming the affected FileTreeController.
 */
package com.elrorio.ftpapplet;

public interface StateListener{

  void onSelected(FileTreeController controller);

  void onDeselected(FileTreeController controller);

}
