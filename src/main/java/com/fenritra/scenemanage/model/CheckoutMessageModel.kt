/*
 * Base subclass whose data carries one CheckoutMessage, or null when unset.
 */
package com.fenritra.scenemanage.model

class CheckoutMessageModel : Base() {
    var data: CheckoutMessage? = null

}
