/*
 * Three interfaces without members, each usable only as a type.
 */
package com.galvivo.module.interfaces.push

interface AmazonAdm
interface FacebookCloudGameA2u
interface GoogleFcm
