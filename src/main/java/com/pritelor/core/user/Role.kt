package com.pritelor.core.user

/**
 * Data structure that represents user role
 */
data class Role(val id: String, val name: String)
