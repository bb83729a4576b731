/*
 * Parses a plugin configuration XML stream once into PluginConfigs and hands the result to any
 * thread that asks for it. applyConfig fills the shared configs field and then opens a one-shot
 * latch. getConfigs waits on that latch, so callers block until the first successful applyConfig.
 * parseConfigs reads host and backup-host text inside an interfaces element with an XmlPullParser.
 */
package com.mibetro.powerstation.manager;

import android.content.Context;
import android.util.Xml;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.powerstation.model.PluginConfigs;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PluginConfigLoader {
    private static final String TAG = "c";

    private Context context;
    private static PluginConfigLoader instance;

    private PluginConfigs configs;

    /**
     * A one-count latch, released once by applyConfig after configs is set.
     */
    private CountDownLatch configsLatch = new CountDownLatch(1);

    private PluginConfigLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PluginConfigLoader getInstance(Context context) {
        if (instance == null) {
            instance = new PluginConfigLoader(context);
        }
        return instance;
    }

    // Blocks until the configs have been applied
    public PluginConfigs getConfigs() {
        try {
            configsLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return configs;
    }

    public void applyConfig(InputStream inputStream) throws XmlPullParserException, IOException {
        // Only the first successful parse is kept. If parsing throws, configs stays null and the
        // latch stays closed, so a later call can try again.
        if (configs == null) {
            configs = parseConfigs(inputStream);
            AppLogger.debugTag(TAG, "applyConfig::" + JSON.toJSONString(configs));
            // The latch is released only after configs is assigned, so threads woken in getConfigs
            // read the parsed value.
            configsLatch.countDown();
        }
    }

    public PluginConfigs parseConfigs(InputStream inputStream) throws XmlPullParserException, IOException {
        PluginConfigs configs = null;
        XmlPullParser parser = Xml.newPullParser();
        // The stream is decoded as UTF-8 whatever its XML declaration says.
        parser.setInput(inputStream, "UTF-8");

        int eventType = parser.getEventType();

        PluginConfigs.Interfaces myInterfaces = null;

        while (eventType != XmlPullParser.END_DOCUMENT){
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    configs = new PluginConfigs();
                    break;
                case XmlPullParser.END_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("interfaces")) {
                        myInterfaces = new PluginConfigs.Interfaces();
                    } else if (parser.getName().equals("host")) {
                        // host and backup-host are recorded only between an interfaces start tag
                        // and its end tag; elsewhere they are skipped.
                        if (myInterfaces != null) {
                            // Steps one event past the start tag and takes its text, so
                            // <host>h</host> sets host to "h".
                            eventType = parser.next();
                            myInterfaces.host = parser.getText();
                        }
                    } else if (parser.getName().equals("backup-host")) {
                        if (myInterfaces != null) {
                            eventType = parser.next();
                            myInterfaces.backupHost = parser.getText();
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if(parser.getName().equals("interfaces")) {
                        // A completed interfaces element is stored on configs, and a later
                        // interfaces element replaces an earlier one.
                        configs.interfaces = myInterfaces;
                        myInterfaces = null;
                    }
                    break;
            }
            eventType = parser.next();
        }

        return configs;
    }

}
