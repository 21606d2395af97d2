/*
 * Runs the application's MIDlet lifecycle. The constructor records the single instance and its
 * Display. startApp hands the display to Styles, then either restores a saved screen or shows a
 * splash screen while a login thread starts. pauseApp and showExitAlert both store the current
 * screen in savedDisplayable, which startApp and the exit alert's No answer put back. Other
 * classes reach the display through getInstance, so the MIDlet must be constructed before they
 * run.
 */
package com.zaldelio.midlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.Commands;
import unnamed.LoginStartupThread;
import unnamed.ProgressScreen;
import unnamed.Strings;
import unnamed.Styles;

/**
 * Main MIDlet entry for Zaldelio
 */
public class MainMIDlet extends MIDlet implements CommandListener {
  public Display display;
  /**
   * Set only by the constructor; getInstance returns null until then.
   */
  private static MainMIDlet instance;

  /**
   * Saved current screen
   */
  public Displayable savedDisplayable;

  public MainMIDlet() {
    instance = this;
    display = Display.getDisplay(this);
  }
  
  public static MainMIDlet getInstance() {
    return instance;
  }

  public void startApp() {
    // set the display for styles
    Styles.display = Display.getDisplay(this);

    // restore state if possible
    if (savedDisplayable != null) {
      display.setCurrent(savedDisplayable);
    } else {
      showSplash();
    }
  }
  
  public final void showSplash() {
    // show splash screen
    ProgressScreen splash = new ProgressScreen(Strings.zaldelioTitle);
    splash.showMessage(Strings.initingAppText);
    display.setCurrent(splash);
    
    // create login startup thread
    LoginStartupThread thread = new LoginStartupThread(splash);
    thread.start();
  }

  public void pauseApp() {
    // keep current
    savedDisplayable = display.getCurrent();
  }

  public void destroyApp(boolean unconditional) {
  }
  
  public final void showExitAlert() {
    // save current
    savedDisplayable = display.getCurrent();

    // create a exit alert
    Alert alert = new Alert("");
    // A FOREVER timeout keeps the alert up until Yes or No is chosen, so the chosen command
    // decides what comes next.
    alert.setTimeout(Alert.FOREVER);
    alert.setType(AlertType.CONFIRMATION);
    alert.setString("Are you sure to exit?");
    alert.addCommand(Commands.cmdYes);
    alert.addCommand(Commands.cmdNo);

    // setup, show
    alert.setCommandListener(this);
    display.setCurrent(alert);
  }

  // implements CommandListener
  public void commandAction(Command command, Displayable displayable) {
    if (command == Commands.cmdYes) {
      // Ends the MIDlet without calling destroyApp, whose body is empty.
      notifyDestroyed();
    } else if (command == Commands.cmdNo) {
      display.setCurrent(savedDisplayable);
    }
  }
}
