package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 1: a fresh start shows the splash, then the sign-up form.
 */
public class StartTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("start");
    }

    @Test
    public void freshStartShowsSignUpForm() throws Exception {
        LoginForm form = (LoginForm) Phone.waitFor(LoginForm.class);
        assertEquals("SIGNUP", form.mode);
        assertEquals("Sign up", form.getTitle());
        assertTrue(ZaldeLioClient.getInstance().initialized);
        assertTrue(ZaldeLioClient.getInstance().profile.clientId != null);
    }
}
