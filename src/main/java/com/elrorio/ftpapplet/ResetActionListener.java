/*
 * On any action, sets the progress panel's bar to 1, then calls the panel's static reset on that
 * panel.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetActionListener implements ActionListener {

    final ProgressPanel panel;

    public void actionPerformed(ActionEvent actionevent) {
        ProgressPanel.getBar(panel).setValue(1);
        ProgressPanel.reset(panel);
    }

    ResetActionListener(ProgressPanel progresspanel) {
        super();
        panel = progresspanel;
    }
}
