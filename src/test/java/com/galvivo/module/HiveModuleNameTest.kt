/*
 * Checks that HiveModuleName constants are the fully qualified names of loadable interfaces, and
 * that the OneStore and OneStoreV4 names differ.
 */
package com.galvivo.module

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HiveModuleNameTest {
    @Test
    fun eachModuleNameIsItsInterfaceName() {
        assertEquals("com.galvivo.module.interfaces.HiveAuth", HiveModuleName.Auth)
        assertEquals("com.galvivo.module.interfaces.iapv4.market.MarketOneStore", HiveModuleName.IapV4_Market_OneStore)
        assertNotEquals(HiveModuleName.IapV4_Market_OneStore, HiveModuleName.IapV4_Market_OneStoreV4)
        assertTrue(Class.forName(HiveModuleName.Plugin_C2s).isInterface)
    }
}
