/*
 * Declares the version hash persistence type that the preference-backed store implements.
 */
package com.pritelor.ui.theming.data.local

interface VersionHashPersistence
