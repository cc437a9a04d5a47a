/*
 * Captures HTTP traffic for the request log. NetLoggingInterceptor, installed on ApiManger's
 * client, appends a NetMessage to NetLogManager.instance's snapshot list, which Compose observes.
 * It does so before each request, on an I/O failure and after each response. Readers tell
 * outgoing, incoming and failed entries apart only by the prefix each text starts with.
 */
package com.fushi.business.base.net.interceptor.logging

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.fushi.views.FSWindowManager

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Readers match these prefixes with startsWith, so each must stay distinct from the others.
 */
const val OUT_PREFIX = "[OUT] "
const val IN_PREFIX = "[IN] "
const val ERROR_PREFIX = "[ERROR] "

/** 一条请求日志，文本以其前缀开头 */
class NetMessage(private val prefix: String, private val text: String) {
    override fun toString() = prefix + text
}

/** 请求日志列表，供请求日志窗口显示 */
class NetLogManager {
    /** 日志列表被替换时翻转 */
    var refreshFlag by mutableStateOf(false)
        private set
    /**
     * Adding to the list notifies Compose, but replacing the property does not, which is why
     * clearLogs also flips refreshFlag.
     */
    var msgList: SnapshotStateList<NetMessage> = mutableStateListOf()
        private set

    companion object {
        val instance = NetLogManager()

        fun clearLogs() {
            // A new list instead of clear(); the interceptor reads msgList on each call, so its
            // next entries go into the new list.
            instance.msgList = mutableStateListOf()
            instance.refreshFlag = !instance.refreshFlag
        }

        fun dismissNetLogDialog() {
            // Clears the same flag App's request-log button sets to true.
            FSWindowManager.showRequestLogWindow.value = false
        }
    }
}

/** 将每个请求、响应和失败记录到 NetLogManager */
class NetLoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val log = NetLogManager.instance.msgList
        log.add(NetMessage(OUT_PREFIX, "${request.method} ${request.url}"))
        // Only IOException is caught and logged; it is rethrown, so a refused connection adds an
        // ERROR entry and still fails the caller's fetch.
        val response = try {
            chain.proceed(request)
        } catch (e: IOException) {
            log.add(NetMessage(ERROR_PREFIX, "${request.method} ${request.url} $e"))
            throw e
        }
        // peekBody copies the body without consuming it, so the caller can still read the
        // response; the logged text holds the whole body.
        log.add(NetMessage(IN_PREFIX, "${response.code} ${request.url} ${response.peekBody(Long.MAX_VALUE).string()}"))
        return response
    }
}
