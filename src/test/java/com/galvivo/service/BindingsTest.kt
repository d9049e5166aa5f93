/*
 * Inflates each generated view binding with an inflater from a Robolectric activity and checks
 * that every listed view field is non-null, so each id exists in its layout. For
 * SocialDialogBinding it also checks that the top bar is a direct child of the root. The bindings
 * come from two modules, the service module and the iapv4 repayment module.
 */
package com.galvivo.service

import android.app.Activity
import android.view.LayoutInflater
import com.galvivo.iapv4.repayment.databinding.HiveRepaymentRectangle2Binding
import com.galvivo.service.databinding.HiveAuthv4DialogBinding
import com.galvivo.service.databinding.HiveAuthv4GamerIdDialogBinding
import com.galvivo.service.databinding.HiveAuthv4SocialDialogBinding
import com.galvivo.service.databinding.HiveAuthv4TermsDialogBinding
import com.galvivo.service.databinding.SocialDialogBinding
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    /**
     * Inflating through an activity context gives the layouts the activity's theme.
     */
    private val inflater = LayoutInflater.from(Robolectric.buildActivity(Activity::class.java).setup().get())

    @Test
    fun eachBindingInflatesItsLayoutAndHandsBackEveryView() {
        SocialDialogBinding.inflate(inflater).run {
            listOf(socialBackToGame, socialBackToGameArrow, socialDialogBottomWebview, socialDialogTopBar, socialHiveSpinner, socialHiveWebview).forEach(::assertNotNull)
            // The top bar must sit directly under the root, not inside a nested group.
            assertSame(root, socialDialogTopBar.parent)
        }
        // The AuthV4 and terms dialogs must both expose the same three view ids.
        HiveAuthv4DialogBinding.inflate(inflater).run { listOf(hiveAuthv4CloseButton, hiveAuthv4Webview, hiveAuthv4WebviewSpinner).forEach(::assertNotNull) }
        HiveAuthv4TermsDialogBinding.inflate(inflater).run { listOf(hiveAuthv4CloseButton, hiveAuthv4Webview, hiveAuthv4WebviewSpinner).forEach(::assertNotNull) }
        HiveAuthv4SocialDialogBinding.inflate(inflater).run { listOf(closeButton, progressBar, webView).forEach(::assertNotNull) }
        // The gamer-id layout holds only the web view that the gamer-id view looks up by
        // R.id.webView.
        HiveAuthv4GamerIdDialogBinding.inflate(inflater).run { assertNotNull(webView) }
        // The repayment layout comes from the iapv4 repayment module's binding package.
        HiveRepaymentRectangle2Binding.inflate(inflater).run {
            listOf(hiveRepaymentButtonLayout, hiveRepaymentRectangle2CsCode, hiveRepaymentRectangle2InquireButton,
                hiveRepaymentRectangle2RecyclerView, hiveRepaymentRectangle2StartGameButton, hiveRepaymentRectangle2Title).forEach(::assertNotNull)
        }
    }
}
