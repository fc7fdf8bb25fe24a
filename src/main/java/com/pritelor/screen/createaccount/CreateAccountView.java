package com.pritelor.screen.createaccount;

import com.pritelor.core.interfaces.IMvpLceView;
import com.pritelor.screen.createaccount.field.CreateAccountField;

import java.util.List;

/**
 * View for a createAccount screen
 */
public interface CreateAccountView extends IMvpLceView<List<CreateAccountField>> {

    /**
     * Account was successfully created
     */
    void onAccountCreated();
}
