/*
 * Reaches the print-task endpoint through one OkHttp client. init copies HostConfig.hostUrl and
 * builds the client with the logging interceptor. fetchPrintTasks makes a blocking GET and parses
 * the JSON array with Gson, so init must run after the host is set and before any fetch.
 */
package com.fushi.business.base.net

import com.fushi.business.base.config.HostConfig
import com.fushi.business.base.net.interceptor.logging.NetLoggingInterceptor
import com.google.gson.Gson

import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.Request

/** 一个待打印任务：任务编号与要打印的各行 */
data class PrintTask(val id: String, val lines: List<String>)

enum class ApiManger {
    INSTANCE;

    private var client: OkHttpClient? = null
    private var baseUrl = ""

    /** 按 HostConfig 的地址创建带请求日志拦截器的 HTTP 客户端 */
    fun init() {
        // Copied once, so a later host change takes effect only after init runs again.
        baseUrl = HostConfig.hostUrl
        client = OkHttpClient.Builder().addInterceptor(NetLoggingInterceptor()).build()
    }

    /** 查询待打印任务，GET /print/tasks 返回 PrintTask 的 JSON 数组 */
    fun fetchPrintTasks(): List<PrintTask> {
        // Throws IllegalStateException if init never ran.
        val httpClient = checkNotNull(client) { "ApiManger is not initialized" }
        val request = Request.Builder().url("$baseUrl/print/tasks").build()
        // execute blocks the calling thread; use closes the response on every path, including the
        // throw for non-2xx codes.
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            return Gson().fromJson(response.body!!.string(), Array<PrintTask>::class.java).toList()
        }
    }
}
