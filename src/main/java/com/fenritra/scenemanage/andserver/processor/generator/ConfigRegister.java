// Written by hand in place of the class AndServer's Gradle plugin and annotation processor
// generate (this build runs neither). AndServer's ComponentRegister finds it through the asset
// src/main/assets/com.fenritra.scenemanage.andserver and calls it when a server starts.
package com.fenritra.scenemanage.andserver.processor.generator;

import android.content.Context;

import com.fenritra.scenemanage.app.LocalWebConfig;
import com.yanzhenjie.andserver.framework.config.Delegate;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.Website;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

/**
 * Registers the app's @Config classes for their group: LocalWebConfig for "default", the group
 * of AndServer.serverBuilder(context).
 */
public final class ConfigRegister implements OnRegister {

    @Override
    public void onRegister(Context context, String group, Register register) {
        if (!"default".equals(group)) {
            return;
        }
        WebConfig config = new LocalWebConfig();
        Delegate delegate = Delegate.newInstance();
        config.onConfig(context, delegate);
        for (Website website : delegate.getWebsites()) {
            register.addAdapter(website);
        }
        register.setMultipart(delegate.getMultipart());
    }
}
