/*
 * Endless background loop that repaints the current screen when it has pending updates and
 * advances scrolling for each BaseField in the focus chain. It sleeps 300 ms after a pass with no
 * current screen and goes back to 100 ms after a repaint. When needsRefresh is set, it clears a
 * current screen that is no longer displayed, and a later pass then releases Styles once and
 * resets the flag.
 */
package unnamed;


public final class RepaintThread extends Thread {
    private static ItemList focusChain;
    public static boolean needsRefresh = false;

    public final void run() {
        long sleepDuration = 100L;

        while (true) {
            try {
                sleep(sleepDuration);
                ScreenState screenState;
                if ((screenState = Styles.currentScreen) != null) {
                    if (screenState.hasPendingUpdates()) {
                        screenState.repaint();
                        sleepDuration = 100L;
                    }

                    Object[] components;
                    int i;
                    BaseField component;
                    if (focusChain != null) {
                        components = focusChain.elements;

                        // The elements array may have unused slots at its end, and the first null
                        // ends the scan.
                        for (i = 0; i < components.length && (component = (BaseField) components[i]) != null; ++i) {
                            if (component.advanceScroll()) {
                                component.invalidate();
                            }
                        }
                    }

                    // Clearing currentScreen sends the next pass into the release branch below.
                    if (needsRefresh && Styles.display.getCurrent() != screenState) {
                        Styles.currentScreen = null;
                    }
                    continue;
                }

                if (needsRefresh) {
                    Styles.release();
                    needsRefresh = false;
                }

                // Passes with no current screen make the following sleeps longer until a repaint
                // happens.
                sleepDuration = 300L;
            } catch (InterruptedException ignored) {
            } catch (Throwable e) {
                // Errors are printed and the loop keeps running; an interrupt only cuts the
                // current sleep short.
                e.printStackTrace();
            }
        }
    }
}
