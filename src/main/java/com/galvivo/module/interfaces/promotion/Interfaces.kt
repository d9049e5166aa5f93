/*
 * Empty interface; it serves only as a type name.
 */
package com.galvivo.module.interfaces.promotion

interface GoogleInAppReview
