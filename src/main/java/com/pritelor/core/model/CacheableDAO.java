package com.pritelor.core.model;

/**
 * Marks a DAO that keeps the rows it loads from the event database in memory.
 */
public interface CacheableDAO {
}
