package com.pritelor.screen.createaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.field.PasswordsCreateAccountField;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.List;

/** The create-account form has the fields the event's settings name, and its checks tell what is wrong. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CreateAccountTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void theFormChecksTheAddressAndThePasswords() throws Exception {
        AppRunner app = submit("jo@", "secret1", "secret2");

        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains(app.top().getString(R.string.create_account_email_invalid_format_message)));
        assertTrue(texts.toString(), texts.contains(app.top().getString(R.string.create_account_passwords_mismatch_message)));
    }

    /** The shipped form's fields (the event database's settings): valid input passes every check and the account is asked for (its progress shows). */
    @Test
    public void validInputPassesTheChecks() throws Exception {
        AppRunner app = submit("lee@example.com", "secret4", "secret4");

        assertNotNull(app.texts().toString(), ((FragmentActivity) app.top()).getSupportFragmentManager().findFragmentByTag("loading"));
    }

    /** A password field kept in a parcel (the form's saved state) comes back with the password and its confirmation. */
    @Test
    public void aSavedPasswordFieldKeepsBothPasswords() {
        PasswordsCreateAccountField field = new PasswordsCreateAccountField(CreateAccountField.Type.password);
        field.setValue(new PasswordConfirmPassword("secret4", "secret5"));
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(field, 0);
        parcel.setDataPosition(0);
        PasswordsCreateAccountField restored = parcel.readParcelable(getClass().getClassLoader());
        assertEquals("secret4", restored.getValue().getPassword());
        assertEquals("secret5", restored.getValue().getConfirmPassword());
    }

    /** Starts the app, opens the create-account form, fills it in and presses its button. */
    private static AppRunner submit(String email, String password, String confirmation) throws Exception {
        AppRunner app = AppRunner.start();
        app.open("/create_account");
        ((EditText) app.top().findViewById(R.id.et_email)).setText(email);
        ((EditText) app.top().findViewById(R.id.et_password)).setText(password);
        ((EditText) app.top().findViewById(R.id.et_confirm_password)).setText(confirmation);
        app.click(app.top().findViewById(R.id.btn_action));
        return app;
    }
}
