/*
 * Groups one user's numeric id, an optional profile, a role list and the accounts. The accounts
 * are indexed by provider name, so each provider keeps a single account.
 */
package com.pritelor.core.user;

import com.annimon.stream.Optional;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class User {
    /**
     * If two given accounts share a provider, the one that comes later in iteration replaces the
     * earlier one.
     */
    private Map<String, Account> accounts = new HashMap<>();
    private List<Role> roles;
    private Optional<Profile> profile;
    private long userId;

    public User(long userId, Profile profile, List<Role> roles, Collection<Account> accounts) {
        this.userId = userId;
        this.profile = Optional.ofNullable(profile);
        this.roles = roles;
        for(Account a : accounts) {
            this.accounts.put(a.getProvider(), a);
        }
    }

    public Set<Account> getAccounts() {
        // Returns a fresh set on every call, so callers can add or remove entries without changing
        // this user's map.
        return new HashSet<>(accounts.values());
    }

    public long getUserId() {
        return userId;
    }

    public Optional<Profile> getProfile() {
        return profile;
    }

    public List<Role> getRoles() {
        return roles;
    }
}
