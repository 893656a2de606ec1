/*
 * Routes the Mac OS application-menu Quit and About items to the main frame through the MRJ
 * handler interfaces, and the constructor registers this instance for both, so creating it is all
 * the setup needed.
 */
package org.weldavex.client;

import com.apple.mrj.MRJAboutHandler;
import com.apple.mrj.MRJApplicationUtils;
import com.apple.mrj.MRJQuitHandler;

import javax.swing.SwingUtilities;

// handles the Mac OS Quit and About menu items
public class SpecialMacHandler implements MRJQuitHandler, MRJAboutHandler {

  private InohFrame frame = null;


  public SpecialMacHandler(InohFrame frame) {
    this.frame = frame;
    MRJApplicationUtils.registerQuitHandler(this);
    MRJApplicationUtils.registerAboutHandler(this);
  }

  // Mac OS - Quitメニュー
  public void handleQuit() {
    SwingUtilities.invokeLater(
      new Runnable() {
        public void run() {
          // exitApp runs on the event thread; the process exits with status 0 only when it returns
          // true.
          if (frame.exitApp()) {
            System.exit(0);
          } else {
            String errorMsg = "Quit canceled";

            // The message is either "Quit canceled. Because INOH client is running as Protege
            // plugin." or "Quit canceled by user."
            if (InohApp.getApp().getProtege()) {
              errorMsg = errorMsg
                         + ". Because INOH client is running as Protege plugin.";
            } else {
              errorMsg += " by user.";
            }
            throw new java.lang.IllegalStateException(errorMsg);
          }
        }
      }
    );
  }

  // Mac OS - Aboutメニュー
  public void handleAbout() {
    frame.m_actHelpAbout.perform();
  }

} /* end of class SpecialMacHandler */
