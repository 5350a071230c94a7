/*
 * Declares an empty Baggage class with no fields or behaviour.
 */
package com.obnodex.android.nomad.model.pojo

class Baggage
