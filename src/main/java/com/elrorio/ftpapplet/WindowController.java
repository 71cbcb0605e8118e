/*
 * Holds a window so that the static handleAction can dispose of it and release its native
 * resources.
 */
package com.elrorio.ftpapplet;

import java.awt.Window;

/** Closes the window it belongs to. */
class WindowController {

    final Window window;

    WindowController(Window window) {
        this.window = window;
    }

    static void handleAction(WindowController controller) {
        controller.window.dispose();
    }
}
