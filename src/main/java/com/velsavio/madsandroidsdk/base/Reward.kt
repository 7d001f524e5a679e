package com.velsavio.madsandroidsdk.base

/**
 * The reward a rewarded video grants: the product and how many of it.
 */
class Reward(val product: String, val amount: Int)
