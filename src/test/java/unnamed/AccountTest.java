/*
 * JUnit tests that drive one emulated phone through the account life cycle in name order, so each
 * test starts from the screen and the saved data left by the one before. Name order puts a8_
 * before a8b_ because '_' sorts below 'b'. The tests use the Phone helper to start and restart the
 * midlet, send commands and wait for screens. They read results from the client singleton and the
 * USER_PROFILE record store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.zaldelio.midlet.MainMIDlet;

/**
 * The account on one phone, in order: start, sign up, exit, next start, log in, settings.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        // Runs once for the whole class, so every test shares the same phone and client state.
        Phone.start("account");
    }

    @Test
    public void a1_freshStartShowsSignUpForm() throws Exception {
        LoginForm form = (LoginForm) Phone.waitFor(LoginForm.class);
        assertEquals("SIGNUP", form.mode);
        assertEquals("Sign up", form.getTitle());
        // A fresh start must already have initialised the client and given the profile a clientId
        // before anyone signs up.
        assertTrue(ZaldeLioClient.getInstance().initialized);
        assertNotNull(ZaldeLioClient.getInstance().profile.clientId);
        assertEquals("http://app.example/rss/feed/%S", Config.homeRssUrl);
    }

    @Test
    public void a2_emptyEmailDoesNothing() throws Exception {
        LoginForm form = (LoginForm) Phone.current();
        // Sign-up with both fields empty. After 300 ms the same form must still be shown and the
        // profile username must still be null.
        Phone.command(form, Commands.cmdSignUp);
        Thread.sleep(300);
        assertSame(form, Phone.current());
        assertEquals(null, ZaldeLioClient.getInstance().profile.username);
    }

    @Test
    public void a3_signUpShowsMenuAndSavesAccount() throws Exception {
        LoginForm form = (LoginForm) Phone.current();
        form.signupUsernameField.setString("ann@example.org");
        form.signupPasswordField.setString("pw1");
        Phone.command(form, Commands.cmdSignUp);
        Phone.waitFor(MenuScreen.class, "Welcome ann");
        // Opening with false throws if sign-up never created the store. The first enumerated
        // record is decoded with UserProfile.fromBytes to check the saved credentials.
        RecordStore store = RecordStore.openRecordStore("USER_PROFILE", false);
        UserProfile saved = UserProfile.fromBytes(store.getRecord(store.enumerateRecords(null, null, false).nextRecordId()));
        store.closeRecordStore();
        assertEquals("ann@example.org", saved.username);
        assertEquals("pw1", saved.password);
    }

    @Test
    public void a4_exitNoReturnsToTheScreen() throws Exception {
        MainMIDlet.getInstance().showExitAlert();
        Alert alert = (Alert) Phone.waitFor(Alert.class);
        assertEquals("Are you sure to exit?", alert.getString());
        // The No command goes to the midlet, not the alert, and the menu left by a3 must come
        // back.
        Phone.command(MainMIDlet.getInstance(), Commands.cmdNo);
        Phone.waitFor(MenuScreen.class);
    }

    @Test
    public void a5_nextStartLogsInByItself() throws Exception {
        // The old session id is kept so the test can show that the automatic login after restart
        // obtained a new one.
        String oldSession = ZaldeLioClient.getInstance().profile.sessionId;
        Phone.restart();
        // The progress screen appears first, then the menu, with no typing, because the saved
        // profile drives the login.
        Phone.waitFor(ProgressScreen.class);
        Phone.waitFor(MenuScreen.class);
        UserProfile profile = ZaldeLioClient.getInstance().profile;
        assertEquals("ann", profile.nickname);
        assertNotNull(profile.sessionId);
        assertTrue(!profile.sessionId.equals(oldSession));
    }

    @Test
    public void a6_wrongPasswordShowsTheServersErrorAndOkReturnsToTheForm() throws Exception {
        // The login form is built and shown directly instead of being reached through the menus.
        LoginForm form = new LoginForm("LOGIN");
        MainMIDlet.getInstance().display.setCurrent(form);
        Phone.waitFor(LoginForm.class);
        form.usernameField.setString("ann@example.org");
        form.passwordField.setString("wrong");
        Phone.command(form, Commands.cmdLogin);
        ProgressScreen error = (ProgressScreen) Phone.waitFor(ProgressScreen.class, "Wrong email or password");
        Phone.command(error, Commands.cmdOk);
        // assertSame requires OK on the error to return to the very form that sent the login.
        assertSame(form, Phone.waitFor(LoginForm.class));
    }

    @Test
    public void a7_loginWithTheRightPasswordShowsTheMenu() throws Exception {
        // Depends on a6 leaving that form current with the email still filled in.
        LoginForm form = (LoginForm) Phone.current();
        form.passwordField.setString("pw1");
        Phone.command(form, Commands.cmdLogin);
        Phone.waitFor(MenuScreen.class, "Welcome ann");
    }

    @Test
    public void a8_settingsWithANewEmailLogInWithIt() throws Exception {
        // Registers a second account so the settings change below has a valid account to log in
        // to.
        Phone.signUp("bea@example.org", "pw2");
        CommentEditForm settings = new CommentEditForm(null);
        MainMIDlet.getInstance().display.setCurrent(settings);
        Phone.waitFor(CommentEditForm.class);
        // The settings form opens prefilled with the current account's email.
        assertEquals("ann@example.org", settings.emailField.getString());
        settings.emailField.setString("bea@example.org");
        settings.passwordField.setString("pw2");
        Phone.command(settings, Commands.cmdOk);
        Phone.waitFor(MenuScreen.class, "Welcome bea");
        assertEquals("bea@example.org", ZaldeLioClient.getInstance().profile.username);
    }

    @Test
    public void a8b_startWithARefusedAccountStaysOnTheSplashAndOkLeadsToLogin() throws Exception {
        ZaldeLioClient client = ZaldeLioClient.getInstance();
        // Saves a password the server will refuse, so the automatic login on the next start fails.
        client.profile.password = "changed elsewhere";
        client.saveProfile(client.profile);
        Phone.restart();
        ProgressScreen splash = (ProgressScreen) Phone.waitFor(ProgressScreen.class, "Wrong email or password");
        Phone.command(splash, Commands.cmdOk);
        assertEquals("LOGIN", ((LoginForm) Phone.waitFor(LoginForm.class)).mode);
    }

    @Test
    public void a9_exitYesEndsTheMidlet() throws Exception {
        MainMIDlet midlet = MainMIDlet.getInstance();
        midlet.showExitAlert();
        Phone.waitFor(Alert.class);
        Phone.command(midlet, Commands.cmdYes);
        // Polls up to 100 times at 50 ms, about 5 seconds, for the current midlet to change after
        // Yes.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(50);
        }
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
