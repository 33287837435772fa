/*
 * Defines four dismiss options as plain enum constants with no data or behavior.
 */
package com.valvalio.toffaha.mobileapp.showcaseviewlib.config

enum class DismissType {
    outside,
    anywhere,
    targetView,
    selfView

}
