package com.galvivo.platformhelper

/** What PlatformHelper.share shares: subject, text and media (uri strings). */
class PlatformShare {
    var shareType = 0
    var subject = ""
    var text = ""
    var media: Array<String> = arrayOf()
}
