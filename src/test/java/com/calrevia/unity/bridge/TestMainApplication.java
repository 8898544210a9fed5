package com.calrevia.unity.bridge;

import com.valvolia.core.VALVOLIAProxy;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric takes this class in place of MainApplication for every test: it empties the
 * registry that a previous test of the same sandbox filled, then starts the app as it is.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        try {
            VALVOLIAProxy proxy = VALVOLIAProxy.getInstance();
            for (String name : new String[]{"sdkIDMap", "moduleMap"}) {
                Field field = VALVOLIAProxy.class.getDeclaredField(name);
                field.setAccessible(true);
                ((Map<?, ?>) field.get(proxy)).clear();
            }
            Field isInit = VALVOLIAProxy.class.getDeclaredField("isInit");
            isInit.setAccessible(true);
            isInit.setBoolean(proxy, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
