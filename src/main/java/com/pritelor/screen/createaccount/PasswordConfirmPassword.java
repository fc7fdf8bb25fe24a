package com.pritelor.screen.createaccount;

/**
 * The value of a password field: the password and its confirmation.
 */
public class PasswordConfirmPassword {

    private final String password;
    private final String confirmPassword;

    public PasswordConfirmPassword(String password, String confirmPassword) {
        this.password = password;
        this.confirmPassword = confirmPassword;
    }

    public String getPassword() {
        return password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }
}
