/*
 * Declares a marker annotation plus a set of String values, each holding the fully qualified JVM
 * name of one imported module interface. The annotation tags parameters or types that are meant to
 * carry one of these names. The companion object holds the names themselves. Every value is read
 * from a class reference rather than typed as text, so the strings follow the interfaces if those
 * are renamed or moved.
 */
package com.galvivo.module

import com.galvivo.module.interfaces.GoogleBase
import com.galvivo.module.interfaces.HiveAnalytics
import com.galvivo.module.interfaces.HiveAuth
import com.galvivo.module.interfaces.HiveAuthV4
import com.galvivo.module.interfaces.HiveDataStore
import com.galvivo.module.interfaces.HiveHercules
import com.galvivo.module.interfaces.HiveIapV4
import com.galvivo.module.interfaces.HivePromotion
import com.galvivo.module.interfaces.HiveSocial
import com.galvivo.module.interfaces.HiveSocialV4
import com.galvivo.module.interfaces.HiveUserEngagement
import com.galvivo.module.interfaces.analytics.ProviderAdjust
import com.galvivo.module.interfaces.analytics.ProviderAppsFlyer
import com.galvivo.module.interfaces.analytics.ProviderFirebase
import com.galvivo.module.interfaces.analytics.ProviderSingular
import com.galvivo.module.interfaces.authv4.DeviceManagement
import com.galvivo.module.interfaces.authv4.GoogleInAppUpdate
import com.galvivo.module.interfaces.authv4.GoogleRecaptcha
import com.galvivo.module.interfaces.authv4.RealNameVerification
import com.galvivo.module.interfaces.authv4.provider.ProviderAppleSignIn
import com.galvivo.module.interfaces.authv4.provider.ProviderFacebook
import com.galvivo.module.interfaces.authv4.provider.ProviderFacebookCloudGame
import com.galvivo.module.interfaces.authv4.provider.ProviderGooglePlayGames
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleSignIn
import com.galvivo.module.interfaces.authv4.provider.ProviderHiveMembership
import com.galvivo.module.interfaces.authv4.provider.ProviderHuawei
import com.galvivo.module.interfaces.authv4.provider.ProviderLine
import com.galvivo.module.interfaces.authv4.provider.ProviderOppo
import com.galvivo.module.interfaces.authv4.provider.ProviderQq
import com.galvivo.module.interfaces.authv4.provider.ProviderVivo
import com.galvivo.module.interfaces.authv4.provider.ProviderVk
import com.galvivo.module.interfaces.authv4.provider.ProviderWeChat
import com.galvivo.module.interfaces.authv4.provider.ProviderWeverse
import com.galvivo.module.interfaces.authv4.provider.ProviderXiaomi
import com.galvivo.module.interfaces.iapv4.Repayment
import com.galvivo.module.interfaces.iapv4.market.MarketAmazon
import com.galvivo.module.interfaces.iapv4.market.MarketFacebookCloudGame
import com.galvivo.module.interfaces.iapv4.market.MarketGoogle
import com.galvivo.module.interfaces.iapv4.market.MarketHuawei
import com.galvivo.module.interfaces.iapv4.market.MarketLebi
import com.galvivo.module.interfaces.iapv4.market.MarketOneStore
import com.galvivo.module.interfaces.iapv4.market.MarketOneStoreV4
import com.galvivo.module.interfaces.iapv4.market.MarketOppo
import com.galvivo.module.interfaces.iapv4.market.MarketSamsung
import com.galvivo.module.interfaces.iapv4.market.MarketVivo
import com.galvivo.module.interfaces.iapv4.market.MarketXiaomi
import com.galvivo.module.interfaces.plugin.C2s
import com.galvivo.module.interfaces.promotion.GoogleInAppReview
import com.galvivo.module.interfaces.push.AmazonAdm
import com.galvivo.module.interfaces.push.FacebookCloudGameA2u
import com.galvivo.module.interfaces.push.GoogleFcm

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
@Retention(AnnotationRetention.SOURCE)
annotation class HiveModuleName {
    /**
     * These are val rather than const val because ::class.java.name is evaluated at runtime. As a
     * result they cannot be used as annotation arguments or as compile-time constants. They are
     * computed once, when the companion is first initialized, and reading any one of them
     * initializes all of them.
     */
    companion object {
        /**
         * A rename or package move of the referenced interface changes this string automatically.
         * Any copy of the old value stored or compared elsewhere would then stop matching.
         */
        val Service_Google_Base: String = GoogleBase::class.java.name
        val Analytics: String = HiveAnalytics::class.java.name
        /**
         * Prefixes such as Analytics_Provider_ group entries under a base entry like Analytics.
         * This is only a naming convention: no value is built from another, so the prefixes carry
         * no relationship in code.
         */
        val Analytics_Provider_Adjust: String = ProviderAdjust::class.java.name
        val Analytics_Provider_AppsFlyer: String = ProviderAppsFlyer::class.java.name
        val Analytics_Provider_Firebase: String = ProviderFirebase::class.java.name
        val Analytics_Provider_Singular: String = ProviderSingular::class.java.name
        /**
         * For example, this holds "com.galvivo.module.interfaces.HiveAuth", the fully qualified name
         * from the import above.
         */
        val Auth: String = HiveAuth::class.java.name
        /**
         * Each value is distinct only because each entry references a different imported type. For
         * example, Auth and AuthV4 point at HiveAuth and HiveAuthV4, so they yield two separate
         * strings.
         */
        val AuthV4: String = HiveAuthV4::class.java.name
        val AuthV4_Google_InAppUpdate: String = GoogleInAppUpdate::class.java.name
        val AuthV4_Google_Recaptcha: String = GoogleRecaptcha::class.java.name
        val AuthV4_Device_Management: String = DeviceManagement::class.java.name
        val AuthV4_Real_Name_Verification: String = RealNameVerification::class.java.name
        /**
         * Class.getName returns the binary name. If a referenced type were nested inside another
         * class, its string would use a $ separator instead of a dot.
         */
        val AuthV4_Provider_Apple_SignIn: String = ProviderAppleSignIn::class.java.name
        val AuthV4_Provider_Facebook: String = ProviderFacebook::class.java.name
        val AuthV4_Provider_FacebookCloudGame: String = ProviderFacebookCloudGame::class.java.name
        val AuthV4_Provider_Google_PlayGames: String = ProviderGooglePlayGames::class.java.name
        val AuthV4_Provider_Google_SignIn: String = ProviderGoogleSignIn::class.java.name
        val AuthV4_Provider_Hive_Membership: String = ProviderHiveMembership::class.java.name
        val AuthV4_Provider_Huawei: String = ProviderHuawei::class.java.name
        val AuthV4_Provider_Line: String = ProviderLine::class.java.name
        val AuthV4_Provider_Oppo: String = ProviderOppo::class.java.name
        val AuthV4_Provider_Qq: String = ProviderQq::class.java.name
        val AuthV4_Provider_Vivo: String = ProviderVivo::class.java.name
        val AuthV4_Provider_Vk: String = ProviderVk::class.java.name
        val AuthV4_Provider_WeChat: String = ProviderWeChat::class.java.name
        val AuthV4_Provider_Weverse: String = ProviderWeverse::class.java.name
        val AuthV4_Provider_Xiaomi: String = ProviderXiaomi::class.java.name
        val DataStore: String = HiveDataStore::class.java.name
        val Hercules: String = HiveHercules::class.java.name
        val IapV4: String = HiveIapV4::class.java.name
        val IapV4_Repayment: String = Repayment::class.java.name
        /**
         * Resolving each class literal requires the referenced type to be present on the runtime
         * classpath when the companion initializes. If any one is absent, the first access fails
         * with NoClassDefFoundError, even when the caller only reads an unrelated entry such as
         * IapV4.
         */
        val IapV4_Market_Amazon: String = MarketAmazon::class.java.name
        val IapV4_Market_Facebook_CloudGame: String = MarketFacebookCloudGame::class.java.name
        val IapV4_Market_Google: String = MarketGoogle::class.java.name
        val IapV4_Market_Huawei: String = MarketHuawei::class.java.name
        val IapV4_Market_Lebi: String = MarketLebi::class.java.name
        val IapV4_Market_OneStore: String = MarketOneStore::class.java.name
        val IapV4_Market_OneStoreV4: String = MarketOneStoreV4::class.java.name
        val IapV4_Market_Oppo: String = MarketOppo::class.java.name
        val IapV4_Market_Samsung: String = MarketSamsung::class.java.name
        val IapV4_Market_Vivo: String = MarketVivo::class.java.name
        val IapV4_Market_Xiaomi: String = MarketXiaomi::class.java.name
        val Promotion: String = HivePromotion::class.java.name
        val Promotion_Google_InAppReview: String = GoogleInAppReview::class.java.name
        val Push_Amazon_Adm: String = AmazonAdm::class.java.name
        val Push_FacebookCloudGame_A2u: String = FacebookCloudGameA2u::class.java.name
        val Push_Google_Fcm: String = GoogleFcm::class.java.name
        val UserEngagement: String = HiveUserEngagement::class.java.name
        val Social: String = HiveSocial::class.java.name
        val SocialV4: String = HiveSocialV4::class.java.name
        /**
         * Entries initialize in declaration order, but none depends on another, so reordering or
         * appending entries leaves every value unchanged.
         */
        val Plugin_C2s: String = C2s::class.java.name
    }
}
