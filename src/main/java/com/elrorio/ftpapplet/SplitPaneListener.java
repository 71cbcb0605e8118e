/*
 * Revalidates the frame's transfer panel whenever a split pane's divider moves.
 */
package com.elrorio.ftpapplet;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSplitPane;

/** Lays the transfer panel out anew when the split above it moves. */
class SplitPaneListener implements PropertyChangeListener {

    final FtpAppletFrame frame;

    SplitPaneListener(FtpAppletFrame frame, Placeholder placeholder) {
        this.frame = frame;
    }

    public void propertyChange(PropertyChangeEvent event) {
        // Split panes report other property changes too; only a change in divider location calls
        // for a new layout.
        if (JSplitPane.DIVIDER_LOCATION_PROPERTY.equals(event.getPropertyName())) {
            FtpAppletFrame.getTransferPanel(frame).revalidate();
        }
    }
}
