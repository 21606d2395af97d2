/*
 * Drives the first login after start-up on its own thread. After a short pause that keeps the
 * splash visible, it reads the stored profile. When a username and password exist, it logs in,
 * enters each chat account that is enabled and has credentials, and shows the menu screen. Without
 * stored credentials it opens the sign-up form instead. If any login step throws, the progress
 * screen shows the error with an OK command, and OK leads to the login form.
 */
package unnamed;

import com.zaldelio.midlet.MainMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Thread for first login after application start up. 
 */
public final class LoginStartupThread extends Thread implements CommandListener {
  public ProgressScreen screen;
  
  public LoginStartupThread(ProgressScreen screen) {
    this.screen = screen;
  }

  public final void run() {
    // sleep a bit to show splash
    try {
      Thread.sleep(500);
    } catch (Exception ex) {
    }
    
    // get the user profile
    ZaldeLioClient client = ZaldeLioClient.getInstance();
    UserProfile profile = client.profile;
    // prompt login screen or signup zaldelio
    if (profile.username != null && profile.password != null) {
      // An exception from either account entry also lands in the catch, so the menu screen is then
      // not shown.
      try {
        // login zaldelio
        screen.showMessage(Strings.loginWaitText);
        client.login();
        // login msn
        if (profile.msnEnabled && profile.msnUsername != null && profile.msnPassword != null) {
          ChatManager.getInstance().enterAccount("MSN");
        }
        // login yahoo
        if (profile.yahooEnabled && profile.yahooUsername != null && profile.yahooPassword != null) {
          ChatManager.getInstance().enterAccount("YAHOO");
        }
          
        MainMIDlet.getInstance().display.setCurrent(client.menuScreen);
      } catch (Exception ex) {
        screen.showError(ex.getMessage());
        screen.addCommand(Commands.cmdOk);
        screen.setCommandListener(this);
      }
    } else {
      LoginForm form = new LoginForm("SIGNUP");
      MainMIDlet.getInstance().display.setCurrent(form);
    }
  }

  public final void commandAction(Command c, Displayable s) {
    if (c == Commands.cmdOk) {
      LoginForm form = new LoginForm("LOGIN");
      MainMIDlet.getInstance().display.setCurrent(form);
    }
  }
}
