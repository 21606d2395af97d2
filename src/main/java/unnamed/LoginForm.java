/*
 * A form that serves either login or sign-up, chosen by the mode string. It shows an email and a
 * password field, and adds the commands that go with that mode. Its own command handler switches
 * modes by showing a new form, or it copies the entered credentials into the shared client
 * profile, saves them and starts an AuthTask. Exit shows the exit alert.
 */
package unnamed;

import com.zaldelio.midlet.MainMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class LoginForm extends Form implements CommandListener {    
    public String mode;

    public ZaldeLioClient client;

    /**
     * All four fields always exist, but only the pair for the current mode is appended to the
     * form.
     */
    public TextField usernameField;
    public TextField passwordField;
    public TextField signupUsernameField;
    public TextField signupPasswordField;

    public LoginForm(String mode) {
        super(null);

        // Each field is limited to 50 characters; only the login password is masked, while the
        // sign-up password is typed visibly.
        usernameField = new TextField(null, "", 50, TextField.EMAILADDR);
        passwordField = new TextField(null, "", 50, TextField.PASSWORD);
        signupUsernameField = new TextField(null, "", 50, TextField.EMAILADDR);
        signupPasswordField = new TextField(null, "", 50, TextField.ANY);

        this.mode = "LOGIN";

        this.mode = mode;

        setCommandListener(this);

        // Any mode other than exactly "LOGIN" builds the sign-up form.
        if ("LOGIN".equals(this.mode)) {
            setTitle("Login");
            buildLoginForm();
        } else {
            setTitle("Sign up");
            buildSignupForm();
        }

        // The client is only used when a submit command runs.
        client = ZaldeLioClient.getInstance();
    }

    private void buildLoginForm() {
        StringItem str = new StringItem(Strings.emailLabel, null,
                Item.PLAIN);
        // Left and top layout places each label and field at the start of the form's flow.
        str.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_TOP);
        append(str);

        usernameField.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_TOP);
        append(usernameField);

        str = new StringItem(Strings.passwordLabel, null,
                Item.PLAIN);
        str.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_TOP);
        append(str);

        passwordField.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_TOP);
        append(passwordField);

        // This form is its own command listener, so these commands arrive at commandAction.
        addCommand(Commands.cmdLogin);
        addCommand(Commands.cmdGotoSignUp);
        addCommand(Commands.cmdExit);
    }

    private void buildSignupForm() {
        StringItem str = new StringItem(Strings.emailLabel, null,
                Item.PLAIN);
        str.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_TOP);
        append(str);

        signupUsernameField.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_TOP);
        append(signupUsernameField);

        str = new StringItem(Strings.passwordLabel, null,
                Item.PLAIN);
        str.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_TOP);
        append(str);

        signupPasswordField.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_TOP);
        append(signupPasswordField);

        addCommand(Commands.cmdSignUp);
        addCommand(Commands.cmdGotoLogin);
        addCommand(Commands.cmdExit);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == Commands.cmdGotoSignUp) {
            // Each switch builds a brand-new form, so text typed in the current one is not carried
            // over.
            MainMIDlet.getInstance().display.setCurrent(new LoginForm("SIGNUP"));
        } else if (c == Commands.cmdGotoLogin) {
            (MainMIDlet.getInstance()).display.setCurrent(new LoginForm("LOGIN"));
        } else if (c == Commands.cmdLogin) {
            submitLogin();
        } else if (c == Commands.cmdSignUp) {
            submitSignup();
        } else if (c == Commands.cmdExit) {
            MainMIDlet.getInstance().showExitAlert();
        }

        return;
    }

    private void submitLogin() {
        // An empty email aborts silently; an empty password is accepted.
        if (usernameField.getString() == null
                || usernameField.getString().equals("")) {
            return;
        }

        client.profile.username = usernameField.getString();
        client.profile.password = passwordField.getString();

        // The profile is saved before the authentication task starts.
        client.saveProfile(client.profile);

        // The task is given this form and the current mode.
        new AuthTask(client, this, mode).start();
    }

    private void submitSignup() {
        if (signupUsernameField.getString() == null
                || signupUsernameField.getString().equals("")) {
            return;
        }

        // Sign-up writes the same profile fields as login, so it replaces any stored login
        // credentials.
        client.profile.username = signupUsernameField.getString();

        client.profile.password = signupPasswordField.getString();

        client.saveProfile(client.profile);

        new AuthTask(client, this, mode).start();
    }
}
