/*
 * Generic marker interface with no methods for implementers to provide.
 */
package com.pritelor.interfaces;

public interface DAO<T> {
}
