/*
 * A command that either resets or reconnects the controller's session, depending on the flag given
 * at construction.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class ConditionalAction extends ActionBase implements Command
{
    boolean reconnect = false;
    
    
    public ConditionalAction(ActionListener lt, FtpAppletController session, String path, boolean reconnect)
    {
       super(lt, session, path);
       this.reconnect = reconnect;
       this.session = session;
    }
 
   
    public void execute()
    {
       // A false flag resets the session and a true flag reconnects it.
       if ( !reconnect )  session.resetSession();
       else               session.reconnectSession(); 
    }
    
}
