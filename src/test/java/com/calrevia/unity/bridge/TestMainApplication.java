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
            for (String name : new String[]{"sdkIDMap", "moduleMap"}) {
                TestMainApplication.<Map<?, ?>>registry(name).clear();
            }
            Field isInit = VALVOLIAProxy.class.getDeclaredField("isInit");
            isInit.setAccessible(true);
            isInit.setBoolean(VALVOLIAProxy.getInstance(), false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /** The registry's map of that name: sdkIDMap (id to module) or moduleMap (sdk_type to modules). */
    @SuppressWarnings("unchecked")
    public static <T> T registry(String name) throws ReflectiveOperationException {
        Field field = VALVOLIAProxy.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(VALVOLIAProxy.getInstance());
    }
}
