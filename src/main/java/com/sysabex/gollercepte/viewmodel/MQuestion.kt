package com.sysabex.gollercepte.viewmodel

import com.sysabex.gaming.library.api.model.ws.response.QuestionMedia

/**
 * A question's media for the question screen. pendingFunc, when set, is called with the media's
 * order once the media is ready, so the question itself can be asked for.
 */
class MQuestion(val questionMedia: QuestionMedia, val pendingFunc: ((Int?) -> Unit)? = null)
