/*
 * Defines four direction constants, each naming a start and end edge, with no data.
 */
package com.valvalio.toffaha.mobileapp.util

enum class Act {
    RIGHT_TO_LEFT,
    LEFT_TO_RIGHT,
    BOTTOM_TO_TOP,
    TOP_TO_BOTTOM
}
