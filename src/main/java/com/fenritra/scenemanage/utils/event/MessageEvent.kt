/*
 * Empty open base class that the list and details event classes extend.
 */
package com.fenritra.scenemanage.utils.event

open class MessageEvent {

}
