/*
 * Passes PromotionDialog events to the app's PromotionViewListener and tears down the dialog state
 * held in PromotionImpl when the dialog asks to close. Both close paths post a task that runs 100
 * ms later on the main looper. That task dismisses the dialog, clears the shared listener and
 * showing flag, logs and reports the result, then nulls the dialog and finishes the host activity.
 * The report and cleanup run only while PromotionImpl still holds a dialog, so a later close
 * request only finishes the activity. Open and playback events are passed on at once.
 */
package com.galvivo.promotion

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

/**
 * activity hosts the dialog and is finished on close, fApiName is the name written to each
 * callback log, and promotionWebviewType picks the result type on a scheme close.
 */
internal class DialogCloseListener(
    private val activity : Activity,
    private val fApiName: String,
    private val promotionWebviewType : Promotion.PromotionWebviewType,
    private val listener: Promotion.PromotionViewListener?
) : PromotionDialog.PromotionDialogListener {

    /**
     * The scheme argument is not read; only the webview type shapes the reported result.
     */
    override fun needDialogClosed(result: ResultAPI, scheme: String) {
        Handler(Looper.getMainLooper()).postDelayed({
            if (PromotionImpl.mPromotionDialog != null) {
                PromotionImpl.mPromotionDialog!!.dismissMercury()

                PromotionImpl.mPromotionDialogListener = null
                // Clearing this flag lets PromotionInitCallback show a new promotion, which it
                // refuses with PromotionAlreadyShowing while the flag is set.
                PromotionImpl.mShowingPromotion.set(false)

                LoggerImpl.apiCallbackLog(Promotion.getTAG(), fApiName, result.toString())
                // BANNER and BANNER_DETAIL report CLOSED; every other webview type reports GOBACK.
                when (promotionWebviewType) {
                    Promotion.PromotionWebviewType.BANNER_DETAIL,
                    Promotion.PromotionWebviewType.BANNER -> {
                        listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
                    }
                    else -> {
                        listener?.onPromotionView(
                            result,
                            Promotion.PromotionViewResultType.GOBACK
                        )
                    }
                }
            }

            // This runs outside the guard, so the dialog reference is null after every close,
            // including a repeated one.
            PromotionImpl.mPromotionDialog = null

            // mPromotionDialogListener is already null here, so the activity's onDestroy hook in
            // PromotionInitCallback does not post a second close.
            activity.finish()
        }, 100)
    }

    /**
     * Same teardown as the scheme variant, but the result is always CLOSED whatever the webview
     * type.
     */
    override fun needDialogClosed(result: ResultAPI) {
        Handler(Looper.getMainLooper()).postDelayed({
            if (PromotionImpl.mPromotionDialog != null) {
                PromotionImpl.mPromotionDialog!!.dismissMercury()

                PromotionImpl.mPromotionDialogListener = null
                PromotionImpl.mShowingPromotion.set(false)

                LoggerImpl.apiCallbackLog(Promotion.getTAG(), fApiName, result.toString())
                listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
            }

            PromotionImpl.mPromotionDialog = null

            activity.finish()
        }, 100)
    }

    override fun onDialogShow() {
        // A default ResultAPI is reported, since the dialog supplies no result for showing.
        val result = ResultAPI()

        LoggerImpl.apiCallbackLog(Promotion.getTAG(), fApiName, result.toString())

        listener?.onPromotionView(result, Promotion.PromotionViewResultType.OPENED)
    }

    override fun onPlaybackStart(result: ResultAPI) {
        listener?.onPromotionView(result, Promotion.PromotionViewResultType.START_PLAYBACK)
    }

    /**
     * Unlike the close paths, this finishes the activity at once without clearing PromotionImpl's
     * dialog, listener or flag. The activity's onDestroy hook then calls needDialogClosed through
     * the still-registered listener, which performs that cleanup.
     */
    override fun onPlaybackFinish(result: ResultAPI) {
        listener?.onPromotionView(result, Promotion.PromotionViewResultType.FINISH_PLAYBACK)

        activity.finish()
    }
}
