package com.sysabex.gollercepte.data

import com.sysabex.gollercepte.exception.AuthException
import com.sysabex.gollercepte.exception.BaseException
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Response

/** How every repository maps the server's answers to its callbacks. */
class BaseRepoTest {

    private class Repo : BaseRepo()

    private class Result : BaseDataCallback<BaseResponseK<String>> {
        var data: BaseResponseK<String>? = null
        var failure: BaseException? = null
        override fun onDataLoad(data: BaseResponseK<String>) { this.data = data }
        override fun onFail(throwable: BaseException?) { failure = throwable }
    }

    private fun load(response: Response<*>): Result = Result().also { runBlocking { Repo().doDataProcess(it, { response }) } }

    private fun error(code: Int, json: String): Response<*> =
        Response.error<Any>(code, ResponseBody.create(MediaType.parse("application/json"), json))

    @Test
    fun answersMapToDataOrToTheRightFailure() {
        val ok = BaseResponseK(BaseResponseK.Meta("0", "ok", ""), "haber")
        assertEquals("haber", load(Response.success(ok)).data!!.data)

        // A body whose meta is not "0" is a failure that carries the server's message
        val refused = load(Response.success(BaseResponseK(BaseResponseK.Meta("12", "no-package", "Paketiniz yok"), "x")))
        assertNull(refused.data)
        assertTrue(refused.failure!!.serverMessage!!.endsWith("\nno-package"))

        // 401 reaches the screen as an AuthException with the server's message, other codes as a BaseException
        val auth = load(error(401, """{"message":"token expired"}""")).failure
        assertTrue(auth is AuthException)
        assertEquals("token expired", auth!!.serverMessage)
        assertEquals("Bir hata oluştu", auth.messageText)
        val server = load(error(500, """{"message":"down"}""")).failure!!
        assertTrue(server !is AuthException && server.serverMessage!!.endsWith("\ndown"))
    }

    @Test
    fun anEmptyAnswerEndsInAFailure() {
        // A 200 without a body must not leave the screen waiting for a callback
        val empty = load(Response.success<Any?>(null))
        assertNull(empty.data)
        assertNotNull(empty.failure)
    }
}
