/*
 * Member-less marker interface, usable only as a type.
 */
package com.galvivo.module.interfaces.iapv4

interface Repayment
