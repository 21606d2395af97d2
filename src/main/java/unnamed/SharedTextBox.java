package unnamed;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class SharedTextBox extends TextBox {

    /**
     * A single shared instance; its text survives between uses unless clear is set.
     */
    private static SharedTextBox instance;

    public SharedTextBox(String title, boolean withCancel, boolean withOk) {
        super(title, "", 1000, TextField.ANY);
        if (withCancel)
            addCommand(Commands.cmdCancel);
        if (withOk)
            addCommand(Commands.cmdOk);
    }

    /**
     * Get or create the shared text box.
     * 
     * @param title the new title to use for the box, or <code>null</code>
     *        for the default/current title
     * @param clear if true, the current contents of the box are reset to
     *        nil before it is returned
     * @param listener the new command listener to associate with the box, or
     *        <code>null</code> for the default/current listener
     */
    public static SharedTextBox getOrCreate(String title, boolean clear,
            CommandListener listener) {
        // On first creation the title is used even when null, and clear is ignored because the box
        // starts empty.
        if (null == instance) {
            instance = new SharedTextBox(title, true, true);
        } else {
            if (null != title) {
                instance.setTitle(title);
            }

            if (clear) {
                instance.setString("");
            }
        }

        // A null listener keeps the one already set, so earlier listeners stay attached until
        // replaced.
        if (null != listener) {
            instance.setCommandListener(listener);
        }

        return instance;
    }
}
