package com.velsavio.madsandroidsdk.privacy

/**
 * The user's choice under one privacy law; null for no data protection.
 */
abstract class DataProtectionPolicy(val dataProtection: DataProtection?)
