package unnamed;

import com.zaldelio.midlet.MainMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen progress display with animated loading glyphs.
 *
 */
public final class ProgressScreen extends PagedScreen implements CommandListener, Runnable {
    /**
     * Synchronization token used by the animation thread.
     */
    public Object lock = new Object();
    /**
     * Background worker running the visual scan effect.
     */
    public Thread animThread;
    /**
     * Whether the loading image should be drawn.
     */
    public boolean showSpinner = true;
    /**
     * Set when the animation loop has been stopped.
     */
    public boolean stopped = false;

    /**
     * Spinner image drawn during loading.
     */
    public Image spinner;
    /**
     * Horizontal scan offset of the loading glyph.
     */
    public int imageX;
    /**
     * Vertical position of the loading glyph.
     */
    public int imageY;

    /**
     * Status item shown while the request is running.
     */
    public ScrollingTextItem messageItem;
    /**
     * Error item shown when the request fails.
     */
    public ScrollingTextItem errorItem;
    /**
     * Screen to restore after the progress view closes.
     */
    public Displayable backScreen;

    /**
     * Creates the progress screen.
     */
    public ProgressScreen(String title) {
        super(null);
        super.setHeader(title != null ? title : "");

        try {
            this.spinner = Image.createImage("/progress.png");
            this.imageX = 0;
            // Places the glyph two thirds of the way down the area below the title and header. If
            // the image fails to load, spinner stays null and the screen has no image.
            this.imageY = titleHeight + bottomHeight + (this.getHeight() - titleHeight - bottomHeight) * 2 / 3;
        } catch (Exception exception) {
        }

    }

    /**
     * Creates a progress screen with an optional return target.
     */
    public ProgressScreen(String title, Displayable returnScreen, boolean closable) {
        this(title);
        this.backScreen = returnScreen;

        if (closable) {
            this.addCommand(Commands.cmdOk);
            this.setCommandListener(this);
        }

    }

    /**
     * Shows a progress message and starts the animation.
     */
    public final void showMessage(String text) {
        this.clearItems();
        this.showSpinner = true;
        this.startAnimation();
        this.messageItem = new ScrollingTextItem(null, text, Styles.statusText);
        this.appendItem(this.messageItem);
    }

    /**
     * Shows an error message and hides the animation image.
     */
    public final void showError(String text) {
        this.clearItems();
        this.showSpinner = false;
        this.errorItem = new ScrollingTextItem(null, text, Styles.statusText);
        this.appendItem(this.errorItem);
    }

    /**
     * Draws the progress screen and animation.
     */
    public final void paint(Graphics graphics) {
        super.paint(graphics);
        if (this.showSpinner) {
            this.drawSpinner(graphics);
        }

    }

    private void drawSpinner(Graphics graphics) {
        graphics.drawImage(this.spinner, this.imageX, this.imageY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Animation loop that scans the loading image across the screen.
     */
    public final void run() {
        while (!this.stopped) {
            // Moves by a third of the image width each tick and jumps back to 0 once the image
            // reaches the right edge.
            if (this.imageX < this.getWidth() - this.spinner.getWidth()) {
                this.imageX += this.spinner.getWidth() / 3;
            } else {
                this.imageX = 0;
            }

            this.repaint();
            synchronized (this.lock) {
                try {
                    this.lock.wait(250L);
                } catch (Exception exception) {
                }
            }

            // Rechecked after waiting so a stop during the wait ends the loop before another
            // repaint.
            if (this.stopped) {
                break;
            }
        }

    }

    private void startAnimation() {
        // Reuses a running thread by waking it; a new thread starts only when none is alive.
        this.stopped = false;
        if (this.animThread != null && this.animThread.isAlive()) {
            this.wakeAnimation();
        } else {
            this.animThread = new Thread(this);
            this.animThread.start();
        }

    }

    private void wakeAnimation() {
        synchronized (this.lock) {
            try {
                this.lock.notifyAll();
            } catch (Exception exception) {
            }
        }

    }

    /**
     * Handles the dismiss command.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == Commands.cmdOk) {
            // Stops the animation loop; a wait already in progress ends within 250 ms.
            this.stopped = true;
            MainMIDlet.getInstance().display.setCurrent(this.backScreen);
        }

    }
}
