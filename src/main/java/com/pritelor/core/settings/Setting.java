package com.pritelor.core.settings;

/**
 * Interface used for different types of Settings.
 *
 * @param <T> type
 */
public interface Setting<T> {
    /**
     * Load setting from resources.
     *
     * @param resourceKey  The resource key to lookup
     * @param defaultValue the default value
     * @return the object result
     */
    public Result<T> getFromResources(String resourceKey, T defaultValue);

    /**
     * Load setting from database.
     *
     * @param resourceKey  The resource key to lookup
     * @param defaultValue the default value
     * @return the object result
     */
    public Result<T> getFromDatabase(String resourceKey, T defaultValue);

    /**
     * The result
     *
     * @param <T> type
     */
    static class Result<T> {
        /** The resource key */
        private final String key;

        /** The source the result was taken from */
        private final String source;

        /** The result specific type */
        private final T result;

        /** Whether it found the result from the source or not */
        private final boolean foundResult;

        /**
         * Constructor
         *
         * @param key         the key
         * @param source      the source type
         * @param result      the result
         * @param foundResult whether it found the result or not
         */
        public Result(String key, String source, T result, boolean foundResult) {
            // Immutable once built. When foundResult is false, result holds the default the caller
            // passed in, which may itself be null.
            this.key = key;
            // The shown implementations pass either "resource" or "database".
            this.source = source;
            this.result = result;
            this.foundResult = foundResult;
        }

        /**
         * Return the resource key
         *
         * @return the resource key
         */
        public String getKey() {
            return key;
        }

        /**
         * Return the result
         *
         * @return the result
         */
        public T getResult() {
            // May be a real value or just the caller's default; only getFoundResult tells the two
            // apart.
            return result;
        }

        /**
         * Return information about the source used
         *
         * @return a string about the source
         */
        public String getSource() {
            return source;
        }

        /**
         * Determines whether it found the result or not
         *
         * @return true if a result was found
         */
        public boolean getFoundResult() {
            // False means the source had no usable value, not that the result is null.
            return foundResult;
        }

        @Override
        public String toString() {
            // Intended for logging; a null result prints as "null".
            return "Result{" +
                    "key='" + key + '\'' +
                    ", source='" + source + '\'' +
                    ", result=" + result +
                    ", foundResult=" + foundResult +
                    '}';
        }
    }
}
