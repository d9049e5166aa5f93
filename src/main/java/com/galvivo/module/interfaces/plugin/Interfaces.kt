/*
 * Declares an interface with no members, used purely as a type.
 */
package com.galvivo.module.interfaces.plugin

interface C2s
