package com.elrorio.ftpapplet;

public interface StateListener{

  void onSelected(Controller controller);

  void onDeselected(Controller controller);

}
