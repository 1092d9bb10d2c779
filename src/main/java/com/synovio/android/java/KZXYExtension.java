/*
 * Extension entry point: createContext builds a KZXYContext, fills the nested classes of a fixed R
 * class with resource ids looked up through that context, registers the context with Deb and
 * returns it. initialize and dispose do nothing.
 */
package com.synovio.android.java;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

import java.lang.reflect.Field;

@SuppressWarnings("unused")
public class KZXYExtension implements FREExtension {

    @Override
    public void initialize() {
    }

    public static void setResourctID(String rFilePath, FREContext mContext) throws Exception {
        Log.d("sgsdfsdgsg", "setResourctID");
        Class<?> classes[];
        classes = Class.forName(rFilePath).getDeclaredClasses();
        for (int i = 0; i < classes.length; i++) {
            Class<?> c = classes[i];
            Field[] fs = c.getDeclaredFields();
            for (int j = 0; j < fs.length; j++) {
                Field f = fs[j];
                f.setAccessible(true);
                Object obj = c.newInstance();
                // Each field is keyed as "SimpleClassName.fieldName", e.g. R.layout.kzxywidget
                // becomes "layout.kzxywidget", and is set to the id the context returns for that
                // key.
                String pathName = c.getSimpleName() + "." + f.getName();
                Log.d("sgsdfsdgsg", pathName);
                f.set(obj, mContext.getResourceId(pathName));
                f.setAccessible(false);
            }
        }
    }

    @Override
    public FREContext createContext(String type) {
        KZXYContext context = new KZXYContext();
        try {
            //初始化资源id（必须），整个包统一使用一个即可
            setResourctID("com.example.kzxywidget.R", context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Deb.init(context);
        return context;
    }

    @Override
    public void dispose() {
    }
}
