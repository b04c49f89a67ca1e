/*
 * One FAQ entry, a question and its answer; either may be null.
 */
package com.sysabex.gollercepte.data.faq

data class FAQuestion(val question: String?, val answer: String?)
