/*
 * Profile fields shared by implementations such as EventbaseProfile; every field is nullable and
 * writable.
 */
package com.pritelor.core.user

interface Profile {
    var profileName: String?
    var firstName: String?
    var lastName: String?
    var email: String?
    var pictureUrl: String?
    var pictureBigUrl: String?
    var displayType: String?
    var active: Boolean?
    var rawData: Map<String, String>?
}
