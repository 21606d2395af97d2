/*
 * Exercises the custom canvas toolkit on a running headless phone: soft keys and menu command
 * placement, pointer taps, focus movement, text wrapping, grid and scroll-bar measuring, animated
 * items, and scroll limits. The phone is started once for the class and left on the login form.
 * Most tests build a fresh ItemScreen through show, which makes it current, waits for its layout
 * and routes commands to a listener that records them in the shared ran vector. Other tests build
 * menus, panels or screens without showing them, and call measure or key handling on them
 * directly.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zaldelio.midlet.MainMIDlet;

/**
 * The toolkit's rules: soft keys and the command menu, focus, wrapping and scrolling.
 */
public class ToolkitTest {
    /**
     * Holds the commands delivered to the screen's listener, in order. show clears it so each test
     * counts only its own commands.
     */
    private static final Vector ran = new Vector();

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("toolkit");
        Phone.waitFor(LoginForm.class);
    }

    /**
     * Each row adds a focusable image item followed by a plain text item, so n rows give 2n items
     * with the image items at even indexes. Waiting for laidOut matters because focus movement and
     * pointer hits need measured positions.
     */
    private static ItemScreen show(int rows) throws Exception {
        ItemScreen screen = new ItemScreen("test");
        for (int i = 0; i < rows; i++) {
            screen.appendItem(new ImageItem("row " + i, null, Styles.photoStyle));
            screen.addText("text " + i);
        }
        screen.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                ran.addElement(c);
            }
        });
        ran.removeAllElements();
        MainMIDlet.getInstance().display.setCurrent(screen);
        Phone.until("shown and laid out", () -> Phone.current() == screen && screen.popupMenu.laidOut);
        return screen;
    }

    @Test
    public void softKeysAndTheOptionsMenuPlaceCommandsByTypeAndPriority() throws Exception {
        ItemScreen screen = show(1);
        screen.addCommand(Commands.cmdOpen);
        // With only one command on the screen, key code -21 runs it at once.
        screen.keyPressed(-21);
        assertEquals(Commands.cmdOpen, ran.lastElement());
        screen.addCommand(Commands.cmdBack);
        screen.addCommand(Commands.cmdNext);
        screen.addCommand(Commands.cmdExit);
        // Once several commands are present, -22 runs Back while -21 opens the options menu
        // instead.
        screen.keyPressed(-22);
        assertEquals(Commands.cmdBack, ran.lastElement());
        screen.keyPressed(-21);
        assertTrue(screen.menuOpen);
        // Fire on the open menu runs its first entry, Next, and closes the menu.
        screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
        assertEquals(Commands.cmdNext, ran.lastElement());
        assertTrue(!screen.menuOpen);
        // Each pass opens the menu, moves down i times and presses -21, picking entry i. The
        // expected result gives the menu order Next, Exit, Open.
        Command[] picked = new Command[3];
        for (int i = 0; i < 3; i++) {
            screen.keyPressed(-21);
            for (int j = 0; j < i; j++) {
                screen.keyPressed(screen.getKeyCode(Canvas.DOWN));
            }
            screen.keyPressed(-21);
            picked[i] = (Command) ran.lastElement();
        }
        assertArrayEquals(new Command[] { Commands.cmdNext, Commands.cmdExit, Commands.cmdOpen }, picked);
        // Opening the menu and then pressing -22 closes it without running anything. The tally
        // therefore stays at 6: Open, Back, Next and the three picks.
        screen.keyPressed(-21);
        screen.keyPressed(-22);
        assertTrue(!screen.menuOpen);
        assertEquals(6, ran.size());
    }

    @Test
    public void thePhonesSoftKeysOpenTheMenuAndRunBack() throws Exception {
        ItemScreen screen = show(1);
        screen.addCommand(Commands.cmdBack);
        screen.addCommand(Commands.cmdNext);
        screen.addCommand(Commands.cmdExit);
        // Key -6 opens the menu. Key -7 closes it when it is open, and runs Back when it is shut.
        screen.keyPressed(-6);
        assertTrue(screen.menuOpen);
        screen.keyPressed(-7);
        assertTrue(!screen.menuOpen);
        screen.keyPressed(-7);
        assertEquals(Commands.cmdBack, ran.lastElement());
    }

    @Test
    public void tapsOnTheSoftKeyLabelsAndItemsWorkAsTheKeys() throws Exception {
        ItemScreen screen = show(2);
        screen.addCommand(Commands.cmdBack);
        screen.addCommand(Commands.cmdNext);
        screen.addCommand(Commands.cmdRefresh);
        // A tap near the bottom-left corner acts like -21 and one near the bottom-right like -22:
        // the first opens the menu, the second closes it, and the third runs Back.
        screen.pointerPressed(1, screen.getHeight() - 2);
        assertTrue(screen.menuOpen);
        screen.pointerPressed(screen.getWidth() - 1, screen.getHeight() - 2);
        assertTrue(!screen.menuOpen);
        screen.pointerPressed(screen.getWidth() - 1, screen.getHeight() - 2);
        assertEquals(Commands.cmdBack, ran.lastElement());
        // Index 2 is the second image row, because each row is an image then a text. A tap inside
        // its cell, offset by the menu's own position, must focus it.
        BaseField second = screen.popupMenu.getItems()[2];
        screen.pointerPressed(screen.popupMenu.x + second.cellX + 10, screen.popupMenu.y + second.cellY + 2);
        assertSame(second, screen.getFocusedItem());
    }

    @Test
    public void focusSkipsPlainTextAndWrapsOnlyWhereTheMenuAllowsIt() throws Exception {
        ItemScreen screen = show(2);
        BaseField[] items = screen.popupMenu.getItems();
        assertSame(items[0], screen.getFocusedItem());
        // Down skips the plain text at index 1. From the last focusable item, a further Down keeps
        // focus there, so this top-level body does not wrap.
        Phone.key(Canvas.DOWN);
        assertSame(items[2], screen.getFocusedItem());
        Phone.key(Canvas.DOWN);
        assertSame(items[2], screen.getFocusedItem());

        // This menu, made with true and given a parent, does wrap. Up from the first item moves to
        // the last focusable one, index 2, and Down from there returns to 0. measure runs first so
        // the items have sizes.
        PopupMenu nested = new PopupMenu(true);
        nested.parent = new ScrollingTextItem(null, "holder");
        nested.addItem(new ImageItem("a", null, Styles.photoStyle));
        nested.addItem(new ScrollingTextItem(null, "plain"));
        nested.addItem(new ImageItem("b", null, Styles.photoStyle));
        nested.measure(150, 150);
        assertTrue(nested.handleKey(0, Canvas.UP));
        assertEquals(2, nested.selectedIndex);
        assertTrue(nested.handleKey(0, Canvas.DOWN));
        assertEquals(0, nested.selectedIndex);
    }

    @Test
    public void wrapTextKeepsNewlinesAndCutsLongWords() throws Exception {
        Font font = Font.getDefaultFont();
        // A newline ends a line, and a trailing newline leaves an empty last line.
        assertArrayEquals(new String[] { "ab", "cd", "" }, TextUtil.wrapText("ab\ncd\n", font, 500, 500));
        String word = "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz";
        // A width of ten letters forces the 52-letter word to be cut. go stays on its own line,
        // every piece must fit, and the pieces must rejoin into the word with nothing lost.
        int width = font.stringWidth("abcdefghij");
        String[] lines = TextUtil.wrapText("go " + word, font, width, width);
        assertEquals("go", lines[0]);
        StringBuffer joined = new StringBuffer();
        for (int i = 1; i < lines.length; i++) {
            assertTrue(lines[i], font.stringWidth(lines[i]) <= width);
            joined.append(lines[i]);
        }
        assertEquals(word, joined.toString());
        // A 13-letter word splits into exactly ten letters and then the remaining three, so each
        // cut fills its line as far as it can.
        assertArrayEquals(new String[] { "abcdefghij", "klm" }, TextUtil.wrapText("abcdefghijklm", font, width, width));
        // Even when no letter fits a width of 1, each line still takes one letter, so wrapping
        // always moves forward.
        assertArrayEquals(new String[] { "a", "b" }, TextUtil.wrapText("ab", font, 1, 1));
    }

    @Test
    public void anItemsOwnCommandGoesToItsHandlerAndAnArrowItemRunsItsCommand() throws Exception {
        ItemScreen screen = show(1);
        BaseField item = screen.getFocusedItem();
        Vector handled = new Vector();
        // Giving the focused item its own command list and handler sends Open to that handler
        // rather than to the screen's listener, even though the screen also has Open.
        item.commands = new ItemList();
        item.commands.add(Commands.cmdOpen);
        item.handler = new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                handled.addElement(c);
            }
        };
        screen.addCommand(Commands.cmdOpen);
        screen.keyPressed(-21);
        assertEquals(1, handled.size());
        assertEquals(0, ran.size());

        // An expanded ArrowItem for Next, appended last and focused, runs Next through the
        // screen's listener when fire is pressed.
        ArrowItem arrow = new ArrowItem(Commands.cmdNext, screen.popupMenu, Styles.commandStyle);
        arrow.expanded = true;
        screen.appendItem(arrow);
        screen.popupMenu.setFocus(screen.popupMenu.size() - 1);
        screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
        assertEquals(Commands.cmdNext, ran.lastElement());
    }

    @Test
    public void aScreenWithoutABodyPaintsAndKeepsItsHeightsOnResize() throws Exception {
        // An empty anonymous subclass built with a null body. Resizing it before it is shown must
        // still record the new height.
        ScreenState bare = new ScreenState("bare", null, false) {
        };
        int height = bare.getHeight();
        bare.sizeChanged(bare.getWidth(), height - 20);
        MainMIDlet.getInstance().display.setCurrent(bare);
        // The test waits on Styles.currentScreen, which the screen becomes once it is shown.
        Phone.until("shown", () -> Styles.currentScreen == bare);
        assertEquals(height - 20, bare.screenHeight);
        // Painting onto an off-screen image must work with no body present.
        bare.paint(Image.createImage(bare.getWidth(), height).getGraphics());
        // After switching to full screen, a resize back to the full height sets visibleHeight to
        // that height.
        bare.setFullScreenMode(true);
        bare.sizeChanged(bare.getWidth(), height);
        assertEquals(height, bare.visibleHeight);
    }

    @Test
    public void aGridCountsItsLastRowOnceAndTheScrollBarItsOwnPaddings() throws Exception {
        PopupMenu grid = new PopupMenu(false, new Attributes(0, null, 0, null, null, 0).set(4, new Integer(2)));
        for (int i = 0; i < 3; i++) {
            grid.addItem(new ScrollingTextItem(null, "cell", Styles.textStyle));
        }
        // Three cells of equal height give a content height of two cells, so the grid's partly
        // filled last row is counted once.
        grid.measure(200, 200);
        assertEquals(2 * grid.getItems()[0].height, grid.contentHeight);

        // measure returns the track height, 100, whatever 10 by 10 size it is offered.
        ScrollPanel bar = new ScrollPanel(new Attributes(0, null, 0, null, null, 3));
        bar.trackHeight = 100;
        assertEquals(100, bar.measure(10, 10));
    }

    @Test
    public void spinnerAndATooWideSingleLineTextMove() throws Exception {
        // The spinner moves on its own, so the test waits for imageX to change and then sets
        // stopped to end the animation.
        ProgressScreen wait = new ProgressScreen(null);
        wait.showMessage(Strings.initingAppText);
        int start = wait.imageX;
        Phone.until("spinner moved", () -> wait.imageX != start);
        wait.stopped = true;

        ItemScreen screen = show(0);
        // Text far wider than the screen, in a single-line style, must scroll; this shows as
        // scrollOffset dropping below -2.
        ScrollingTextItem line = new ScrollingTextItem(null, "a single line far too wide to fit the width of this phone's screen", Styles.friendRow);
        screen.appendItem(line);
        Phone.until("scrolled", () -> line.scrollOffset < -2);
        assertTrue(line.singleLine && line.scrolling);
    }

    @Test
    public void scrollByStaysBetweenTheTopAndTheEnd() throws Exception {
        // 30 rows make the body taller than its view, so there is room to scroll.
        ItemScreen screen = show(30);
        PopupMenu body = screen.popupMenu;
        assertTrue(body.height > body.viewHeight);
        // Offsets are zero or negative. Scrolling up at the top stays at 0, and a huge scroll down
        // stops at viewHeight minus height, the end of the content.
        screen.scrollBy(40);
        assertEquals(0, body.getScrollOffset());
        screen.scrollBy(-100000);
        assertEquals(body.viewHeight - body.height, body.getScrollOffset());
        // A further scroll down from the end is clamped and leaves the offset unchanged.
        screen.scrollBy(-10);
        assertEquals(body.viewHeight - body.height, body.getScrollOffset());
        // From the end, scrolling up by 30 moves exactly 30, so the limits only clamp movement and
        // never snap the offset back.
        screen.scrollBy(30);
        assertEquals(body.viewHeight - body.height + 30, body.getScrollOffset());
    }
}
