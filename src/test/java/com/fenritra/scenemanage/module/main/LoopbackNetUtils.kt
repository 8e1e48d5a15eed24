package com.fenritra.scenemanage.module.main

import com.garlerix.libutils.common.NetUtils
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.net.InetAddress

/**
 * The device's own address under Robolectric: the loopback, so the local web server MainActivity
 * starts (AndServer, bound where NetUtils says) listens on 127.0.0.1 only. Set for all tests in
 * robolectric.properties (one sandbox for all, so they share one stand-in backend).
 */
@Implements(NetUtils::class)
class LoopbackNetUtils {
    @Implementation
    // without a host name, as an interface lists it: BrowsePresenter puts its text ("/127.0.0.1") into the viewer URL
    fun getLocalIPAddress(): InetAddress = InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1))
}
