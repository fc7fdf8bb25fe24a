/*
 * Holds the user id, access token, refresh token and token expiry that each concrete account fills
 * in through the protected fields, and leaves the provider name to subclasses. Two accounts are
 * equal when they have the same runtime class and the same provider string, whatever their tokens
 * or user ids.
 */
package com.pritelor.core.user;

/**
 * A user account
 */
public abstract class Account {

    protected String userId;
    protected String token;
    protected String refreshToken;
    protected long tokenExpires;

    public String getToken() {
        return token;
    }

    public long getTokenExpires() {
        return tokenExpires;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Get the account provider. Sets in inheriting classes of {@see Account}
     */
    public abstract String getProvider();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Account account = (Account) o;

        return getProvider().equals(account.getProvider());
    }

    @Override
    public int hashCode() {
        // Hashes only the provider, which matches equals, so a HashSet keeps at most one account
        // per class and provider.
        return (getProvider() != null ? getProvider().hashCode() : 0) * 31;
    }
}
