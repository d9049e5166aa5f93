package com.galvivo.core

import com.galvivo.logger.LoggerImpl

/** The core modules' logger: hands on to LoggerImpl. */
object Logger {
    @JvmStatic fun d(msg: String?) = LoggerImpl.d(msg)
    @JvmStatic fun w(msg: String?) = LoggerImpl.w(msg)
}
