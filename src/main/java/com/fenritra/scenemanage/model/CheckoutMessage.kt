/*
 * Holds only a message id string, empty until assigned.
 */
package com.fenritra.scenemanage.model

class CheckoutMessage {
    var messageId: String = ""
}
