package com.sysabex.gollercepte.data

/** The data of an accepted purchase; the user sees the answer's message_text. */
class PurchaseResponse
