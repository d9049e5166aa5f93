package com.galvivo.protocol

import com.galvivo.core.Result
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** A request to the SDK's servers: its URL is [path] + [subPath], built at call time. */
abstract class ProtocolRequest {
    var subPath = ""
    /** 2 goes out as a GET with no body; any other type POSTs the params as JSON. */
    var requestType = 0
    /** Sent as "public_key" beside the params when set. */
    var publicKey: String? = null
    abstract val path: String
    abstract val response: ProtocolResponse
}

/** The server's reply: [result] is the transport result, [json] the reply (empty on failure). */
open class ProtocolResponse {
    var result = Result()
    var json = JSONObject()
    val errorCode get() = json.optInt("error_code", -1)
    val errorMsg: String? get() = json.optString("error_msg", null)
    val data: JSONObject? get() = json.optJSONObject("data")

    override fun toString() = "$result $json"
}

/** Sends one request; `protocol` is the request object, whose response is filled by request(). */
class Protocol<T : ProtocolRequest>(factory: () -> T) {
    val protocol: T = factory()
    val params = JSONObject()
    var retryNetwork = true

    fun setParam(key: String, value: Any?) {
        params.put(key, value)
    }

    /** Runs on a worker thread and calls back on that thread. */
    fun request(callback: (T) -> Unit) {
        Thread { callback(request()) }.start()
    }

    /** Blocks until the reply is read. */
    fun request(): T {
        val response = protocol.response
        try {
            response.json = JSONObject(send())
            response.result = Result()
        } catch (e: Exception) {
            response.json = JSONObject()
            response.result = Result(-1, e.toString())
        }
        return protocol
    }

    private fun send(): String {
        try {
            return post()
        } catch (e: IOException) {
            if (!retryNetwork) throw e
            return post()
        }
    }

    private fun post(): String {
        val connection = URL(protocol.path + protocol.subPath).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            if (protocol.requestType != 2) {
                protocol.publicKey?.let { params.put("public_key", it) }
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(params.toString().toByteArray()) }
            }
            if (connection.responseCode != HttpURLConnection.HTTP_OK)
                error("HTTP ${connection.responseCode}")
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}

/** `Protocol<AdultCheck>()`: the request object is made by its no-argument constructor. */
inline fun <reified T : ProtocolRequest> Protocol(): Protocol<T> =
        Protocol { T::class.java.getDeclaredConstructor().newInstance() }
