/*
 * Lists the sign-in methods: facebook, phone number, or none.
 */
package com.talvotra.services

enum class LoginMethod { facebook, phoneNumber, none }
