/*
 * Provides the shared SLF4J logger fsLogger and Measurement, one synchronized instance that times
 * named runs. start stamps a name and resets its events. addEvent appends the milliseconds elapsed
 * since start. store logs the events in order, then forgets the name.
 */
package com.fushi.logging

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/** 程序日志 */
val fsLogger: Logger = LoggerFactory.getLogger("fsLogger")

/**
 * 启动耗时统计：start 开始一次测量，addEvent 记录距开始的毫秒数，store 按顺序写入日志后清除。
 */
class Measurement private constructor() {
    private val starts = HashMap<String, Long>()
    private val events = HashMap<String, MutableList<Pair<String, Long>>>()

    @Synchronized
    fun start(name: String) {
        starts[name] = System.currentTimeMillis()
        events[name] = mutableListOf()
    }

    @Synchronized
    fun addEvent(name: String, event: String) {
        // Events for a name never started, or already stored, are dropped. For example, start at
        // 1000 ms and addEvent at 1250 ms records 250.
        val start = starts[name] ?: return
        events[name]?.add(event to System.currentTimeMillis() - start)
    }

    @Synchronized
    fun store(name: String) {
        // Nothing is logged for a name without recorded start; both maps drop the name so it must
        // be started again.
        val recorded = events.remove(name) ?: return
        starts.remove(name)
        fsLogger.debug("Measurement $name: " + recorded.joinToString { (event, ms) -> "$event=${ms}ms" })
    }

    companion object {
        private val instance = Measurement()

        fun getInstance(): Measurement? = instance
    }
}
